package com.zenrino.www.widget.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenrino.www.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向标签栏：每个ViewPager页面一个标签，标签宽度平分。翻页时选中对应标签，点击标签时翻到对应页面；
 * the selected tab's view (and its custom view) is in the selected state.
 */
public class CustomTabLayout extends LinearLayout {

    private final List<Tab> mTabs = new ArrayList<>();
    private ViewPager mViewPager;

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Creates one tab per page of the pager's adapter, titled with its page title. Called once, after
     * the pager has its adapter.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Tab tab = new Tab(i);
            tab.setText(adapter.getPageTitle(i));
            mTabs.add(tab);
            addView(tab.mTabView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSelected(position);
            }
        });
        updateSelected(viewPager.getCurrentItem());
    }

    /**
     * Null when there is no tab at that index.
     */
    public Tab getTabAt(int index) {
        return index >= 0 && index < mTabs.size() ? mTabs.get(index) : null;
    }

    private void updateSelected(int position) {
        for (Tab tab : mTabs) {
            tab.mTabView.setSelected(tab.mPosition == position);
        }
    }

    public class Tab {
        private final int mPosition;
        private final FrameLayout mTabView;
        private final TextView mTextView;
        private View mCustomView;

        Tab(int position) {
            mPosition = position;
            mTabView = new FrameLayout(getContext());
            mTabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select();
                }
            });
            mTextView = new TextView(getContext());
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.tab_text));
            mTabView.addView(mTextView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        public Tab setText(CharSequence text) {
            mTextView.setText(text);
            return this;
        }

        /**
         * Shows the inflated layout in place of the tab's own text.
         */
        public Tab setCustomView(@LayoutRes int layoutResId) {
            mCustomView = LayoutInflater.from(getContext()).inflate(layoutResId, mTabView, false);
            mTabView.removeAllViews();
            mTabView.addView(mCustomView);
            // Views added after setSelected do not inherit the state, so pass it on.
            mCustomView.setSelected(mTabView.isSelected());
            return this;
        }

        public View getCustomView() {
            return mCustomView;
        }

        /**
         * Selects this tab and shows its page.
         */
        public void select() {
            updateSelected(mPosition);
            mViewPager.setCurrentItem(mPosition);
        }
    }
}
