package com.zenrino.www.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments. Inflates getCreateView() and, once for each view created, runs
 * initView, onFragmentCreated, setListener and getData in that order.
 */
public abstract class BaseAppFragment extends Fragment {

    /**
     * The host activity, set on attach.
     */
    protected Activity mContext;

    /**
     * 布局id
     */
    protected abstract int getCreateView();

    protected abstract void initView(View view);

    /**
     * Runs after initView, so the views already exist.
     */
    protected abstract void onFragmentCreated(Bundle savedInstanceState);

    protected abstract void setListener();

    protected abstract void getData();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getCreateView(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        onFragmentCreated(savedInstanceState);
        setListener();
        getData();
    }
}
