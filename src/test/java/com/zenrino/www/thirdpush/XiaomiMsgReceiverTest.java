/*
 * Follows the Mi push registration from app start to IM. The register result from start-up must be
 * readable through MiPushClient. After IM init, IM login and opening MainActivity, IM must hold an
 * offline push token that carries that regId.
 */
package com.zenrino.www.thirdpush;

import android.app.Application;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushToken;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zenrino.www.AppEnv;
import com.zenrino.www.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Push registration: the Mi register result is kept and handed to IM once logged in. */
@RunWith(RobolectricTestRunner.class)
public class XiaomiMsgReceiverTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
    }

    @Test
    public void registerResultReachesImWhenMessageTabOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEnv.idle(); // the register result of the app start arrives
        String regId = MiPushClient.getRegId(app);
        // A null regId means the start-up registration never reported back.
        assertNotNull(regId);

        // IM is set up and logged in before MainActivity opens, because the regId is handed over
        // only once logged in.
        TUIKit.initIM(app, 1400000000);
        TIMManager.getInstance().login("13800000001", "sig", null);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The token is read only after the work posted while the activity started has run.
        AppEnv.idle();
        TIMOfflinePushToken token = TIMManager.getInstance().getOfflinePushToken();
        assertEquals(12540L, token.getBuzid());
        assertEquals(regId, token.getToken());
    }
}
