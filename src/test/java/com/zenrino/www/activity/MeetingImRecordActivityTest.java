/*
 * Robolectric tests for the meeting and group history screen. Each test starts the screen with a
 * record id and type, lets pending work run, and then reaches into the fragments held by the
 * activity's support fragment manager to read their RecyclerViews. The static helpers are the
 * shared building blocks: list finds a page by fragment class, row creates and binds a single view
 * holder directly through the adapter so rows can be read without layout, and text reads a
 * TextView by id. The tests cover tab titles, member, video and chat rows, the intents their
 * clicks start, the toast for an unknown record, pages filled before their views exist, and how
 * thumbnail players are released and give the music volume back.
 */
package com.zenrino.www.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.zenrino.www.AppEnv;
import com.zenrino.www.R;
import com.zenrino.www.bean.MeetingRecordListBean;
import com.zenrino.www.bean.MemberBean;
import com.zenrino.www.fragment.IMRecordFragment;
import com.zenrino.www.fragment.MemberListFragment;
import com.zenrino.www.fragment.VideoListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingImRecordActivityTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        // The account is stored in preferences before any activity is built, so it is already
        // present when the screen is created.
        SPUtils.getInstance().put("account", "13800000001");
    }

    /** Opened as the page's meetingHistory/chatHistory commands open it; waits for the record, then its message file. */
    public static MeetingImRecordActivity open(String id, int type) throws Exception {
        // The id and type travel as the "group_id" and "type" extras; the tests use type 2 for a
        // meeting record and type 1 for a group record.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingImRecordActivity.class)
                .putExtra("group_id", id).putExtra("type", type);
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // the fragments and their views exist before the idles below.
        MeetingImRecordActivity a = Robolectric.buildActivity(MeetingImRecordActivity.class, intent).setup().get();
        AppEnv.idle();
        AppEnv.idle();
        return a;
    }

    /**
     * Returns the view with the given id from the first attached fragment of the requested class,
     * or null when none is attached; it throws if that fragment has no view yet, because getView()
     * is then null.
     */
    public static RecyclerView list(MeetingImRecordActivity a, Class<? extends Fragment> page, int id) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    /**
     * Creates and binds a fresh holder instead of looking one up, so any position can be read
     * whether or not it is laid out, and clicks on the returned view reach the adapter's
     * listeners. For example, row(videos, 1) asks for the view type at position 1, creates a
     * holder of that type and binds position 1 into it.
     */
    static View row(RecyclerView rv, int pos) {
        RecyclerView.Adapter ad = rv.getAdapter();
        RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(pos));
        ad.bindViewHolder(h, pos);
        return h.itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String tab(MeetingImRecordActivity a, int i) {
        // Tab i of tl_tab is a ViewGroup whose first child is the title TextView; the cast chain
        // fails if that layout changes.
        return ((TextView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tl_tab)).getChildAt(i)).getChildAt(0)).getText().toString();
    }

    @Test
    public void meetingRecordShowsMembersVideosAndReplayedChat() throws Exception {
        MeetingImRecordActivity a = open("800001", 2);
        // Concatenating the three tab titles checks their order and their text in one assertion;
        // the toolbar title carries the record time.
        assertEquals("参会人员会议录像聊天记录", tab(a, 0) + tab(a, 1) + tab(a, 2));
        assertEquals("2024-05-06 09:30:00", text(a.findViewById(R.id.tbl_im), R.id.kit_title_middle));

        RecyclerView members = list(a, MemberListFragment.class, R.id.rcv_list);
        assertEquals(4, members.getAdapter().getItemCount());
        View first = row(members, 0);
        // The phone number in the title keeps its first three and last two digits and masks the
        // six between them with stars.
        assertEquals("张伟(138******01)", text(first, R.id.tv_title));
        assertEquals("真蓝科技有限公司", text(first, R.id.tv_time));
        assertEquals("研发部经理", text(first, R.id.tv_desc));
        // A member of two companies has both names joined by the enumeration comma on the company
        // line.
        assertEquals("真蓝科技有限公司、真蓝数据服务有限公司", text(row(members, 3), R.id.tv_time));

        // A video row opens the player with its url
        RecyclerView videos = list(a, VideoListFragment.class, R.id.rcv_list);
        assertEquals(2, videos.getAdapter().getItemCount());
        View video = row(videos, 1);
        assertEquals("2024-05-06 09:52:40", text(video, R.id.tv_time));
        video.findViewById(R.id.ll_item_layout).performClick();
        // getNextStartedActivity consumes the intent it returns, so each later call sees only
        // activities started after this one.
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The player path is the bnc.baseurl system property followed by the file path under
        // bnc_rest/space. The image extra is that file name without its extension.
        assertEquals(System.getProperty("bnc.baseurl") + "/bnc_rest/space/video-800001-2.mp4",
                play.getStringExtra("camera_video_path"));
        assertEquals("video-800001-2", play.getStringExtra("camera_image_path"));

        // The chat replayed from the record file; the meeting card opens the join screen
        RecyclerView chat = list(a, IMRecordFragment.class, R.id.chat_message_layout);
        // The chat page uses the IM kit's MessageListAdapter, so its items can be read as message
        // objects as well as bound rows.
        MessageListAdapter messages = (MessageListAdapter) chat.getAdapter();
        assertEquals(5, messages.getItemCount());
        // The first replayed message is marked as the user's own and the second as another
        // member's, so both sides are exercised.
        assertTrue(messages.getItem(0).isSelf() && !messages.getItem(1).isSelf());
        assertEquals("收到，我先共享屏幕", text(row(chat, 1), R.id.chat_msg_body));
        View card = row(chat, 3);
        // Row 3 is a meeting card: its plain body view is hidden and the meeting number is shown
        // in a view of its own.
        assertEquals(View.GONE, card.findViewById(R.id.chat_msg_body).getVisibility());
        assertEquals("会议号：800002", text(card, R.id.tv_meeting_id));
        card.findViewById(R.id.ll_meeting_msg).performClick();
        // The join screen is started through the application rather than the activity, so its
        // intent is read from the application's shadow.
        Intent join = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JoinMeetingActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("800002", join.getStringExtra("room_id"));
        // The meeting's group id is "meet_" followed by the room number, the same pattern
        // MeetingTestBase.room builds.
        assertEquals("meet_800002", join.getStringExtra("group_id"));
    }

    @Test
    public void groupRecordHasNoVideoTabAndAnUnknownOneToastsTheServerMessage() throws Exception {
        MeetingImRecordActivity a = open("dep_zlkj_rd", 1);
        // A group record has no video tab, so the chat tab moves to index 1.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.tl_tab)).getChildCount());
        assertEquals("聊天记录", tab(a, 1));
        assertEquals("2024-05-07 14:00:00", text(a.findViewById(R.id.tbl_im), R.id.kit_title_middle));
        assertEquals(4, list(a, MemberListFragment.class, R.id.rcv_list).getAdapter().getItemCount());
        assertEquals(5, list(a, IMRecordFragment.class, R.id.chat_message_layout).getAdapter().getItemCount());

        // An id with no record shows the server's message as a toast and leaves the member list
        // empty instead of failing.
        MeetingImRecordActivity unknown = open("900999", 2);
        // The message is read from the toast view's message TextView, which requires the toast to
        // have a view.
        assertEquals("记录不存在", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, list(unknown, MemberListFragment.class, R.id.rcv_list).getAdapter().getItemCount());
    }

    @Test
    public void pagesFilledBeforeTheirViewsExistShowTheirRows() throws Exception {
        MeetingImRecordActivity a = open("800001", 2);
        // Data is handed to both fragments before they are attached; the assertions prove it is
        // kept and shown once their views are created.
        MemberListFragment members = MemberListFragment.newInstance();
        members.setAdapterData(Collections.singletonList(new MemberBean()));
        VideoListFragment videos = VideoListFragment.newInstance();
        videos.setVideoUrls(Collections.singletonList(new MeetingRecordListBean.DataBean.VideoUrlBean()));
        // commitNow runs the transaction synchronously, so getView() below already returns the
        // created view.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, members)
                .add(android.R.id.content, videos).commitNow();
        assertEquals(1, ((RecyclerView) members.getView().findViewById(R.id.rcv_list)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) videos.getView().findViewById(R.id.rcv_list)).getAdapter().getItemCount());
    }

    @Test
    public void thumbnailPlayersAreReleasedAndGiveTheMusicVolumeBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String url = System.getProperty("bnc.baseurl") + "/bnc_rest/space/video-800001-";
        // ShadowMediaPlayer prepares only the sources it has been given: the first video gets an
        // 80000 ms duration and no preparation delay, and the second throws an IOException when it
        // is set as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url + "1.mp4"), null),
                new ShadowMediaPlayer.MediaInfo(80000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(url + "2.mp4"), null), new IOException());
        List<MediaPlayer> made = new ArrayList<>();
        // Every MediaPlayer created from here on is recorded, so the test can check that each one
        // ends up released.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> made.add(mp));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A non-zero starting music volume of 7 makes both the muting and the later restoring
        // visible.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        MeetingImRecordActivity a = open("800001", 2);
        RecyclerView videos = list(a, VideoListFragment.class, R.id.rcv_list);

        // The first row's frame capture plays muted
        ((TextureView) row(videos, 0).findViewById(R.id.textureView_video)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        // Idling lets the first player prepare and start, and by then the music stream reads 0.
        AppEnv.idle();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The second row's starts before the first is done, on a video that cannot be read
        ((TextureView) row(videos, 1).findViewById(R.id.textureView_video)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        // Exactly two players were made, one per row, and END is the state release() leaves, so
        // both the started capture and the failed one have been released.
        assertEquals(2, made.size());
        for (MediaPlayer mp : made) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        }
        // Leaving the page gives the volume from before the captures back
        a.getSupportFragmentManager().getFragments().forEach(f -> a.getSupportFragmentManager().beginTransaction().remove(f).commitNow());
        // Each removal above is committed synchronously, so the video page has already been torn
        // down when the volume is read.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
