/*
 * Replays a meeting group's chat record through IMRecordFragment and checks how each message type
 * becomes a list row. The record file holds one message of each kind, plus one with two elements
 * and one with no body. The test writes a data file for its own BackendServer and points
 * ApiConstant's group and record URLs at that server. It then opens the record activity for the
 * group and reads the fragment's MessageListAdapter.
 */
package com.zenrino.www.fragment;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMLocationElem;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.zenrino.www.AppEnv;
import com.zenrino.www.R;
import com.zenrino.www.activity.MeetingImRecordActivity;
import com.zenrino.www.activity.MeetingImRecordActivityTest;
import com.zenrino.www.constant.ApiConstant;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IMRecordFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
    }

    /**
     * Builds one record entry from a sender, a timestamp with a fraction and one body element. Its
     * trailing comma lets entries be joined, and its single quotes become double quotes when the
     * data file is written.
     */
    private static String msg(String type, String content) {
        return "{'From_Account':'13800000002','MsgTimestamp':1715061600.9,'MsgBody':[{'MsgType':'" + type
                + "','MsgContent':" + content + "}]},";
    }

    @Test
    public void everyMessageTypeOfTheRecordFileIsReplayed() throws Exception {
        // A group record whose file holds one message of each kind, served by a backend of its own
        String file = "[" + msg("TIMTextElem", "{'Text':'你好'}")
                + msg("TIMCustomElem", "{'Data':'{}','Desc':'会议邀请','Ext':'e'}")
                + msg("TIMCustomElem", "{}")
                + msg("TIMLocationElem", "{'Desc':'深圳湾','Latitude':22.5,'Longitude':113.9}")
                + msg("TIMImageElem", "{}") + msg("TIMFileElem", "{'FileName':'纪要.pdf'}")
                + msg("TIMSoundElem", "{}") + msg("TIMVideoFileElem", "{}")
                + msg("TIMFaceElem", "{}")
                + "{'From_Account':'13800000003','MsgTimestamp':1715061700,'MsgBody':["
                + "{'MsgType':'TIMTextElem','MsgContent':{'Text':'看图'}},{'MsgType':'TIMImageElem','MsgContent':{}}]},"
                + "{'From_Account':'13800000003','MsgTimestamp':1715061800}]";
        File data = tmp.newFile("data.json");
        // The data holds one group, g_all, whose fileId names the record stored under 'space'.
        // Every single quote is then turned into a double quote so the text parses as JSON.
        Files.write(data.toPath(), ("{'contacts':{'orgs':[],'deps':[],'persons':[]},'affairs':[],'meetings':[],"
                + "'groups':[{'groupId':'g_all','beginTime':'2024-05-09 10:00:00','members':[],'fileId':'f_all'}],"
                + "'space':{'f_all':" + file + "}}").replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        BackendServer server = new BackendServer(data);
        server.start(0);
        ApiConstant.URL_IM_GROUPS = server.baseUrl() + "/bnc_rest/im/groups";
        ApiConstant.URL_IM_MEETING_RECORD = server.baseUrl() + "/bnc_rest/space/";

        MeetingImRecordActivity a = MeetingImRecordActivityTest.open("g_all", 1);
        MessageListAdapter list = (MessageListAdapter) MeetingImRecordActivityTest
                .list(a, IMRecordFragment.class, R.id.chat_message_layout).getAdapter();
        // The server is stopped once the list has loaded, so the checks below read only what the
        // adapter holds.
        server.stop();

        // A custom element with a description shows it in brackets, and one without shows a
        // generic label. Location and file elements add their description or name. The
        // text-and-image message is labelled by its image, and the message with no body gets null.
        String[] shown = {"你好", "[会议邀请]", "[自定义消息]", "[位置信息]深圳湾", "[图片]", "[文件]纪要.pdf",
                "[语音]", "[视频]", "[表情]", "[图片]", null};
        // One row per message, a message of two elements and one with no body included
        assertEquals(shown.length, list.getItemCount());
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], list.getItem(i).getExtra());
        }
        // The timestamp 1715061600.9 comes back as whole seconds, 1715061600.
        assertEquals(1715061600L, list.getItem(0).getMsgTime());
        TIMCustomElem card = (TIMCustomElem) list.getItem(1).getElement();
        // The custom element keeps the data, description and ext given in the record, and the
        // location keeps its latitude and longitude.
        assertEquals("{}|会议邀请|e", new String(card.getData()) + "|" + card.getDesc() + "|" + new String(card.getExt()));
        TIMLocationElem place = (TIMLocationElem) list.getItem(3).getElement();
        assertEquals("22.5,113.9", place.getLatitude() + "," + place.getLongitude());
    }
}
