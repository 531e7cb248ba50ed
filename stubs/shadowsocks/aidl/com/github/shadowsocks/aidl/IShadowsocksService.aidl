// Replacement for the shadowsocks core library's service interface (no registry serves that library):
// the calls the app makes on the VPN service.
package com.github.shadowsocks.aidl;

import com.github.shadowsocks.aidl.IShadowsocksServiceCallback;

interface IShadowsocksService {
    oneway void registerCallback(in IShadowsocksServiceCallback cb);
    oneway void startListeningForBandwidth(in IShadowsocksServiceCallback cb, long timeout);
    oneway void stopListeningForBandwidth(in IShadowsocksServiceCallback cb);
    oneway void unregisterCallback(in IShadowsocksServiceCallback cb);

    boolean judgeVpnConnected();
    boolean judgeVpnConnecting();
    void startVpn(int id, String ip, String password, String method, int port);
    void stopVpn();

    void saveServer(String serverList);
    String getServerList();
    boolean judgePingFinished();
    int getBestPingIndex();
    int getSecondBestPingIndex();
    int getPingTime(int index);

    int getTimeLeft();
    void startVPNTimer(int seconds);
    void addTimeLeft(int seconds);
    int getTotalTime();
}
