/*
 * The stub API server is started first and its URL put in a system property, so the app's requests
 * reach it. Host.setUp then binds the VPN service before the splash screen is built. The intent
 * the splash screen starts is used to build the main screen.
 */
package de.lantario.greenvpn.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

import com.github.shadowsocks.bg.VpnService;

import de.lantario.greenvpn.R;
import de.lantario.greenvpn.shuhang.DPMainActivity;
import de.lantario.greenvpn.shuhang.DPServerEntity;
import de.lantario.greenvpn.shuhang.DPSplashActivity;
import de.lantario.greenvpn.shuhang.DPTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The start: runs the app in its host, Robolectric, against the stub API server on this machine,
// and prints what the main screen shows. Run through the README's start command.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnServiceProtect.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The port and the need-phone flag come from the system properties api.port and
        // api.needPhone. Port 0 lets the system choose a free port.
        ApiServer server = ApiServer.start(Integer.getInteger("api.port", 0), Boolean.getBoolean("api.needPhone"));
        System.setProperty(DPTool.ApiHostProperty, server.url());
        Application app = RuntimeEnvironment.getApplication();
        VpnService service = Host.setUp(app);

        DPSplashActivity splash = Robolectric.buildActivity(DPSplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // Waits up to 10 s of real time for the splash screen to start its next activity. The
        // array lets the lambda keep that intent.
        Host.runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10000);
        System.out.println("splash opened " + next[0].getComponent().getShortClassName());
        DPMainActivity main = Robolectric.buildActivity(DPMainActivity.class, next[0]).setup().get();
        // Both the list and the service's pinging must be done, so that the printed ping times are
        // the measured ones.
        Host.runUntil(() -> DPTool.Servers.size() > 0 && Host.pingFinished(service), 20000);
        main.findViewById(R.id.sh_main_layout_not_connected_random).performClick();
        // Lets 300 ms pass so the tap's effects reach the screen.
        Host.runUntil(() -> false, 300);

        System.out.println("=== main screen ===");
        System.out.println(((TextView) main.findViewById(R.id.sh_main_layout_not_connected_text_1)).getText());
        System.out.println("[" + ((TextView) main.findViewById(R.id.sh_main_layout_not_connected_text_2)).getText() + "]");
        System.out.println(((TextView) main.findViewById(R.id.sh_main_layout_not_connected_city)).getText());
        System.out.println("=== servers (ping) ===");
        // The loop starts at 1 to skip the random entry at index 0.
        for (int i = 1; i < DPTool.Servers.size(); i++) {
            DPServerEntity s = DPTool.Servers.get(i);
            // A ping time above 5000 is printed as no answer.
            System.out.println(s.getCountry() + " / " + s.getCity() + " (" + s.getIp() + "): "
                    + (s.getPingTime() <= 5000 ? s.getPingTime() + " ms total over 20 packets" : "no answer"));
        }
        server.stop();
    }
}
