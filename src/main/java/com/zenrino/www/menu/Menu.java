/*
 * Builds a popup action menu for an Activity and turns each item tap into navigation, a plugin
 * jump, a login request or a camera-then-microphone permission chain. The constructor fills the
 * action list from a menu type, and show() then builds a new PopupWindow around that list and dims
 * the host window until the popup closes. Taps travel from the ListView to one shared
 * PopActionClickListener, which picks its behaviour by comparing the tapped item's name with
 * localized strings. Most branches first check for stored organization data and the IM login
 * status, then dismiss the popup.
 */
package com.zenrino.www.menu;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.Utils;
import com.zenrino.www.R;
import com.zenrino.www.activity.JoinMeetingActivity;
import com.zenrino.www.activity.OrganizationActivity;
import com.zenrino.www.h5plugin.PluginBeanUtil;
import com.zenrino.www.helper.MeetingServiceManager;
import com.zenrino.www.utils.ToolUtil;
import com.tencent.qcloud.tim.uikit.bean.IMPluginBeanUtil;
import com.tencent.qcloud.tim.uikit.bean.OrgPersonBean;
import com.tencent.qcloud.tim.uikit.bean.PluginBean;
import com.tencent.qcloud.tim.uikit.component.action.PopActionClickListener;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAdapter;
import com.tencent.qcloud.tim.uikit.dao.OrgDaoHelper;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class Menu {
    /**
     * The only menu type that initActions fills; any other value leaves the action list empty, so
     * show() displays nothing.
     */
    public static final int MENU_TYPE_CONVERSATION = 2;

    /**
     * Replaced by a new window on every show(); the click handlers and permission callbacks
     * dismiss whichever window show() created last.
     */
    private PopupWindow mMenuWindow;
    /**
     * Filled by initActions and handed to the adapter on each show(), so positions here match item
     * positions in the popup list.
     */
    private List<PopMenuAction> mActions = new ArrayList<>();
    private PopMenuAdapter mMenuAdapter;
    private ListView mMenuList;
    private Activity mActivity;
    /**
     * Parent view passed to showAtLocation; the popup's place comes from the gravity and offsets
     * given there.
     */
    private View mAttachView;

    /**
     * Actions are built here, so resources are read from the Activity at once; nothing is shown
     * until show() is called.
     */
    public Menu(Activity activity, View attachView, int menuType){
        mActivity = activity;
        mAttachView = attachView;
        initActions(menuType);
    }

    /**
     * One listener instance serves every item, so the branch taken depends only on the tapped
     * action's name; two items with the same name would run the same branches.
     */
    private void initActions(int menuType){
        PopActionClickListener clickListener = new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                // data is the PopMenuAction from mActions at the tapped position, as passed by the
                // item click listener in show().
                PopMenuAction action = (PopMenuAction) data;
                // Each check reads the same string resource that named the item in initActions, so
                // the names compared here and the names shown stay in step.
                if (TextUtils.equals(action.getActionName(), mActivity.getResources().getString(R.string.start_conversation))) {
                    // With no organization, department or person stored, a joinOrg plugin action
                    // is posted on the action_plugin_jump event instead of opening any screen.
                    if(!orgExist()) {
                        PluginBean pluginBean = new PluginBean();
                        pluginBean.setAction("joinOrg");
                        pluginBean.setTraceid("joinOrg");
                        PluginBeanUtil.postEventAction("action_plugin_jump", PluginBeanUtil.convertMuiProtocol(pluginBean));
                    } else {
                        // Unlike the group and organization branches, this one does not return
                        // early; the popup is dismissed by the call at the end of the method.
                        if(!ToolUtil.checkIMLoginStatus()){
                            IMPluginBeanUtil.sendLoginBroadcast(mActivity);
                        } else {
                            Intent intent = new Intent(mActivity, StartC2CChatActivity.class);
                            mActivity.startActivity(intent);
                        }
                    }

                }

                if (TextUtils.equals(action.getActionName(), mActivity.getResources().getString(R.string.create_group_chat))) {
                    if(!orgExist()) {
                        PluginBean pluginBean = new PluginBean();
                        pluginBean.setAction("joinOrg");
                        pluginBean.setTraceid("joinOrg");
                        PluginBeanUtil.postEventAction("action_plugin_jump", PluginBeanUtil.convertMuiProtocol(pluginBean));
                    } else {
                        // Returning here skips the later name checks and the final dismiss, so the
                        // popup is dismissed before leaving.
                        if(!ToolUtil.checkIMLoginStatus()){
                            IMPluginBeanUtil.sendLoginBroadcast(mActivity);
                            mMenuWindow.dismiss();
                            return;
                        }
                        Intent intent = new Intent(mActivity, StartGroupChatActivity.class);
                        intent.putExtra("type", 0);
                        mActivity.startActivity(intent);
                    }

                }

                if (TextUtils.equals(action.getActionName(), mActivity.getResources().getString(R.string.mine_organization))) {
                    if(!orgExist()) {
                        PluginBean pluginBean = new PluginBean();
                        pluginBean.setAction("joinOrg");
                        pluginBean.setTraceid("joinOrg");
                        PluginBeanUtil.postEventAction("action_plugin_jump", PluginBeanUtil.convertMuiProtocol(pluginBean));
                    } else {
                        if(!ToolUtil.checkIMLoginStatus()){
                            IMPluginBeanUtil.sendLoginBroadcast(mActivity);
                            mMenuWindow.dismiss();
                            return;
                        }
                        Intent intent = new Intent(mActivity, OrganizationActivity.class);
                        mActivity.startActivity(intent);
                    }

                }

                // Meeting creation is reached only through the permission callbacks; this call
                // itself opens no screen.
                if (TextUtils.equals(action.getActionName(), mActivity.getResources().getString(R.string.create_cloud_meeting))) {
                    showPermissionRequest(PermissionConstants.CAMERA);
                }
                // Joining a meeting skips the organization check and needs only the IM login
                // check.
                if (TextUtils.equals(action.getActionName(), mActivity.getResources().getString(R.string.join_meeting))) {
                    if(!ToolUtil.checkIMLoginStatus()){
                        IMPluginBeanUtil.sendLoginBroadcast(mActivity);
                        mMenuWindow.dismiss();
                        return;
                    }
                    Intent intent = new Intent(mActivity, JoinMeetingActivity.class);
                    mActivity.startActivity(intent);
                }
                // Reached by every branch that does not return early, including taps whose name
                // matches none of the checks.
                mMenuWindow.dismiss();
            }
        };

        List<PopMenuAction> actionList = new ArrayList<>();

        PopMenuAction startC2CMenu;
        PopMenuAction startGroupMenu;
        PopMenuAction mineOrganizationMenu;
        PopMenuAction createCloudMeetingMenu;
        PopMenuAction joinMeetingMenu;
        // Insertion order sets the display order: organization, start conversation, group chat,
        // create meeting, join meeting.
        switch (menuType){
            case Menu.MENU_TYPE_CONVERSATION:
                mineOrganizationMenu = new PopMenuAction();
                mineOrganizationMenu.setActionName(mActivity.getResources().getString(R.string.mine_organization));
                mineOrganizationMenu.setIconResId(R.drawable.group_icon);
                mineOrganizationMenu.setActionClickListener(clickListener);
                actionList.add(mineOrganizationMenu);

                startC2CMenu = new PopMenuAction();
                startC2CMenu.setActionName(mActivity.getResources().getString(R.string.start_conversation));
                startC2CMenu.setActionClickListener(clickListener);
                startC2CMenu.setIconResId(R.drawable.create_c2c);
                actionList.add(startC2CMenu);

                startGroupMenu = new PopMenuAction();
                startGroupMenu.setActionName(mActivity.getResources().getString(R.string.create_group_chat));
                startGroupMenu.setIconResId(R.drawable.group_icon);
                startGroupMenu.setActionClickListener(clickListener);
                actionList.add(startGroupMenu);

                createCloudMeetingMenu = new PopMenuAction();
                createCloudMeetingMenu.setActionName(mActivity.getResources().getString(R.string.create_cloud_meeting));
                createCloudMeetingMenu.setIconResId(R.drawable.group_icon);
                createCloudMeetingMenu.setActionClickListener(clickListener);
                actionList.add(createCloudMeetingMenu);

                joinMeetingMenu = new PopMenuAction();
                joinMeetingMenu.setActionName(mActivity.getResources().getString(R.string.join_meeting));
                joinMeetingMenu.setIconResId(R.drawable.group_icon);
                joinMeetingMenu.setActionClickListener(clickListener);
                actionList.add(joinMeetingMenu);

                break;
            // Unknown types build no items, so mActions stays empty.
            default:
                break;
        }

        // Clearing before adding keeps the list free of duplicates if initActions runs again on
        // the same instance.
        mActions.clear();
        mActions.addAll(actionList);
    }

    /**
     * A granted CAMERA request starts a MICROPHONE request, and only a granted non-camera request
     * goes on to the login check and meeting creation; a denial at either step shows the matching
     * dialog and stops the chain.
     */
    private void showPermissionRequest(String permission) {
        PermissionUtils.permission(permission).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                // Camera first, then microphone, then create the meeting
                if (PermissionConstants.CAMERA.equals(permission)) {
                    showPermissionRequest(PermissionConstants.MICROPHONE);
                } else {
                    // Login is checked only after both permissions are granted, so both requests
                    // run before the login broadcast can be sent.
                    if(!ToolUtil.checkIMLoginStatus()){
                        IMPluginBeanUtil.sendLoginBroadcast(mActivity);
                        mMenuWindow.dismiss();
                        return;
                    }
                    // A new MeetingServiceManager is built for each creation, tied to the menu's
                    // Activity.
                    MeetingServiceManager meetingServiceManager = new MeetingServiceManager(mActivity);
                    meetingServiceManager.createMeeting();
                }
            }

            @Override
            public void onDenied() {
                // Any permission other than CAMERA gets the record-audio texts, which in this
                // chain means MICROPHONE.
                if (PermissionConstants.CAMERA.equals(permission)) {
                    showDenyDialog(Utils.getApp().getString(R.string.permission_camera_deny_title),
                                   Utils.getApp().getString(R.string.permission_camera_deny));
                } else {
                    showDenyDialog(Utils.getApp().getString(R.string.permission_record_audio_deny_title),
                                   Utils.getApp().getString(R.string.permission_record_audio_deny));
                }
            }
        }).request();
    }
    /**
     * Shows a one-button alert; confirming dismisses the popup, while cancel does nothing.
     */
    private void showDenyDialog(String title, String msg) {
        PopWindowUtil.buildAlertDialog(mActivity, title, msg, Utils.getApp().getString(R.string.sure),
                new PopWindowUtil.EnsureListener() {
                    @Override
                    public void sure(Object obj) {
                        mMenuWindow.dismiss();
                    }

                    @Override
                    public void cancel() {
                    }
                }).show();
    }
    /**
     * Reads the locally stored organization record and returns true when at least one of its orgs,
     * departments or persons lists is non-null and non-empty; a missing record gives false. For
     * example, empty orgs, null departments and one person give true.
     */
    public boolean orgExist(){
        OrgPersonBean bean = OrgDaoHelper.queryAll();
        if(bean == null){
            return false;
        }
        int isOrgNull = 1;
        if(bean.getOrgs() != null && !bean.getOrgs().isEmpty()){
            isOrgNull = 0;
        }
        int isDepNull = 1;
        if(bean.getDeps() != null && !bean.getDeps().isEmpty()){
            isDepNull = 0;
        }
        int isPersonNull = 1;
        if(bean.getPersons() != null && !bean.getPersons().isEmpty()){
            isPersonNull = 0;
        }
        // The 0/1 flags act as booleans, where 0 means that list has entries.
        if(isOrgNull == 0 || isDepNull == 0 ||  isPersonNull == 0){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Returns false before the first show(), since the window is created there.
     */
    public boolean isShowing() {
        if(mMenuWindow == null) {
            return false;
        }
        return mMenuWindow.isShowing();
    }

    /**
     * Needs show() to have run first, as the window is only created there.
     */
    public void hide() {
        mMenuWindow.dismiss();
    }

    /**
     * Does nothing when there are no actions; otherwise builds a new window, adapter and list each
     * time rather than reusing earlier ones.
     */
    public void show() {
        if (mActions == null || mActions.size() == 0) {
            return;
        }

        mMenuWindow = new PopupWindow(this.mActivity);
        mMenuAdapter = new PopMenuAdapter();
        mMenuAdapter.setDataSource(mActions);

        View itemView = LayoutInflater.from(mActivity).inflate(R.layout.conversation_pop_menu, null);
        mMenuWindow.setContentView(itemView);
        mMenuList = itemView.findViewById(R.id.conversation_pop_list);
        mMenuList.setAdapter(mMenuAdapter);
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on a row with no action or no listener are ignored.
                PopMenuAction action = (PopMenuAction) mMenuAdapter.getItem(position);
                if(action == null || action.getActionClickListener() == null) return;
                // The action handed on is read from mActions, the same list given to the adapter,
                // so it is the tapped item.
                action.getActionClickListener().onActionClick(position, mActions.get(position));
            }
        });

        // Fixed width of 160dp converted to pixels; the height follows the list content.
        mMenuWindow.setWidth(ScreenUtil.getPxByDp(160));
        mMenuWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        mMenuWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.top_pop));

        mMenuWindow.setFocusable(true);
        mMenuWindow.setTouchable(true);
        // Focusable plus outside-touchable lets a tap outside or the back key close the popup,
        // which in turn restores the background through the dismiss listener.
        mMenuWindow.setOutsideTouchable(true);

        // Dimming is applied before showing and undone only in the dismiss listener set below.
        backgroundAlpha(0.5f);
        // Placed at the top-right corner, 15dp in from the right edge and 80dp down from the top.
        mMenuWindow.showAtLocation(mAttachView, Gravity.RIGHT | Gravity.TOP,
                ScreenUtil.getPxByDp(15), ScreenUtil.getPxByDp(80));

        mMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Changes the whole Activity window's alpha: 0.5 while the menu is open, 1 after it closes.
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mActivity.getWindow().setAttributes(lp);
        // The dim-behind flag is added on every call and never cleared here.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
