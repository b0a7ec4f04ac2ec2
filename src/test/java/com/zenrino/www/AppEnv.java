package com.zenrino.www;

import android.os.Looper;

import com.tencent.imsdk.TIMManager;
import com.zenrino.www.constant.ApiConstant;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;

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
