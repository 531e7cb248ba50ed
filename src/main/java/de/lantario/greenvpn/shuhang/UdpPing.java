/*
 * Measures round-trip latency to a server. A second thread sends twenty numbered UDP datagrams to
 * port 4000 while the calling thread reads replies on the same VPN-protected socket. Both threads
 * write the shared sendTime, isReceived and debugInfo fields. pingResult returns the summed delay
 * of the packets that came back plus a fixed penalty for each lost one, paired with a text log of
 * sends and receipts.
 */
package de.lantario.greenvpn.shuhang;

import android.net.VpnService;
import android.util.Log;
import android.util.Pair;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UdpPing {
    private final VpnService mService;

    private String TAG = "UdpPing";

    /**
     * These are the receive buffer size, the total listening window in milliseconds and the number
     * of probe packets.
     */
    private final int DATA_LEN = 4096;
    private final int PING_TIME_MILL = 2000;
    private final int PING_NUM = 20;

    byte[] inBuff = new byte[DATA_LEN];
    private DatagramPacket inPacket = new DatagramPacket(inBuff, inBuff.length);
    private DatagramPacket outPacket = null;
    DatagramSocket socket = null;

    private StringBuffer debugInfo = new StringBuffer();
    private int latency = 0;
    private Long[] sendTime = new Long[PING_NUM];
    private boolean[] isReceived = new boolean[PING_NUM];
    DateFormat df = new SimpleDateFormat("dd HH:mm:ss - SSS");

    public UdpPing(VpnService service) {
        mService = service;
    }

    /**
     * Opens a socket and calls protect on it so its traffic bypasses the VPN tunnel. It then
     * starts the sender and reads replies with a 300 ms timeout. The loop ends after 25 receive
     * attempts, timeouts included, or once 2000 ms have passed.
     */
    public Pair<Integer, String> pingResult(final String serverIp) {
        try {
            socket = new DatagramSocket();
            mService.protect(socket);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        send(serverIp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            socket.setSoTimeout(300);
            latency = 0;
            int receiveTimes = 0;
            long startTime = System.currentTimeMillis();

            while (receiveTimes < PING_NUM + 5 && (System.currentTimeMillis() - startTime) <= PING_TIME_MILL) {
                try {
                    socket.receive(inPacket);
                } catch (SocketTimeoutException e) {
                    receiveTimes++;
                    continue;
                }
                // Each reply is read as 8-byte records whose last four bytes hold the packet
                // number, so "pack0003" gives 3. Only the first reply for each number adds to the
                // latency.
                for(int i = 0; i < inPacket.getLength() / 8; i++){
                    int index = Integer.valueOf(new String(inBuff, i * 8 + 4, 4));
                    long currentTime = System.currentTimeMillis();
                    debugInfo.append(String.format(Locale.ENGLISH, "receive pack%04d in %d milliseconds \n", index, currentTime - sendTime[index]));
                    if (!isReceived[index]) {
                        isReceived[index] = true;
                        latency += currentTime-sendTime[index];
                    }
                }
                receiveTimes++;
            }
            Log.i(TAG, "Receive finish");
        } catch (Exception e) {
            debugInfo.append(e.toString());
            e.printStackTrace();
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        // every lost packet adds a large penalty to the latency
        for (int i = 0; i < PING_NUM; i++) {
            // Each packet never received adds 2000 * 500 = 1,000,000, so any total of at least one
            // million means at least one packet was lost.
            if (!isReceived[i]) {
                latency += PING_TIME_MILL * 500;
            }
        }
        return Pair.create(latency, debugInfo.toString());
    }

    /**
     * Sends "pack0000" through "pack0019" 15 ms apart. For each packet it records the send time
     * and clears the received flag just before sending it.
     */
    public void send(String serverIp) {
        try {
            byte[] noData = new byte[0];
            outPacket = new DatagramPacket(noData,noData.length,InetAddress.getByName(serverIp),4000);
            for (int i = 0; i < PING_NUM; i++) {
                String pack = String.format(Locale.ENGLISH, "pack%04d", i);
                byte[] packData = pack.getBytes();
                sendTime[i] = System.currentTimeMillis();
                isReceived[i] = false;
                debugInfo.append(String.format(Locale.ENGLISH, "pack%04d  send at %s\n",
                        i, df.format(new Date(sendTime[i]))));
                outPacket.setData(packData);
                socket.send(outPacket);
                Thread.sleep(15);
            }
            Log.i(TAG, "send finish");
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

}
