/*
 * Turns a received IM message into a local system notification, for one-to-one and group
 * conversations only. The constructor does all the work: it reads the message's offline-push
 * settings, sender and elements into the fields, builds the notification text and picks a sound.
 * It then posts the notification itself through doNotify, either at once or, when no title is
 * known, after a cached or network lookup of the peer's nickname or the group's name. isValid
 * gates posting, and the getters return empty defaults for title, content and ext.
 */
package com.zenrino.www.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.zenrino.www.R;
import com.zenrino.www.chat.ChatActivity;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMLocationElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.qcloud.tim.uikit.bean.PersonsBean;
import com.tencent.qcloud.tim.uikit.dao.OrgDaoHelper;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

import java.util.ArrayList;
import java.util.List;

public class OfflinePushNotification {
    private final String TAG = OfflinePushNotification.class.getSimpleName();
    private Context context;
    /**
     * Extension bytes from the push settings, or else from the first custom element that carries
     * any; getExt hands out an empty array while this is null.
     */
    private byte[] ext;
    private Uri sound;
    private String title;
    private String content;
    private String senderIdentifier;
    private String senderNickName;
    /**
     * Raw receive-flag value of the message; getGroupReceiveMsgOpt maps it back to an enum
     * constant.
     */
    private long opt = 0;
    private boolean isValid = false; // 是否有效消息通知
    /**
     * Notification tag and source of the PendingIntent request code; the constructor sets it to
     * the conversation peer, so it equals conversationId.
     */
    private String tag;
    private TIMConversationType conversationType;
    private String conversationId;
    private String groupName;
    public static Uri globalC2CRemindSound; // 消息未设置推送声音时使用的默认提醒声音
    /**
     * Group counterpart of globalC2CRemindSound, applied only when it is non-null and the message
     * brought no sound of its own.
     */
    public static Uri globalGroupRemindSound;

    public OfflinePushNotification() {
    }

