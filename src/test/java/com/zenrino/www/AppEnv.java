package com.zenrino.www;

import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.lzy.okgo.OkGo;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.dao.DbManager;
import com.zenrino.www.constant.ApiConstant;
import com.zenrino.www.h5plugin.PGPlugin;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import io.dcloud.PandoraEntryActivity;
import okhttp3.OkHttpClient;
import stubs.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What every Robolectric test of the app shares: the backend stand-in on the port of the
 * "bnc.baseurl" setting (started once per JVM), and the statics Robolectric keeps between tests.
 */
public final class AppEnv {

    private AppEnv() {
    }

    /** Call from @Before: the app of this test has been created by then. */
    public static void setUp() throws Exception {
        String base = System.getProperty("bnc.baseurl");
        if (System.getProperties().get("bnc.backend") == null) {
            BackendServer server = new BackendServer(new File("stubs/backend-data.json"));
            server.start(URI.create(base).getPort());
            System.getProperties().put("bnc.backend", server);
        }
        // Each app start prefixed the URLs once more: keep a single prefix.
        for (Field f : ApiConstant.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class
                    && (f.getName().startsWith("URL_") || f.getName().equals("BASEURL_H5"))) {
                String v = (String) f.get(null);
                f.set(null, base + v.replace(base, ""));
            }
        }
        TIMManager.reset();
        // utilcodex keeps its preferences object, and DbManager its database, from the last test's app.
        SPUtils.getInstance().clear();
        for (String name : new String[]{"mDevOpenHelper", "mDaoMaster", "mDaoSession", "mDbManager"}) {
            Field field = DbManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The page logs 张伟 (13800000001) in, as the H5 page does; the screen it opens is dropped. */
    public static ActivityController<PandoraEntryActivity> login() throws Exception {
        ActivityController<PandoraEntryActivity> page = Robolectric.buildActivity(PandoraEntryActivity.class).setup();
        new PGPlugin().muiCallApp(page.get().getWebview(), new JSONArray().put("{\"action\":\"changeLoginStatus\","
                + "\"subAction\":\"login\",\"id\":\"JSESSIONID=t;mobile=13800000001\",\"entity\":"
                + "{\"txSDKAppId\":\"1400000000\",\"userSig\":\"sig\",\"name\":\"张伟\"}}"));
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return page;
    }

    /** The URLs the app asks from now on, each added once its answer (or failure) is in. */
    public static List<String> requests() {
        List<String> urls = new CopyOnWriteArrayList<>();
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(chain -> {
            try {
                return chain.proceed(chain.request());
            } finally {
                urls.add(chain.request().url().toString());
            }
        }).build());
        return urls;
    }

    /** Network answers come on okhttp's threads: wait for them (a loaded machine may be slow). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            idle();
        }
    }

    /** Runs what was posted to the main thread, and waits for the network answers to arrive. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
