// The start: plays the host's part. It runs the backend stand-in with its sample data, lets
// Robolectric create the app, opens the launcher (the H5 page stand-in) and, as the page does,
// logs in through PGPlugin.muiCallApp; then it prints what each screen shows and saves PNGs
// under target/screens/. Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
//   -Dmaven.test.redirectTestOutputToFile=false
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.dao.OrgDaoHelper;
import com.zenrino.www.activity.MainActivity;
import com.zenrino.www.h5plugin.PGPlugin;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import io.dcloud.PandoraEntryActivity;
import stubs.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer(new File("stubs/backend-data.json"));
        backend.start(URI.create(System.getProperty("bnc.baseurl")).getPort());

        PandoraEntryActivity page = Robolectric.buildActivity(PandoraEntryActivity.class).setup().get();
        String login = "{\"action\":\"changeLoginStatus\",\"subAction\":\"login\","
                + "\"id\":\"JSESSIONID=start;mobile=13800000001\","
                + "\"entity\":{\"txSDKAppId\":\"1400000000\",\"userSig\":\"start-sig\",\"name\":\"张伟\"}}";
        new PGPlugin().muiCallApp(page.getWebview(), new JSONArray().put(login));
        idle();
        show("page", page);
        System.out.println("contacts stored: " + OrgDaoHelper.queryAllPersons().size() + " people");

        Intent next = shadowOf(page.getApplication()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        show("main", main);
        backend.stop();
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ") ==\n" + text);
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
