package de.lantario.greenvpn.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.bg.VpnService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

// What Android does for the app and Robolectric does not: binding its VPN service, listing
// the app's process, frames and time passing.
public class Host {
    public static VpnService setUp(Application app) {
        // frames come only as the clock moves: the app's endless loading animations would otherwise never let it idle
        ShadowChoreographer.setPaused(true);
        setForeground(app, true);
        VpnService service = Robolectric.buildService(VpnService.class).create().get();
        Intent intent = new Intent(app, VpnService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VpnService.class), service.onBind(intent));
        return service;
    }

    // the app's process as the system lists it: in the foreground, or not
    public static void setForeground(Application app, boolean foreground) {
        RunningAppProcessInfo info = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        info.importance = foreground ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(info));
    }

    public static IShadowsocksService api(VpnService service) {
        return IShadowsocksService.Stub.asInterface(service.onBind(new Intent(service, VpnService.class)));
    }

    public static boolean pingFinished(VpnService service) {
        try {
            return api(service).judgePingFinished();
        } catch (Exception e) {
            return false;
        }
    }

    // runs the main looper, 100 ms of the app's clock at a time, until the condition holds
    public static boolean runUntil(BooleanSupplier condition, long realMillis) {
        long end = System.currentTimeMillis() + realMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
