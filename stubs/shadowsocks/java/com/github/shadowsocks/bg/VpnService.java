// Replacement for the shadowsocks core library's VPN service (no registry serves that library).
// It does what the app relies on: keeps the server list, pings every server with the app's UdpPing,
// counts the time left, and reports state and traffic to the registered callbacks. Only the tunnel
// (native proxy and TUN device) is a plain stand-in: see Tunnel.
package com.github.shadowsocks.bg;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.SystemClock;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.IShadowsocksServiceCallback;
import com.github.shadowsocks.aidl.TrafficStats;

import de.lantario.greenvpn.shuhang.UdpPing;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class VpnService extends android.net.VpnService {
    private static final long CONNECT_DELAY = 500L;
    private static final long STOP_DELAY = 100L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RemoteCallbackList<IShadowsocksServiceCallback> callbacks = new RemoteCallbackList<>();
    private final Map<IBinder, IShadowsocksServiceCallback> bandwidthListeners = new HashMap<>();
    public final Tunnel tunnel = new Tunnel();

    private BaseService.State state = BaseService.State.Idle;
    private long bandwidthTimeout = 0L;
    private long lastSent = 0L, lastReceived = 0L;
    private int timeLeft = 0;
    private long connectedAt = 0L;
    public String connectedIp = "";

    private String serverList = "";
    private int pingRound = 0;
    // index 0 is the app's "Random Region" slot: it gets the best real server's time
    private int[] pingTimes = new int[0];
    private int pingsLeft = 0;

    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            if (state != BaseService.State.Connected) {
                return;
            }
            timeLeft--;
            if (timeLeft <= 0) {
                timeLeft = 0;
                stopTunnel();
            } else {
                handler.postDelayed(this, 1000L);
            }
        }
    };

    private final Runnable reportTraffic = new Runnable() {
        @Override
        public void run() {
            if (bandwidthTimeout <= 0 || bandwidthListeners.isEmpty()) {
                return;
            }
            // Neither Tunnel nor this service ever adds to these counters, so each report gives
            // zero rates and unchanged totals, whereas the real service counts the bytes its proxy
            // relays.
            long sent = tunnel.sentBytes.get(), received = tunnel.receivedBytes.get();
            TrafficStats stats = new TrafficStats((sent - lastSent) * 1000 / bandwidthTimeout,
                    (received - lastReceived) * 1000 / bandwidthTimeout, sent, received);
            lastSent = sent;
            lastReceived = received;
            for (IShadowsocksServiceCallback cb : bandwidthListeners.values()) {
                try {
                    cb.trafficUpdated(0L, stats);
                } catch (Exception ignored) {
                }
            }
            handler.postDelayed(this, bandwidthTimeout);
        }
    };

    private final IShadowsocksService.Stub binder = new IShadowsocksService.Stub() {
        @Override
        public void registerCallback(IShadowsocksServiceCallback cb) {
            callbacks.register(cb);
        }

        @Override
        public void unregisterCallback(IShadowsocksServiceCallback cb) {
            stopListeningForBandwidth(cb);
            callbacks.unregister(cb);
        }

        @Override
        public void startListeningForBandwidth(IShadowsocksServiceCallback cb, long timeout) {
            handler.post(() -> {
                bandwidthListeners.put(cb.asBinder(), cb);
                bandwidthTimeout = timeout;
                handler.removeCallbacks(reportTraffic);
                handler.postDelayed(reportTraffic, timeout);
            });
        }

        @Override
        public void stopListeningForBandwidth(IShadowsocksServiceCallback cb) {
            handler.post(() -> bandwidthListeners.remove(cb.asBinder()));
        }

        @Override
        public boolean judgeVpnConnected() {
            return state == BaseService.State.Connected;
        }

        @Override
        public boolean judgeVpnConnecting() {
            return state == BaseService.State.Connecting;
        }

        @Override
        public void startVpn(int id, String ip, String password, String method, int port) {
            // The id, password and method are ignored and the tunnel only gets the ip and port,
            // whereas the real service starts its shadowsocks proxy with that password and cipher
            // method.
            handler.post(() -> startTunnel(ip, port));
        }

        @Override
        public void stopVpn() {
            handler.post(() -> stopTunnel());
        }

        @Override
        public void saveServer(String list) {
            startPing(list);
        }

        @Override
        public String getServerList() {
            return serverList;
        }

        @Override
        public boolean judgePingFinished() {
            synchronized (VpnService.this) {
                return pingTimes.length > 0 && pingsLeft == 0;
            }
        }

        @Override
        public int getBestPingIndex() {
            return rankedIndex(0);
        }

        @Override
        public int getSecondBestPingIndex() {
            return rankedIndex(1);
        }

        @Override
        public int getPingTime(int index) {
            synchronized (VpnService.this) {
                return pingTimes[index];
            }
        }

        @Override
        public int getTimeLeft() {
            return timeLeft;
        }

        @Override
        public void startVPNTimer(int seconds) {
            timeLeft = seconds;
            handler.removeCallbacks(countDown);
            handler.postDelayed(countDown, 1000L);
        }

        @Override
        public void addTimeLeft(int seconds) {
            timeLeft += seconds;
        }

        @Override
        public int getTotalTime() {
            if (state != BaseService.State.Connected) {
                return 0;
            }
            return (int) ((SystemClock.elapsedRealtime() - connectedAt) / 1000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return binder;
    }

    @Override
    public void onRevoke() {
        stopTunnel();
    }

    @Override
    public void onDestroy() {
        stopTunnel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void startTunnel(String ip, int port) {
        if (state == BaseService.State.Connecting || state == BaseService.State.Connected) {
            return;
        }
        setState(BaseService.State.Connecting);
        // A failed start only goes back to Stopped, and stateChanged gets no message for it.
        try {
            tunnel.start(new Builder(), ip, port);
        } catch (Exception e) {
            tunnel.stop();
            setState(BaseService.State.Stopped);
            return;
        }
        connectedIp = ip;
        // Connected follows a fixed CONNECT_DELAY of 500 ms once the interface is established,
        // with no check that the server answers, unlike the real service, which reports Connected
        // only after its proxy process is running.
        handler.postDelayed(() -> {
            if (state == BaseService.State.Connecting) {
                connectedAt = SystemClock.elapsedRealtime();
                lastSent = tunnel.sentBytes.get();
                lastReceived = tunnel.receivedBytes.get();
                getSystemService(NotificationManager.class).notify(1, Core.INSTANCE.notification(this, ip));
                // started while connected, so the VPN outlives the app's binding
                startService(new Intent(this, VpnService.class));
                setState(BaseService.State.Connected);
            }
        }, CONNECT_DELAY);
    }

    private void stopTunnel() {
        if (state != BaseService.State.Connecting && state != BaseService.State.Connected) {
            return;
        }
        setState(BaseService.State.Stopping);
        handler.removeCallbacks(countDown);
        timeLeft = 0;
        tunnel.stop();
        connectedIp = "";
        getSystemService(NotificationManager.class).cancel(1);
        stopSelf();
        handler.postDelayed(() -> setState(BaseService.State.Stopped), STOP_DELAY);
    }

    private void setState(BaseService.State newState) {
        state = newState;
        int n = callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                callbacks.getBroadcastItem(i).stateChanged(newState.ordinal(), connectedIp, null);
            } catch (Exception ignored) {
            }
        }
        callbacks.finishBroadcast();
    }

    // the servers get the app's indices: 1..n in the list's order, 0 for its "Random Region" slot
    private void startPing(String list) {
        String[] ips;
        try {
            JSONArray servers = new JSONObject(list).getJSONArray("servers");
            ips = new String[servers.length() + 1];
            for (int i = 0; i < servers.length(); i++) {
                ips[i + 1] = servers.getJSONObject(i).getString("ip");
            }
        } catch (Exception e) {
            return;
        }
        final int round;
        synchronized (this) {
            if (list.equals(serverList) && pingTimes.length > 0) {
                return;
            }
            serverList = list;
            round = ++pingRound;
            pingTimes = new int[ips.length];
            Arrays.fill(pingTimes, Integer.MAX_VALUE);
            pingsLeft = ips.length - 1;
        }
        for (int i = 1; i < ips.length; i++) {
            final int index = i;
            final String ip = ips[i];
            new Thread(() -> {
                int time = new UdpPing(this).pingResult(ip).first;
                synchronized (VpnService.this) {
                    if (round != pingRound) {
                        return;
                    }
                    pingTimes[index] = time;
                    if (--pingsLeft == 0) {
                        pingTimes[0] = pingTimes[rankedIndex(0)];
                    }
                }
            }).start();
        }
    }

    // the real server at the given place when ranked by ping time, best first
    private synchronized int rankedIndex(int place) {
        Integer[] order = new Integer[Math.max(pingTimes.length - 1, 0)];
        for (int i = 0; i < order.length; i++) {
            order[i] = i + 1;
        }
        if (order.length == 0) {
            return 0;
        }
        Arrays.sort(order, (a, b) -> Integer.compare(pingTimes[a], pingTimes[b]));
        return order[Math.min(place, order.length - 1)];
    }
}
