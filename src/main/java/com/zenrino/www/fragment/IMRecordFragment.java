/*
 * Shows a read-only replay of recorded group chat messages. initView connects a ChatProvider to a
 * MessageListAdapter on the MessageLayout, with CustomMessageDraw for custom elements. Nothing
 * loads until setFileId is called: it fetches a JSON array from the meeting record URL plus the
 * id, turns each record into a MessageInfo and adds the whole list to the provider in one call.
 * Every message is marked as group, and as self when its sender equals the account stored under
 * "account".
 */
package com.zenrino.www.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.zenrino.www.R;
import com.zenrino.www.constant.ApiConstant;
import com.zenrino.www.helper.CustomMessageDraw;
import com.zenrino.www.http.JsonCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatProvider;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.ArrayList;

/**
 * 会议资料回放
 */
public class IMRecordFragment extends BaseAppFragment {

    private MessageLayout mMessageLayout;
    /**
     * Holds the replayed messages; the adapter reads from it through setDataSource.
     */
    private ChatProvider chatProvider;
    private MessageListAdapter messageListAdapter;

    /**
     * 创建实例
     * @return
     */
    public static IMRecordFragment newInstance() {
        Bundle args = new Bundle();
        IMRecordFragment fragment = new IMRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getCreateView() {
        return R.layout.chat_record_layout;
    }

    @Override
    protected void initView(View view) {
        mMessageLayout =  view.findViewById(R.id.chat_message_layout);
        chatProvider = new ChatProvider();
        messageListAdapter = new MessageListAdapter();
        messageListAdapter.setDataSource(chatProvider);
        mMessageLayout.setAdapter(messageListAdapter);
        mMessageLayout.setOnCustomMessageDrawListener(new CustomMessageDraw());

    }

    /**
     * An empty or null id returns without a request. The success callback writes to chatProvider,
     * so initView must have run before this is called.
     */
    public void setFileId(String fileId){
        if (TextUtils.isEmpty(fileId))return;

        // The id is appended directly to the base URL.
        OkGo.<JSONArray>get(ApiConstant.URL_IM_MEETING_RECORD + fileId)
                .execute(new JsonCallback<JSONArray>() {
                    @Override
                    public void onError(Response<JSONArray> response) {
                        super.onError(response);
                    }

                    @Override
                    public void onSuccess(Response<JSONArray> response) {
                        // A null body leaves the list unchanged.
                        JSONArray data = response.body();
                        if (data != null){
                            final ArrayList<MessageInfo> messageInfoList = new ArrayList<>();
                            int length = data.size();
                            // The stored account is read once for each response and compared with
                            // every record's sender.
                            String myAccount = SPUtils.getInstance().getString("account");
                            for (int i = 0 ; i < length; i++){
                                JSONObject obj = data.getJSONObject(i);
                                // Array entries that are not JSON objects are skipped.
                                if (obj == null)continue;
                                MessageInfo info = new MessageInfo();
                                String from = obj.getString("From_Account");
                                // A sender equal to the stored account is flagged as self, so that
                                // message is shown as the user's own.
                                if (from.equals(myAccount)){
                                    info.setSelf(true);
                                } else {
                                    info.setSelf(false);
                                }
                                // Every record is treated as a group message, whatever its sender.
                                info.setGroup(true);
                                info.setFromUser(from);
                                double time = obj.getDoubleValue("MsgTimestamp");
                                // Truncates toward zero; fastjson yields 0 when the key is absent.
                                info.setMsgTime((long) time);
                                JSONArray msgArray = obj.getJSONArray("MsgBody");
                                // A record without MsgBody is still added, with no content.
                                if (msgArray != null){
                                    // All elements of one record are applied to the same
                                    // MessageInfo, in array order.
                                    for (int k = 0; k < msgArray.size(); k++){

                                        JSONObject msgObj = msgArray.getJSONObject(k);
                                        if (msgObj == null)continue;
                                        String msgType = msgObj.getString("MsgType");
                                        JSONObject msgContent = msgObj.getJSONObject("MsgContent");
                                        // Elements missing a type or content are skipped, and
                                        // types not listed below are ignored.
                                        if (msgType != null && msgContent != null){
                                            if ("TIMTextElem".equals(msgType)) {//文本消息
                                                MessageInfoUtil.json2TextMessage(info, msgContent);

                                            } else if ("TIMFileElem".equals(msgType)) {//文件
                                                MessageInfoUtil.json2FileMessage(info, msgContent);

                                            } else if ("TIMImageElem".equals(msgType)) {//图片
                                                MessageInfoUtil.json2ImageMessage(info, msgContent);

                                            } else if ("TIMLocationElem".equals(msgType)) {//位置
                                                MessageInfoUtil.json2LocationElem(info, msgContent);

                                            } else if ("TIMFaceElem".equals(msgType)) {//表情
                                                MessageInfoUtil.json2CustomFaceMessage(info, msgContent);

                                            } else if ("TIMCustomElem".equals(msgType)) {//自定义消息
                                                MessageInfoUtil.json2CustomMessage(info, msgContent);

                                            } else if ("TIMSoundElem".equals(msgType)) {//语音
                                                MessageInfoUtil.json2AudioMessage(info, msgContent);

                                            } else if ("TIMVideoFileElem".equals(msgType)) {//视频
                                                MessageInfoUtil.json2VideoMessage(info, msgContent);

                                            }
                                        }
                                    }
                                }
                                // The record is added even when none of its elements matched a
                                // known type.
                                messageInfoList.add(info);

                            }
                            // Records are added in the server's array order, all in this single
                            // call.
                            chatProvider.addMessageList(messageInfoList, false);

                        }
                    }
                });
    }

    @Override
    protected void setListener() {

    }

    /**
     * Nothing loads here; loading is driven entirely by setFileId.
     */
    @Override
    protected void getData() {


    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {

    }
}