    /**
     * Posts the notification as a side effect, possibly later from an SDK callback, so callers
     * need no further call; conversation types other than C2C and Group leave the object invalid
     * and post nothing.
     */
    public OfflinePushNotification(Context context, TIMMessage timMessage) {
        this.context = context;
        TIMConversationType conversationType = timMessage.getConversation().getType();
        if (conversationType == TIMConversationType.C2C ||
                conversationType == TIMConversationType.Group) {
            TIMMessageOfflinePushSettings settings = timMessage.getOfflinePushSettings();
            String descr = "";
            if (settings != null) {
                // Push disabled for this message: return before the conversation fields are
                // filled, so isValid stays false and nothing is posted.
                if (!settings.isEnabled()) {
                    isValid = false;
                    return;
                }
                setSound(settings.getAndroidSettings().getSound());
                setExt(settings.getExt());
                descr = settings.getDescr();
                title = settings.getAndroidSettings().getTitle();
            }

            opt = timMessage.getRecvFlag().getValue();
            setTag(timMessage.getConversation().getPeer());
            setConversationType(timMessage.getConversation().getType());
            setConversationId(timMessage.getConversation().getPeer());

            String identifier = timMessage.getSender();
            if (!TextUtils.isEmpty(identifier)) {
                setSenderIdentifier(identifier);
            }
            // 群名片作为发送人昵称
            if (timMessage.getSenderGroupMemberProfile() != null) {
                String nickname = timMessage.getSenderGroupMemberProfile().getNameCard();
                if (!TextUtils.isEmpty(nickname)) {
                    setSenderNickName(nickname);
                }
            }
            String content = "";

            // For C2C an empty title falls back to the sender nickname, which is set only from a
            // group name card; if the title is still empty, the lookup at the end of the
            // constructor supplies it.
            if (conversationType == TIMConversationType.C2C && TextUtils.isEmpty(title)) {
                // 单聊没填title，取发送人昵称为title
                setTitle(senderNickName);
            } else if (conversationType == TIMConversationType.Group && TextUtils.isEmpty(senderNickName)) {
                //群聊，没有群名片时，显示通讯录中的发送人姓名
                PersonsBean personsBean = OrgDaoHelper.queryPerson(senderIdentifier);
                // Prefixes the content with the directory name. It applies only when the sender has
                // no group name card.
                if (personsBean != null && !TextUtils.isEmpty(personsBean.getName())) {
                    content += personsBean.getName() + ": ";
                }
            }
            // Custom push text wins over element text and alone makes the notification valid; a
            // directory-name prefix added above stays in front of it.
            if (!TextUtils.isEmpty(descr)) {//使用离线推送自定义的内容
                content += descr;
                setIsValid(true);
            } else {
                // Each element appends its label or text in order, e.g. a text element hi followed
                // by an image gives hi[图片]. Validity is reset on every pass, so the last element
                // decides it: group tips and the two group lifecycle payloads make it false, any
                // other type true. With no elements, isValid stays false.
                for (int i = 0; i < timMessage.getElementCount(); ++i) {
                    TIMElem elem = timMessage.getElement(i);
                    if (elem.getType() == TIMElemType.Sound) {
                        content += "[语音]";
                    } else if (elem.getType() == TIMElemType.File) {
                        content += "[文件]";
                    } else if (elem.getType() == TIMElemType.Text) {
                        TIMTextElem textElem = (TIMTextElem) elem;
                        content += textElem.getText();
                    } else if (elem.getType() == TIMElemType.Image) {
                        content += "[图片]";
                    } else if (elem.getType() == TIMElemType.Face) {
                        content += "[表情]";
                    } else if (elem.getType() == TIMElemType.Custom) {
                        TIMCustomElem customElem = (TIMCustomElem) elem;
                        String customData = new String(customElem.getData());
                        // Group creation and deletion payloads add no text and skip the validity
                        // reset below, leaving isValid false unless a later element sets it again.
                        if (customData.equals("group_create")) {
                            setIsValid(false);
                            continue;
                        } else if (customData.equals("group_delete")) {
                            setIsValid(false);
                            continue;
                        }
                        if (!TextUtils.isEmpty(customElem.getDesc()))
                            content += "[" + customElem.getDesc() + "]";
                        // Ext from the push settings takes precedence; otherwise only the first
                        // custom element with a non-null ext fills it.
                        if (ext == null) setExt(customElem.getExt());
                    } else if (elem.getType() == TIMElemType.Location) {
                        content += "[位置信息]" + ((TIMLocationElem) elem).getDesc();
                    } else if (elem.getType() == TIMElemType.Video) {
                        content += "[视频]";
                    }
                    if (elem.getType() == TIMElemType.GroupTips) {
                        setIsValid(false);
                    } else {
                        setIsValid(true);
                    }
                }
            }
            setContent(content);
            if (getSound() == null) {
                // 没有设置推送声音时，使用全局默认提醒声音
                if (conversationType == TIMConversationType.C2C && OfflinePushNotification.globalC2CRemindSound != null) {
                    setSound(OfflinePushNotification.globalC2CRemindSound);
                } else if (conversationType == TIMConversationType.Group && OfflinePushNotification.globalGroupRemindSound != null) {
                    setSound(OfflinePushNotification.globalGroupRemindSound);
                }
            }
            // A non-empty title posts now; otherwise the title comes from the peer's nickname or
            // the group's name, and if that lookup fails or yields an empty name nothing is
            // posted.
            if (TextUtils.isEmpty(title)) {
                if (conversationType == TIMConversationType.C2C)
                    getConversationWithUserProfile(conversationId);
                else
                    getConversationWithGroupInfo(conversationId);
            } else {
                doNotify(context, R.mipmap.app_logo);
            }
        } else {
            isValid = false;
        }
    }

