/*
 * Manages one binding to VpnService and relays what the service reports. connect binds with
 * BIND_AUTO_CREATE. Once bound, onServiceConnected registers the AIDL callback stub, links to the
 * binder's death if asked, and starts bandwidth reports if a timeout was set earlier. Reports from
 * the service are reposted through a main-looper Handler. disconnect unregisters, unlinks and
 * unbinds, then drops the callback, so runnables still queued do nothing.
 */
package de.lantario.greenvpn.shuhang;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.IShadowsocksServiceCallback;
import com.github.shadowsocks.aidl.TrafficStats;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.bg.VpnService;

// binds the VPN service and hands its state and traffic reports to the callback on the main thread
public class SHShadowsocksConnection implements ServiceConnection, IBinder.DeathRecipient {

    /**
     * Every method is called on the main thread: the reports and binderDied through mainHandler,
     * the binding ones through Android's own ServiceConnection delivery.
     */
    public interface Callback {
        void stateChanged(BaseService.State state, String profileName, String msg);

        void trafficUpdated(long profileId, TrafficStats stats);

        void trafficPersisted(long profileId);

        void onServiceConnected(IShadowsocksService service);

        void onServiceDisconnected();

        void onBinderDied();
    }

    /**
     * When true, the binder is linked to death and onBinderDied can fire; when false, binder stays
     * null.
     */
    private final boolean listenForDeath;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Callback callback;
    private IShadowsocksService service;
    private IBinder binder;
    /**
     * Kept so that a timeout set before the service is bound is applied in onServiceConnected.
     */
    private long bandwidthTimeout = 0L;

    private final IShadowsocksServiceCallback.Stub serviceCallback = new IShadowsocksServiceCallback.Stub() {
        @Override
        public void stateChanged(final int state, final String profileName, final String msg) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The check is made inside the runnable, not before posting, because
                    // disconnect may clear callback between the post and the run.
                    if (callback != null) {
                        // state arrives as an ordinal and is mapped through values(), so it must
                        // follow BaseService.State's declaration order. An out-of-range number
                        // throws on the main thread.
                        callback.stateChanged(BaseService.State.values()[state], profileName, msg);
                    }
                }
            });
        }

        @Override
        public void trafficUpdated(final long profileId, final TrafficStats stats) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.trafficUpdated(profileId, stats);
                    }
                }
            });
        }

        @Override
        public void trafficPersisted(final long profileId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.trafficPersisted(profileId);
                    }
                }
            });
        }
    };

    public SHShadowsocksConnection(boolean listenForDeath) {
        this.listenForDeath = listenForDeath;
    }

    public void connect(Context context, Callback callback) {
        this.callback = callback;
        // The callback is set before binding because onServiceConnected reads it.
        context.bindService(new Intent(context, VpnService.class), this, Context.BIND_AUTO_CREATE);
    }

    // undoes connect: the callback hears no more and the service is unbound
    public void disconnect(Context context) {
        if (service != null) {
            try {
                // Unregistering stops reports before the binding is dropped. A RemoteException
                // here means the service is already gone, and it is ignored.
                service.unregisterCallback(serviceCallback);
            } catch (RemoteException ignored) {
            }
        }
        if (binder != null) {
            binder.unlinkToDeath(this, 0);
            binder = null;
        }
        context.unbindService(this);
        service = null;
        // Clearing callback turns runnables already queued on mainHandler into no-ops.
        callback = null;
    }

    // traffic reports every timeout milliseconds; 0 stops them
    public void setBandwidthTimeout(long timeout) {
        // Stored even while unbound, so the next onServiceConnected picks it up.
        bandwidthTimeout = timeout;
        if (service == null) {
            return;
        }
        try {
            if (timeout > 0) {
                service.startListeningForBandwidth(serviceCallback, timeout);
            } else {
                service.stopListeningForBandwidth(serviceCallback);
            }
        } catch (RemoteException ignored) {
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
        // If linkToDeath or a later call throws RemoteException, the remaining steps are skipped
        // but the callback is still told. In that case service may be null.
        try {
            if (listenForDeath) {
                iBinder.linkToDeath(this, 0);
                binder = iBinder;
            }
            service = IShadowsocksService.Stub.asInterface(iBinder);
            service.registerCallback(serviceCallback);
            if (bandwidthTimeout > 0) {
                service.startListeningForBandwidth(serviceCallback, bandwidthTimeout);
            }
        } catch (RemoteException ignored) {
        }
        if (callback != null) {
            callback.onServiceConnected(service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Called when the service's process ends. The binding itself stays, so Android may call
        // onServiceConnected again after a restart.
        service = null;
        if (callback != null) {
            callback.onServiceDisconnected();
        }
    }

    @Override
    public void binderDied() {
        // binderDied comes on a binder thread, so the callback is reached through mainHandler like
        // the service reports.
        service = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onBinderDied();
                }
            }
        });
    }
}
