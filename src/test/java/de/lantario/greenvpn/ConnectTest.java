/*
 * Tests the connection flow on the main screen against the stub server and the VpnService set up
 * by Host. It covers a normal start, a denied permission, a silent connect when permission is
 * already granted, reopening while time remains, and the phone-number gate the server can switch
 * on. The tests check the visible views, DPTool's status fields, the service's state through its
 * AIDL interface and the records the stub server received.
 */
package de.lantario.greenvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import de.lantario.greenvpn.host.Host;
import de.lantario.greenvpn.shuhang.DPMainActivity;
import de.lantario.greenvpn.shuhang.DPTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

public class ConnectTest extends AppTestBase {
    @Test
    public void startConnectsToTheBestServer() throws Exception {
        startMain();
        connect();
        assertEquals(View.VISIBLE, main.findViewById(R.id.sh_main_layout_connected).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.sh_main_layout_not_connected).getVisibility());
        assertTrue(api.judgeVpnConnected());
        // The connection must go to the server with the best ping, looked up in the same Servers
        // list the app uses.
        assertEquals(DPTool.Servers.get(api.getBestPingIndex()).getIp(), service.connectedIp);
        // The hour from OriginTime shows as 01:00:00 and may already have ticked to 00:59:xx.
        assertTrue(text(R.id.sh_main_layout_connected_text_time).matches("(00:59|01:00):\\d\\d"));
        waitFor(() -> hasRecord("/v5/connect-record", "connect_success"));
        assertTrue(hasRecord("/v5/ad-record", "ad_connect"));
    }

    @Test
    public void deniedPermissionFailsTheConnection() throws Exception {
        startMain();
        click(R.id.sh_main_layout_not_connected_start);
        assertEquals("Status : Connecting", text(R.id.sh_main_layout_not_connected_text_1));
        answerPermission(main, Activity.RESULT_CANCELED);
        // A fixed pause lets the cancelled result reach the UI before the toast and status are
        // read.
        Host.runUntil(() -> false, 100);
        assertEquals("Connect failed", ShadowToast.getTextOfLatestToast());
        assertEquals("Status : Not Connected", text(R.id.sh_main_layout_not_connected_text_1));
        assertEquals(0, DPTool.NowVpnStatus);
        assertFalse(api.judgeVpnConnected() || api.judgeVpnConnecting());
        waitFor(() -> hasRecord("/v5/connect-record", "create_vpn_deny"));
    }

    @Test
    public void silentConnectRunsWhilePermittedAndStopsWhenTheAppLeaves() throws Exception {
        // A null prepare result means permission is already granted, so the app can connect
        // without the user pressing start.
        ShadowVpnService.setPrepareResult(null);
        startMain();
        waitFor(this::isConnected);
        assertEquals("Status : Not Connected", text(R.id.sh_main_layout_not_connected_text_1));
        // Leaving the foreground must end the silent connection.
        Host.setForeground(app, false);
        waitFor(() -> !isConnected());
    }

    @Test
    public void reopeningWithTimeLeftShowsTheConnectedServer() throws Exception {
        startMain();
        connect();
        String ip = service.connectedIp;
        // Destroying the activity and clearing DPTool's status and list stands in for a fresh
        // launch, while the service stays connected.
        controller.pause().stop().destroy();
        DPTool.NowVpnStatus = 0;
        DPTool.Servers.clear();
        main = Robolectric.buildActivity(DPMainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.sh_main_layout_connected).getVisibility() == View.VISIBLE);
        // The relaunched screen must find the server in use in the reloaded list and point
        // NowConnectIndex at it.
        assertEquals(ip, DPTool.Servers.get(DPTool.NowConnectIndex).getIp());
        assertTrue(api.getTimeLeft() > 0);
    }

    @Test
    public void serverAskingForThePhoneGatesTheConnection() {
        server.needPhone = true;
        startMain();
        click(R.id.sh_main_layout_not_connected_start);
        EditText phone = main.findViewById(R.id.sh_input_phone_edittext);
        click(R.id.sh_input_phone_button);
        // Clicking with an empty field only shows this toast.
        assertEquals("Please input phone", ShadowToast.getTextOfLatestToast());
        phone.setText("5550100");
        main.findViewById(R.id.sh_input_phone_button).performClick();
        View loading = main.findViewById(R.id.sh_common_loading_image);
        // The input view is removed once the phone number is accepted.
        waitFor(() -> main.findViewById(R.id.sh_input_phone_edittext) == null);
        assertStill(loading);
        assertTrue(prefs().getBoolean("has_send_phone", false));
        // No permission request yet. Sending the phone number ends the first tap, and a second tap
        // on start is needed to connect.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        click(R.id.sh_main_layout_not_connected_start);
        answerPermission(main, Activity.RESULT_OK);
        waitFor(() -> DPTool.NowVpnStatus == 2);
    }

    /**
     * Any exception from the service call counts as not connected, so waitFor can keep polling
     * while the service changes state.
     */
    private boolean isConnected() {
        try {
            return api.judgeVpnConnected();
        } catch (Exception e) {
            return false;
        }
    }
}
