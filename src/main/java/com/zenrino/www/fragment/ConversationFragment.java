/*
 * Shows the conversation list inside a pull-to-refresh layout: a tap opens a chat and a long press
 * shows a delete popup. initView builds the adapter and the popup actions and registers with
 * EventBus, and onDestroyView unregisters. getData and every pull-to-refresh call
 * loadConversation, which gives the adapter the provider returned by the conversation manager and
 * ends the refresh. A long press highlights the row; when the popup closes, the highlight is
 * cleared unless the delete action ran, which conversationDeleted records. Bus events for plugin
 * refresh, logout and group deletion trigger a refresh, clear all conversations or delete one.
 */
package com.zenrino.www.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenrino.www.R;
import com.zenrino.www.chat.ChatActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.bean.EventBean;
import com.tencent.qcloud.tim.uikit.component.action.PopActionClickListener;
import com.tencent.qcloud.tim.uikit.component.action.PopDialogAdapter;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListAdapter;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationProvider;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.interfaces.IConversationAdapter;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 * 会话界面的view封装
 */
public class ConversationFragment extends BaseAppFragment {

    private ConversationListLayout mConversationList;
    private IConversationAdapter adapter;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Actions shown in the long-press popup, indexed by the popup row the user taps; filled by
     * initPopMenuAction.
     */
    private List<PopMenuAction> mConversationPopActions = new ArrayList<>();
    private PopDialogAdapter mConversationPopAdapter;
    private ListView mConversationPopList;
    private PopupWindow mConversationPopWindow;
    /**
     * Set by the delete action before the popup is dismissed, so the dismiss listener does not try
     * to unhighlight a removed row; reset on every dismiss.
     */
    private boolean conversationDeleted;

    // 基础view
    private View mBaseView;