    // 获取用户昵称作为 title 后再通知
    private void getConversationWithUserProfile(final String identify) {
        // The cached profile is tried first; only a cache miss goes to the network, where the
        // notification is posted later from the callback.
        List<String> infoIdList = new ArrayList<>();
        infoIdList.add(identify);
        TIMUserProfile userProfile = TIMFriendshipManager.getInstance().queryUserProfile(identify);
        if (userProfile == null) {
            // 通过网络获取用户资料
            TIMFriendshipManager.getInstance().getUsersProfile(infoIdList, false, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int code, String desc) {
                    TUIKitLog.e(TAG, "getUsersProfile failed! code: " + code + " desc: " + desc);
                }

                @Override
                public void onSuccess(List<TIMUserProfile> v) {
                    // Exactly one profile is expected for the single id requested; an empty
                    // nickname posts nothing.
                    if (v != null && v.size() == 1) {
                        TIMUserProfile userProfile = v.get(0);
                        if (userProfile != null && !TextUtils.isEmpty(userProfile.getNickName())) {
                            String userNickName = userProfile.getNickName();
                            setTitle(userNickName);
                            TUIKitLog.d(TAG, "------异步通知了-------");
                            doNotify(context, R.mipmap.app_logo);
                        }

                    } else {
                        TUIKitLog.i(TAG, "No TIMUserProfile");
                    }
                }
            });
        } else {
            if (!TextUtils.isEmpty(userProfile.getNickName())) {
                setTitle(userProfile.getNickName());
                doNotify(context, R.mipmap.app_logo);
            }
        }
    }

    /**
     * Same flow as the user-profile lookup, keyed by group id: cached group info first, then a
     * network query whose callback sets the title and posts.
     */
    private void getConversationWithGroupInfo(final String groupId) {
        TIMGroupDetailInfo groupInfo = TIMGroupManager.getInstance().queryGroupInfo(groupId);
        if (groupInfo == null) {
            List<String> groupList = new ArrayList<>();
            groupList.add(groupId);
            TIMGroupManager.getInstance().getGroupInfo(groupList, new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
                @Override
                public void onError(int code, String desc) {
                    TUIKitLog.e(TAG, "getGroupInfo failed! code: " + code + " desc: " + desc);
                }

                @Override
                public void onSuccess(List<TIMGroupDetailInfoResult> v) {
                    if (v != null && v.size() == 1) {
                        TIMGroupDetailInfoResult groupInfo = v.get(0);
                        if (!TextUtils.isEmpty(groupInfo.getGroupName())) {
                            setTitle(groupInfo.getGroupName());
                            // groupName is filled only on this network path; the cached path below
                            // sets only the title.
                            setGroupName(groupInfo.getGroupName());
                            TUIKitLog.d(TAG, "------异步通知了-------");
                            doNotify(context, R.mipmap.app_logo);
                        }
                    } else {
                        TUIKitLog.i(TAG, "No GroupInfo");
                    }
                }
            });
        } else {
            if (!TextUtils.isEmpty(groupInfo.getGroupName())) {
                setTitle(groupInfo.getGroupName());
                doNotify(context, R.mipmap.app_logo);
            }
        }
    }

    public Uri getSound() {
        return sound;
    }

    /**
     * Null is ignored, so a sound once set is kept until another non-null one replaces it; the
     * constructor relies on this to apply a global default only while getSound is still null.
     */
    public void setSound(Uri sound) {
        if (sound != null)
            this.sound = sound;
    }

    public boolean isValid() {
        return isValid;
    }

    void setIsValid(boolean isValid) {
        this.isValid = isValid;
    }

    void setTag(String tag) {
        this.tag = tag;
    }


    public String getTitle() {
        return title != null ? title : "";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content != null ? content : "";
    }

    public void setContent(String content) {
        this.content = content;
    }

    public byte[] getExt() {
        // Returns a new empty array instead of null when no ext was found.
        return ext != null ? ext : "".getBytes();
    }

    public void setExt(byte[] ext) {
        if (ext != null)
            this.ext = ext;
    }


    public TIMConversationType getConversationType() {
        return conversationType;
    }

    void setConversationType(TIMConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getConversationId() {
        return conversationId;
    }

    void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getSenderIdentifier() {
        return senderIdentifier;
    }

    /**
     * Empty or null ids are ignored, keeping any earlier value; setSenderNickName follows the same
     * rule.
     */
    void setSenderIdentifier(String senderIdentifier) {
        if (!TextUtils.isEmpty(senderIdentifier))
            this.senderIdentifier = senderIdentifier;
    }

    public String getSenderNickName() {
        return senderNickName;
    }

    void setSenderNickName(String senderNickName) {
        if (!TextUtils.isEmpty(senderNickName))
            this.senderNickName = senderNickName;
    }

    /**
     * Linear search over the enum constants for one whose value matches opt; an unknown value
     * falls back to ReceiveAndNotify.
     */
    public TIMGroupReceiveMessageOpt getGroupReceiveMsgOpt() {
        TIMGroupReceiveMessageOpt[] opts = TIMGroupReceiveMessageOpt.values();
        for (TIMGroupReceiveMessageOpt option : opts) {
            if (option.getValue() == this.opt) {
                return option;
            }
        }
        return TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    }

    void setGroupReceiveMsgOpt(long opt) {
        this.opt = opt;
    }

    public String getGroupName() {
        return groupName;
    }

    void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Builds and posts the notification from the current fields; called by the constructor or its
     * lookup callbacks, and returns silently when isValid is false or no NotificationManager is
     * available.
     */
    public void doNotify(Context context, int iconId) {
        LogUtils.i(TAG, "notification: " + this.toString());
        if (!isValid) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            LogUtils.e(TAG, "get NotificationManager failed");
            return;
        }
        Notification.Builder builder;
        // From Android O a channel is required, so the channel is created with the same id on
        // every call before the builder uses it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, "FakeNotification");
            NotificationChannel channel = new NotificationChannel("FakeNotification", "FakeNotificationName", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setTicker("收到一条新消息");
        builder.setContentTitle(getTitle());
        builder.setContentText(getContent());
        builder.setSmallIcon(iconId);
        builder.setAutoCancel(true);

        if (sound != null) {
            builder.setSound(sound);
        }

        // Any ChatActivity in the stack is finished as soon as the notification is posted, not
        // when it is tapped.
        if (ActivityUtils.isActivityExistsInStack(ChatActivity.class)) {
            ActivityUtils.finishActivity(ChatActivity.class);
        }
        Intent intent = new Intent(context, ChatActivity.class);
        intent.setData(Uri.parse("zenrino://com.zenrino.www.chat/detail"));
        ChatInfo chatInfo = new ChatInfo();
        // The extras carry the title, peer id and conversation type so ChatActivity can open this
        // conversation.
        chatInfo.setChatName(title);
        chatInfo.setId(conversationId);
        chatInfo.setType(conversationType);
        intent.putExtra("chatInfo", chatInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // One request code per conversation, so each notification keeps its own chat in the
        // PendingIntent; a newer message of that conversation updates its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, tag.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // Tag plus the fixed id 0 means a later message of the same conversation replaces its
        // notification instead of adding a second one.
        notificationManager.notify(tag, 0, notification);
    }


    /**
     * Logged at the start of doNotify, before the validity check, so messages that post nothing
     * are logged too.
     */
    @Override
    public String toString() {
        return
                "title: " + title + "|" +
                        "content: " + content + "|" +
                        "sid: " + conversationId + "|" +
                        "sender: " + senderIdentifier + "|" +
                        "senderNick: " + senderNickName + "|" +
                        "tag: " + tag + "|" +
                        "isValid: " + isValid;
    }
}
