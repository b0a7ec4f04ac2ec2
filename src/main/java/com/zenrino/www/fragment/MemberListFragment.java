/*
 * Shows a vertical list of MemberBean rows pushed in by callers through setAdapterData, which may
 * be called before or after the view exists. Both paths share mMemberList, and the adapter is
 * built around that same list object. Later updates therefore replace its contents in place and
 * notify the adapter, rather than assigning a new list.
 */
package com.zenrino.www.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrino.www.R;
import com.zenrino.www.adapter.MemberListAdapter;
import com.zenrino.www.bean.MemberBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员列表Fragment
 */
public class MemberListFragment extends BaseAppFragment {

    private RecyclerView mRcvList;
    private List<MemberBean> mMemberList;
    private MemberListAdapter memberListAdapter;

    public static MemberListFragment newInstance() {
        Bundle args = new Bundle();
        MemberListFragment fragment = new MemberListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getCreateView() {
        return R.layout.fragment_common_recyclerview;
    }

    @Override
    protected void initView(View view) {
        mRcvList = view.findViewById(R.id.rcv_list);

        // Members set before the view exists are kept.
        if (mMemberList == null) {
            mMemberList = new ArrayList<>();
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext,
                RecyclerView.VERTICAL, false);
        mRcvList.setLayoutManager(linearLayoutManager);
        // The adapter gets the same list object, which is why setAdapterData clears and refills it
        // instead of replacing it.
        memberListAdapter = new MemberListAdapter(mContext, mMemberList);
        mRcvList.setAdapter(memberListAdapter);

    }

    @Override
    protected void getData() {

    }


    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {

    }

    @Override
    protected void setListener() {

    }


    public void setAdapterData(List<MemberBean> list){
        // A null list is ignored and the current rows stay; an empty list clears them.
        if (list == null){
            return ;
        }
        if (mMemberList == null){
            mMemberList = new ArrayList<>();
        }
        mMemberList.clear();
        mMemberList.addAll(list);
        // Before initView the adapter does not exist yet; the data is kept in mMemberList and
        // shown once the adapter is built.
        if (memberListAdapter != null){
            memberListAdapter.notifyDataSetChanged();
        }
    }
}
