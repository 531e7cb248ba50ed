// Plain stand-in for the shadowsocks native proxy and its TUN device, which are not rebuilt here.
// It sets up the VPN interface through the Builder and moves no packets; the counters hold the
// bytes the proxy would have relayed, which the service reports as traffic.
package com.github.shadowsocks.bg;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicLong;

public class Tunnel {
    public final AtomicLong sentBytes = new AtomicLong();
    public final AtomicLong receivedBytes = new AtomicLong();
    private ParcelFileDescriptor device;

    public void start(VpnService.Builder builder, String serverIp, int port) throws Exception {
        builder.setSession(serverIp + ":" + port)
                .setMtu(1500)
                .addAddress(InetAddress.getByName("172.19.0.1"), 30)
                .addRoute(InetAddress.getByName("0.0.0.0"), 0);
        device = builder.establish();
    }

    public void stop() {
        try {
            if (device != null) {
                device.close();
            }
        } catch (Exception ignored) {
        }
        device = null;
    }
}
