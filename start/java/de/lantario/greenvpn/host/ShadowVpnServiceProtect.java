package de.lantario.greenvpn.host;

import android.net.VpnService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

import java.net.DatagramSocket;

// The host's part under Robolectric: VpnService.protect(DatagramSocket) calls an Android-only libcore method
// that the JVM lacks. On this machine there is no tunnel to keep the socket out of, so it is protected as is.
@Implements(VpnService.class)
public class ShadowVpnServiceProtect extends ShadowVpnService {
    @Implementation
    protected boolean protect(DatagramSocket socket) {
        return true;
    }
}
