/*
 * Base for the app tests. Before each test it points DPTool at a stub API server on loopback,
 * resets the DPTool statics that tests change, and sets up the VPN service through Host. The
 * helpers drive the main looper or wait on conditions, read the app's preferences and the server's
 * records, and run the usual main-screen steps. startMain must run before text, click or connect,
 * because they use main.
 */
package de.lantario.greenvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import apiserver.ApiServer;

import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.bg.VpnService;

import de.lantario.greenvpn.host.Host;
import de.lantario.greenvpn.host.ShadowVpnServiceProtect;
import de.lantario.greenvpn.shuhang.DPMainActivity;
import de.lantario.greenvpn.shuhang.DPTool;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

// The app as it joins itself, with its VPN service bound and the stub API server on loopback.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnServiceProtect.class)
public abstract class AppTestBase {
    /**
     * Static, so the server started for the first test is reused by later ones; only needPhone and
     * records are reset per test.
     */
    protected static ApiServer server;
    protected Application app;
    protected VpnService service;
    protected IShadowsocksService api;
    protected ActivityController<DPMainActivity> controller;
    protected DPMainActivity main;

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            server = ApiServer.start(0, false);
        }
        server.needPhone = false;
        server.records.clear();
        System.setProperty(DPTool.ApiHostProperty, server.url());
        // Statics outlive a test, so the ones tests change are reset before Host.setUp builds the
        // service.
        DPTool.Servers = new ArrayList<>();
        DPTool.NowVpnStatus = 0;
        DPTool.NowConnectIndex = 0;
        DPTool.EnterSetting = false;
        DPTool.ExitFromAdClick = false;
        DPTool.HasSetPingTime = false;
        app = RuntimeEnvironment.getApplication();
        service = Host.setUp(app);
        api = Host.api(service);
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Fails the test unless the condition turns true within Host.runUntil's limit of 20000.
        assertTrue(Host.runUntil(condition, 20000));
    }

    // the app's clock moves on by the given seconds, a tenth of a second at a time
    protected static void advance(int seconds) {
        // Ten 100 ms steps per second, so advance(2) runs twenty idles and timers due in that span
        // fire in order.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    // a hidden loading image turns no more
    protected static void assertStill(View image) {
        float rotation = image.getRotation();
        // A rotation that stays the same over 300 ms of looper time shows the animation has
        // stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(rotation, image.getRotation(), 0f);
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences(DPTool.SharedName, Context.MODE_PRIVATE);
    }

    protected boolean hasRecord(String path, String event) {
        synchronized (server.records) {
            // A record matches when it starts with path and contains event=<event> followed by a
            // comma or closing brace, so event=connect does not match connect_success.
            return server.records.stream().anyMatch(r -> r.startsWith(path) && r.matches(".*\\bevent=" + event + "[,}].*"));
        }
    }

    // the main screen with the server list loaded and pinged
    protected void startMain() {
        controller = Robolectric.buildActivity(DPMainActivity.class).setup();
        main = controller.get();
        // Waits for both the server list and Host's ping run, so tests see settled best-ping
        // indexes.
        waitFor(() -> DPTool.Servers.size() > 0 && Host.pingFinished(service));
    }

    protected String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    protected void click(int id) {
        main.findViewById(id).performClick();
        // Runs for 50 with a condition that is never true, only to let work queued by the click
        // proceed.
        Host.runUntil(() -> false, 50);
    }

    // answers the VPN permission request as the user would
    protected void answerPermission(Activity activity, int result) {
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        // Waits for the app's startActivityForResult, then returns the given result as if the
        // permission dialog had answered.
        waitFor(() -> (asked[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        shadowOf(activity).receiveResult(asked[0].intent, result, null);
    }

    protected void connect() {
        click(R.id.sh_main_layout_not_connected_start);
        answerPermission(main, Activity.RESULT_OK);
        // Status 2 means connected.
        waitFor(() -> DPTool.NowVpnStatus == 2);
    }
}
