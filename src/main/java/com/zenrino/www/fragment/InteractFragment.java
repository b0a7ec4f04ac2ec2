/*
 * Builds the interaction screen: a title bar with the back icon hidden and a right-hand icon that
 * opens or closes a popup Menu, over a two-page ViewPager of PendingFragment then
 * ConversationFragment linked to a CustomTabLayout. initView creates the menu, the pages and the
 * tabs. It then replaces each tab with a custom layout whose label comes from mTabTitles at the
 * same index as the page. setListener dereferences mMenu and mIvTitleRight, so it needs initView
 * to have run first.
 */
package com.zenrino.www.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.Utils;
import com.zenrino.www.R;
import com.zenrino.www.adapter.MyBaseFragmentAdapter;
import com.zenrino.www.menu.Menu;
import com.zenrino.www.widget.tablayout.CustomTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息Fragment
 */
public class InteractFragment extends BaseAppFragment {

    private RelativeLayout mLayTitile;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private ImageView mIvTitleRight;
    private TextView mTvTitleRight;
    private CustomTabLayout mTlTab;
    private ViewPager mVpPager;

    /**
     * Read by tab position in initView, so it must hold at least as many entries as fragmentList;
     * a third page without a third title would throw ArrayIndexOutOfBoundsException.
     */
    private String[] mTabTitles = new String[]{"待办", "消息"};
    private Menu mMenu;

    @Override
    protected int getCreateView() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initView(View view) {
        mLayTitile = view.findViewById(R.id.lay_titile);
        mIvBack = view.findViewById(R.id.iv_back);
        mTvTitle = view.findViewById(R.id.tv_title);
        mIvTitleRight = view.findViewById(R.id.iv_title_right);
        mTvTitleRight = view.findViewById(R.id.tv_title_right);
        mTlTab = view.findViewById(R.id.tl_tab);
        mVpPager = view.findViewById(R.id.vp_pager);

        mIvBack.setVisibility(View.GONE);
        mTvTitle.setText(Utils.getApp().getString(R.string.bnc_interact));
        mIvTitleRight.setImageResource(R.drawable.add_group_member);
        // The menu is anchored to the right title icon, and the click handler in setListener
        // toggles it.
        mMenu = new Menu(getActivity(), mIvTitleRight, Menu.MENU_TYPE_CONVERSATION);

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(PendingFragment.newInstance());
        fragmentList.add(ConversationFragment.newInstance());

        // Pages are registered with the host activity's fragment manager, not this fragment's
        // child manager.
        MyBaseFragmentAdapter myBaseFragmentAdapter = new MyBaseFragmentAdapter(getActivity().getSupportFragmentManager(),
                fragmentList);
        mVpPager.setAdapter(myBaseFragmentAdapter);
        // setupWithViewPager creates one tab per adapter page, so the loop below can look tabs up
        // by the same indices as fragmentList.
        mTlTab.setupWithViewPager(mVpPager);
        //自定义标签布局
        for (int i = 0; i < fragmentList.size(); i++) {
            CustomTabLayout.Tab tab = mTlTab.getTabAt(i);
            // getTabAt can return null, so such a position is skipped and keeps its default look.
            if (tab != null) {
                tab.setCustomView(R.layout.tab_custome_layout);
                // The custom tab layout must contain tv_tab_name, or tvTab is null and setText
                // throws.
                TextView tvTab = tab.getCustomView().findViewById(R.id.tv_tab_name);
                tvTab.setText(mTabTitles[i]);
            }
        }
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {

    }

    @Override
    protected void setListener() {
        mIvTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same icon both opens and closes the menu, depending on whether it is showing
                // now.
                if (mMenu.isShowing()) {
                    mMenu.hide();
                } else {
                    mMenu.show();
                }

            }
        });
    }

}
