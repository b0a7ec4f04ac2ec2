/*
 * Checks that a forced-offline event still shows a dialog after a second screen has been created
 * and fully destroyed while the main screen stays open. The IM listener is read from TIMManager by
 * reflection and called directly. Draining the looper afterwards lets the app post the dialog
 * before the latest dialog is checked.
 */
package com.zenrino.www.activity;

import android.app.Dialog;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.zenrino.www.AppEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BaseBncActivityTest {

    // Closing a sub-screen must not stop the forced-offline notice reaching the screens still open
    @Test
    public void forceOfflineReachesMainAfterSubScreenClosed() throws Exception {
        AppEnv.setUp();
        TUIKit.initIM(RuntimeEnvironment.getApplication(), 1);
        TIMManager.getInstance().login("13800000001", "sig", null);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The sub-screen runs its whole lifecycle to destroy, the step that must leave the main
        // screen able to receive the notice.
        Robolectric.buildActivity(OrganizationActivity.class).setup().pause().stop().destroy();
        AppEnv.idle();

        // The listener is private, so reflection fetches it and the test calls it to simulate the
        // forced-offline event.
        TIMUserStatusListener status = ReflectionHelpers.getField(TIMManager.getInstance(), "userStatusListener");
        status.onForceOffline();
        AppEnv.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }
}