    /**
     * The arguments Bundle is empty; the fragment needs no parameters.
     */
    public static ConversationFragment newInstance() {
        Bundle args = new Bundle();
        ConversationFragment fragment = new ConversationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getCreateView() {
        return R.layout.conversation_fragment;
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View view) {
        mBaseView = view;
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        mConversationList = view.findViewById(R.id.conversation_list);
        // The adapter stays empty until loadConversation's success callback gives it a provider.
        adapter = new ConversationListAdapter();
        mConversationList.setAdapter(adapter);

        // 初始化长按弹出菜单项
        initPopMenuAction();

        // Pairs with the unregister in onDestroyView, so events reach this fragment only while its
        // view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void setListener() {
        // The whole list comes from one load, so only pull-down refresh is enabled and load-more
        // is off.
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (adapter != null){
                    loadConversation();
                }
            }
        });

        mConversationList.setOnItemClickListener(new ConversationListLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ConversationInfo conversationInfo) {
                startChatActivity(conversationInfo);
            }
        });

        mConversationList.setOnItemLongClickListener(new ConversationListLayout.OnItemLongClickListener() {
            @Override
            public void OnItemLongClick(View view, int position, ConversationInfo conversationInfo) {
                // Marks the row selected and redraws it, so it stays highlighted while the popup
                // is open.
                conversationInfo.setSelected(true);
                mConversationList.getAdapter().notifyItemChanged(position);
                startPopShow(view, position, conversationInfo);

            }
        });
    }

    @Override
    protected void getData() {
        // The initial load uses the same path as a pull-to-refresh.
        loadConversation();
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so the refresh and list changes below
     * run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPluginActionEvent(EventBean eventBean) {
        // A null event is ignored, and each branch also needs isAdded, so a detached fragment does
        // not act on events.
        if (null == eventBean){
            return;
        }

        if ("action_plugin_refresh".equals(eventBean.getAction()) && isAdded()) {
            //当群通知有改变时候，进入刷新界面.
            mRefreshLayout.autoRefresh();
        } else if("action_app_logout".equals(eventBean.getAction()) && isAdded()) {
            //在一个设备上登陆另外一个设备，然后执行登出操作时候走，需要清空荷载的所有会话
            ConversationManagerKit.getInstance().clearConversation();
        } else if ("action_group_deleted".equals(eventBean.getAction()) && isAdded()) {
            //删除群操作时候，删除会话的数据. extra内容是群的标识符
            ConversationManagerKit.getInstance().deleteConversation(eventBean.getActionStr(), true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * On success the result is cast to ConversationProvider and handed to the adapter. Both
     * success and error stop the refresh spinner, and an error also shows a toast.
     */
    private void loadConversation(){
        ConversationManagerKit.getInstance().loadConversation(new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                adapter.setDataProvider((ConversationProvider) data);
                mRefreshLayout.finishRefresh();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                mRefreshLayout.finishRefresh();
                ToastUtil.toastLongMessage("加载消息失败");
            }
        });

    }

    /**
     * Builds the single delete action. The list is cleared before addAll, so calling this again
     * still leaves one entry.
     */
    private void initPopMenuAction() {
        List<PopMenuAction> datas = new ArrayList<>();
        PopMenuAction deleteAction = new PopMenuAction();
        deleteAction.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                // Set first so that, when the popup closes right after this, the dismiss listener
                // sees the row as deleted.
                conversationDeleted = true;
                // Notifies the list of the removal before the manager deletes the data at that
                // position.
                mConversationList.getAdapter().notifyItemRemoved(position);
                //删除会话列表数据
                ConversationManagerKit.getInstance().deleteConversation(position, (ConversationInfo) data);
            }
        });
        deleteAction.setActionName(getResources().getString(R.string.chat_delete));
        datas.add(deleteAction);
        mConversationPopActions.clear();
        mConversationPopActions.addAll(datas);
    }

    /**
     * A new popup view and window are inflated for every long press; nothing is shown if there are
     * no actions.
     */
    private void showItemPopMenu(View itemView, int position, ConversationInfo conversationInfo) {

        if (mConversationPopActions == null || mConversationPopActions.size() == 0) {
            return;
        }
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_menu_layout, null);
        mConversationPopList = popView.findViewById(R.id.pop_menu_list);
        mConversationPopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // i is the row inside the popup, while position is the conversation row captured
                // from the long press.
                PopMenuAction action = mConversationPopActions.get(i);
                if (action.getActionClickListener() != null) {
                    action.getActionClickListener().onActionClick(position, conversationInfo);
                }
                // Dismissing after the action runs lets the dismiss listener see
                // conversationDeleted already set.
                mConversationPopWindow.dismiss();
            }
        });
        mConversationPopAdapter = new PopDialogAdapter();
        mConversationPopList.setAdapter(mConversationPopAdapter);
        mConversationPopAdapter.setDataSource(mConversationPopActions);
        mConversationPopWindow = PopWindowUtil.createPopupWindow(popView);
        mConversationPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Only a row that still exists gets its highlight cleared and is redrawn.
                if (!conversationDeleted) {
                    conversationInfo.setSelected(false);
                    mConversationList.getAdapter().notifyItemChanged(position);
                }
                conversationDeleted = false;
            }
        });
        // 85 dp converted to pixels as the room the popup needs below the row.
        float popAndPadding = ScreenUtil.getPxByDp(85);
        // Estimates where the popup would end if dropped below the row; past the screen less the
        // navigation and status bars, it opens at a fixed location instead.
        float popAndBottom =  itemView.getBottom() + popAndPadding + itemView.getHeight() * 2;
        // The height part is integer math.
        float showAtHeight = itemView.getY() + itemView.getHeight() * 4 / 5;
        // Example: row bottom 1500 px, padding 255 px and row height 200 px give 1500 + 255 + 400
        // = 2155. With a 2340 px screen, a 130 px navigation bar and an 80 px status bar, the
        // limit is 2130. Because 2155 is larger, the popup opens at the top of the window, 160 px
        // down from the row's y.
        if (popAndBottom > ScreenUtil.getScreenHeight(mContext) - ScreenUtil.getNavigationBarHeight() - ScreenUtil.getStatusBarHeight()){
            // Positioned from the window's top centre, offset by the row's x and by 4/5 of the way
            // down the row.
            mConversationPopWindow.showAtLocation(popView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, (int) itemView.getX(),(int)showAtHeight);
        } else {
            // Example: a 1080 px screen less 360 px for 120 dp gives 720. The cast binds before
            // the division, so the x offset is 360 px, and -10 lifts the popup 10 px.
            float popWidth = ScreenUtil.getScreenWidth(mContext) - ScreenUtil.getPxByDp(120);
            // x offset is half of screen width minus 120dp.
            mConversationPopWindow.showAsDropDown(itemView, (int)popWidth/2, -10, Gravity.CENTER);
        }

    }

    /**
     * Thin wrapper that only forwards to showItemPopMenu.
     */
    private void startPopShow(View itemView, int position, ConversationInfo conversationInfo) {
        showItemPopMenu(itemView, position, conversationInfo);
    }


    /**
     * A group conversation becomes a Group chat and anything else C2C; the id and title are copied
     * across.
     */
    private void startChatActivity(ConversationInfo info){
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(info.isGroup()?TIMConversationType.Group:TIMConversationType.C2C);
        chatInfo.setId(info.getId());
        chatInfo.setChatName(info.getTitle());

        Intent chat = new Intent(mContext, ChatActivity.class);
        // The chat details travel as the intent extra under the key chatInfo.
        chat.putExtra("chatInfo", chatInfo);
        mContext.startActivity(chat);
    }

}
