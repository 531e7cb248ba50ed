/*
 * Tests the connected screen after startMain and connect. It covers stopping with confirmation and
 * the session report, live traffic rates, adding hours with the ad and cooldown, and repairing to
 * another server. It also covers the timer running out, the VPN being revoked, and the banner and
 * resume ad around the menu. Traffic is faked by adding bytes to the service's tunnel counters,
 * and time passes by idling the main looper.
 */
package de.lantario.greenvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import de.lantario.greenvpn.host.Host;
import de.lantario.greenvpn.shuhang.DPMenuActivity;
import de.lantario.greenvpn.shuhang.DPTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class ConnectedScreenTest extends AppTestBase {
    /**
     * Checks the not-connected state from three sides together: the status text, the hidden
     * connected layout and DPTool's status.
     */
    private void assertNotConnected() throws Exception {
        assertEquals("Status : Not Connected", text(R.id.sh_main_layout_not_connected_text_1));
        assertEquals(View.GONE, main.findViewById(R.id.sh_main_layout_connected).getVisibility());
        assertEquals(0, DPTool.NowVpnStatus);
    }

    @Test
    public void stopAsksThenReportsTheSessionThenShowsTheDisconnectAd() throws Exception {
        startMain();
        connect();
        String ip = service.connectedIp;
        service.tunnel.sentBytes.addAndGet(3 * 1024 * 1024);
        service.tunnel.receivedBytes.addAndGet(512 * 1024);
        // 3 MiB sent, which is 3072 KB, is shown as 6144KB/S, just as 1 MiB shows as 2048KB/S in
        // liveTrafficShowsTheRates.
        waitFor(() -> text(R.id.sh_main_text_flow_up).equals("6144KB/S"));
        // Moves the clock past a minute so the session report reads 00:01:xx.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        click(R.id.sh_main_connected_top_layout_stop);
        // Cancel must leave the VPN up; only the second attempt confirms.
        click(R.id.sh_disconnect_pop_cancel);
        assertTrue(api.judgeVpnConnected());
        click(R.id.sh_main_connected_top_layout_stop);
        click(R.id.sh_disconnect_pop_confirm);
        assertFalse(api.judgeVpnConnected());
        assertNotConnected();
        assertEquals(ip, text(R.id.sh_report_text_ip));
        assertTrue(text(R.id.sh_report_text_time).matches("00:01:\\d\\d"));
        // The report totals follow getFormatFlowString: 3072 KB gives 3.00MB and 512 KB stays
        // 512KB.
        assertEquals("3.00MB", text(R.id.sh_report_text_flow_up));
        assertEquals("512KB", text(R.id.sh_report_text_flow_down));
        click(R.id.sh_report_button);
        waitFor(() -> hasRecord("/v5/connect-record", "ad_disconnect"));
        waitFor(() -> hasRecord("/v5/connect-record", "connect_stop"));
    }

    @Test
    public void liveTrafficShowsTheRates() {
        startMain();
        connect();
        // Waits for a zero reading first, so the rate checked next comes from the bytes added
        // below.
        waitFor(() -> text(R.id.sh_main_text_flow_up).equals("0KB/S"));
        service.tunnel.sentBytes.addAndGet(1024 * 1024);
        service.tunnel.receivedBytes.addAndGet(256 * 1024);
        waitFor(() -> text(R.id.sh_main_text_flow_up).equals("2048KB/S"));
        assertEquals("512KB/S", text(R.id.sh_main_text_flow_down));
    }

    @Test
    public void addHourGivesTwoHoursThenTheHourAdAndCoolDown() throws Exception {
        startMain();
        connect();
        waitFor(() -> text(R.id.sh_main_add_hour1_text).equals("Click to add 2 hour"));
        int before = api.getTimeLeft();
        click(R.id.sh_main_layout_add_hour1);
        // One click adds 7200 seconds, matching the "2 hour" label.
        assertEquals(before + 7200, api.getTimeLeft());
        click(R.id.sh_add_hour_layout);
        View loading = main.findViewById(R.id.sh_open_loading_image);
        // After the hour ad, the button counts down with "Please wait...(" before it offers the
        // hours again.
        waitFor(() -> text(R.id.sh_main_add_hour1_text).startsWith("Please wait...("));
        assertStill(loading);
        waitFor(() -> hasRecord("/v5/connect-record", "ad_hour"));
        waitFor(() -> text(R.id.sh_main_add_hour1_text).equals("Click to add 2 hour"));
    }

    @Test
    public void repairReconnectsToTheSecondBestServer() throws Exception {
        startMain();
        connect();
        // Read before repair, because the repaired connection must go to the second-best server,
        // which differs from the current one.
        String second = DPTool.Servers.get(api.getSecondBestPingIndex()).getIp();
        assertNotEquals(second, service.connectedIp);
        click(R.id.sh_main_layout_repair);
        answerPermission(main, Activity.RESULT_OK);
        waitFor(() -> DPTool.NowVpnStatus == 2);
        assertEquals(second, service.connectedIp);
    }

    @Test
    public void timeRunningOutReturnsToNotConnected() throws Exception {
        startMain();
        connect();
        String shown = text(R.id.sh_main_layout_connected_text_time);
        // Two seconds of looper time must change the shown countdown.
        advance(2);
        assertNotEquals(shown, text(R.id.sh_main_layout_connected_text_time));
        // Resets the service timer to 3 seconds, so five seconds later it has run out and the VPN
        // is down.
        api.startVPNTimer(3);
        advance(5);
        assertFalse(api.judgeVpnConnected());
        assertNotConnected();
    }

    @Test
    public void droppedVpnReturnsToNotConnected() throws Exception {
        startMain();
        connect();
        // onRevoke is what Android calls when the VPN is taken away from the app.
        service.onRevoke();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotConnected();
    }

    @Test
    public void bannerWhileConnectedAndResumeAdBackFromTheMenu() throws Exception {
        startMain();
        connect();
        RelativeLayout banner = main.findViewById(R.id.sh_main_layout_banner);
        // While connected, the banner layout holds an AdView as its first child.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        click(R.id.sh_main_layout_menu);
        Intent menuIntent = shadowOf(main).getNextStartedActivity();
        // Stopping main before the menu and restarting it after back is the return that must bring
        // the resume ad.
        controller.pause().stop();
        ActivityController<DPMenuActivity> menu = Robolectric.buildActivity(DPMenuActivity.class, menuIntent).setup();
        menu.get().findViewById(R.id.sh_menu_layout_back).performClick();
        assertTrue(menu.get().isFinishing());
        controller.restart().resume();
        // Needs an ad_open record and a record whose reason is show.
        waitFor(() -> hasRecord("/v5/ad-record", "ad_open") && server.records.stream().anyMatch(r -> r.contains("reason=show")));
        service.onRevoke();
        Host.runUntil(() -> false, 300);
        // Once the VPN drops, the banner is emptied.
        assertEquals(0, banner.getChildCount());
    }
}
