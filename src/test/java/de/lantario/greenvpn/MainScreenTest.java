/*
 * Drives the main activity against the stub API server. It checks the loaded list and its ping
 * ranking by the VPN service, the closing of a ping's UDP socket, recovery after a failed load,
 * and the records the app sends. The fixtures startMain, api, server, service and waitFor come
 * from AppTestBase.
 */
package de.lantario.greenvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;

import de.lantario.greenvpn.host.Host;
import de.lantario.greenvpn.shuhang.DPMainActivity;
import de.lantario.greenvpn.shuhang.DPTool;
import de.lantario.greenvpn.shuhang.UdpPing;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.DatagramSocket;

public class MainScreenTest extends AppTestBase {
    /**
     * The search starts at 1, skipping the random entry at index 0, which copies a listed server's
     * city. It returns -1 when no server matches.
     */
    private int indexOf(String city) {
        for (int i = 1; i < DPTool.Servers.size(); i++) {
            if (DPTool.Servers.get(i).getCity().equals(city)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void loadsTheListAndTheServiceRanksItByPing() throws Exception {
        startMain();
        assertEquals("Status : Not Connected", text(R.id.sh_main_layout_not_connected_text_1));
        assertEquals("START", text(R.id.sh_main_layout_not_connected_text_2));
        // Six servers from the stub server, plus the random entry.
        assertEquals(7, DPTool.Servers.size());
        int silent = indexOf("Frankfurt");
        int best = api.getBestPingIndex();
        int second = api.getSecondBestPingIndex();
        // The stub server starts no UDP echo for Frankfurt's address, so its ping time is above
        // 5000.
        assertTrue(api.getPingTime(silent) > 5000);
        assertTrue(api.getPingTime(best) <= api.getPingTime(second));
        assertTrue(api.getPingTime(second) <= 5000);
        assertNotEquals(best, second);
        // The best entry must be a listed server, not the random entry.
        assertNotEquals(0, best);
    }

    @Test
    public void aPingClosesItsSocket() throws Exception {
        UdpPing ping = new UdpPing(service);
        // Loopback gets an echo, so the ping is answered; reflection then reads the private
        // socket.
        assertTrue(ping.pingResult("127.0.0.1").first <= 5000);
        Field socket = UdpPing.class.getDeclaredField("socket");
        socket.setAccessible(true);
        assertTrue(((DatagramSocket) socket.get(ping)).isClosed());
    }

    @Test
    public void failedLoadsSayLoadFailedAndTryAgain() {
        prefs().edit().putString("user_id", "ghost").commit();
        server.stop();
        Robolectric.buildActivity(DPMainActivity.class).setup();
        waitFor(() -> "Load failed".equals(ShadowToast.getTextOfLatestToast()));
        try {
            // back up, but the user is unknown to it: error_code 1
            server = ApiServer.start(0, false);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The new server listens on a fresh port (port 0), so the app must be pointed at its URL.
        System.setProperty(DPTool.ApiHostProperty, server.url());
        Host.runUntil(() -> false, 500);
        // The new server does not know "ghost", so after half a second the list is still empty.
        // Once the user is added, a later load fills it.
        assertEquals(0, DPTool.Servers.size());
        server.users.add("ghost");
        waitFor(() -> DPTool.Servers.size() > 0);
    }

    @Test
    public void recordsReachTheApiServer() {
        startMain();
        String user = DPTool.getUserId(app);
        waitFor(() -> hasRecord("/v5/connect-record", "server_load_complete"));
        assertTrue(server.records.stream().anyMatch(r -> r.contains("user_id=" + user)));
    }
}
