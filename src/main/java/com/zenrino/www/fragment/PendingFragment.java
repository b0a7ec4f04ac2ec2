/*
 * Shows a paged list of pending items fetched over HTTP, with pull-to-refresh and user-triggered
 * load-more. A refresh resets the page, empties the list and requests page 1. Each successful
 * response appends its items and attaches each item's raw JSON, then turns load-more on or off
 * from the total record count. Tapping an item posts a plugin jump event. EventBus events either
 * force a refresh or, on logout, empty the list; the fragment registers in onFragmentCreated and
 * unregisters in onDestroyView.
 */
package com.zenrino.www.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.zenrino.www.R;
import com.zenrino.www.adapter.PendingListAdapter;
import com.zenrino.www.bean.PendingListBean;
import com.zenrino.www.constant.ApiConstant;
import com.zenrino.www.h5plugin.PluginBeanUtil;
import com.zenrino.www.helper.OnRvItemClickListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.qcloud.tim.uikit.bean.EventBean;
import com.tencent.qcloud.tim.uikit.bean.PluginBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 待办事项
 */
public class PendingFragment extends BaseAppFragment {
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRcvList;
    private PendingListAdapter pendingListAdapter;

    /**
     * Page numbers start at 1. Refresh resets the page to 1, and load-more advances it before each
     * request; a failed request steps it back, so the next load-more asks that page again.
     */
    private int pageNum = 1;//当前页码
    private int pageSize = 15;//每页条数

    // 下拉刷新 更多列表data
    private List<PendingListBean.DataBeanX.AaDataBean> mAdapterList;

    public static PendingFragment newInstance() {
        Bundle args = new Bundle();
        PendingFragment fragment = new PendingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getCreateView() {
        return R.layout.fragment_common_recyclerview_list;
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(View rootView) {
        mRefreshLayout = rootView.findViewById(R.id.refresh_layout);
        mRcvList = rootView.findViewById(R.id.rcv_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRcvList.setLayoutManager(layoutManager);

        mAdapterList = new ArrayList<>();
        // A tap builds a PluginBean whose action and traceid are both "goPending", merges the
        // tapped item into it as JSON through PluginBeanUtil, and posts that JSON as an
        // "action_plugin_jump" event instead of opening a screen here.
        pendingListAdapter = new PendingListAdapter(mContext, mAdapterList, new OnRvItemClickListener<PendingListBean.DataBeanX.AaDataBean>() {
            @Override
            public void onItemClick(PendingListBean.DataBeanX.AaDataBean item, int position) {
                PluginBean pluginBean = new PluginBean();
                pluginBean.setAction("goPending");
                pluginBean.setTraceid("goPending");
                String pluginJson = PluginBeanUtil.convertPendingBean(pluginBean, item);
                PluginBeanUtil.postEventAction("action_plugin_jump", pluginJson);
            }
        });
        mRcvList.setAdapter(pendingListAdapter);
    }

    @Override
    protected void setListener() {
        // With auto load-more off, the next page is requested only when the user pulls up past the
        // end of the list, not merely on reaching it.
        mRefreshLayout.setEnableAutoLoadMore(false);//取消自动加载更多
        mRefreshLayout.setEnableRefresh(true);//下拉刷新开关
        mRefreshLayout.setEnableLoadMore(true);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // The list is emptied and the adapter notified before the request, so page 1 never
                // shows mixed with rows from an earlier load.
                pageNum = 1;
                mAdapterList.clear();
                pendingListAdapter.notifyDataSetChanged();
                requestPageList();
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                pageNum++;
                requestPageList();
            }
        });
    }

    @Override
    protected void getData() {
        // autoRefresh fires the onRefresh listener, so the first load goes through the same
        // reset-and-request path as a manual pull.
        mRefreshLayout.autoRefresh();
    }

    /**
     * This runs on the main thread because it drives the refresh layout and adapter; isAdded keeps
     * it from acting once the fragment is no longer attached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPluginActionEvent(EventBean event) {
        if (event == null) {
            return;
        }
        if ("action_plugin_refresh".equals(event.getAction()) && isAdded()) {
            mRefreshLayout.autoRefresh();
            mAdapterList.clear();
        } else if ("action_app_logout".equals(event.getAction()) && isAdded()) {
            mAdapterList.clear();
            pendingListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 分页查询
     */
    private void requestPageList() {
        // For example, page 2 appends "pageNum=2&pageSize=15" to the base URL.
        GetRequest<String> request = OkGo.get(ApiConstant.URL_GET_AFFAIRS + "pageNum=" + pageNum + "&pageSize=" + pageSize);
        request.execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                pageNum--;
                // Both finish calls are made because the same callback serves refresh and
                // load-more, and only one of them is in progress.
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(Response<String> response) {
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();

                // The body is parsed twice: once into the typed bean for display, and once as a
                // generic tree so each item keeps its raw JSON.
                PendingListBean pagingBean = JSONObject.parseObject(response.body(), PendingListBean.class);
                if (pagingBean != null) {
                    if (pagingBean.getCode() == ApiConstant.SUCCESS_CODE && pagingBean.getData() != null) {
                        List<PendingListBean.DataBeanX.AaDataBean> dataList = pagingBean.getData().getAaData();

                        if (dataList != null) {
                            JSONObject obj = JSONObject.parseObject(response.body()).getJSONObject("data");
                            if (obj != null) {
                                JSONArray theBeanArray = obj.getJSONArray("aaData");
                                // Typed items and raw array elements are paired by index, so the
                                // i-th item gets the i-th element of "aaData".
                                for (int i = 0; i < dataList.size(); i++) {
                                    Object theObject = theBeanArray.get(i);
                                    dataList.get(i).setItemJson(JSONObject.toJSONString(theObject));
                                }
                            }

                            mAdapterList.addAll(dataList);
                            pendingListAdapter.notifyDataSetChanged();
                        }

                        // Load-more stays on only while records remain beyond the pages loaded.
                        // With 15 per page and page 2 loaded, 30 records are covered: a total of
                        // 30 disables it, and 31 keeps it on.
                        int totalCount = pagingBean.getData().getITotalRecords();
                        if (totalCount <= (pageSize * pageNum)) {
                            mRefreshLayout.setEnableLoadMore(false);
                        } else {
                            mRefreshLayout.setEnableLoadMore(true);
                        }

                    } else {
                        // A non-success code shows the server message and leaves the list and the
                        // load-more state as they were.
                        ToastUtils.showShort(pagingBean.getMsg());
                    }
                }
            }
        });
    }
}
