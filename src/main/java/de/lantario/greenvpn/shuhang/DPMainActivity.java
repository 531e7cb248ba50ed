/*
 * Runs the main VPN screen. It binds to a Shadowsocks service, loads the server list, runs a timed
 * connect sequence with a progress counter, and switches between the not-connected, connecting and
 * connected views. State is split between DPTool statics (NowVpnStatus 0 idle, 1 connecting, 2
 * connected; NowConnectIndex; Servers) and this activity's flags, and many steps are messages
 * posted to the handler inherited from DPHandlerActivity, with the overridden hooks below carrying
 * the sequence on. A manual connect runs from clickStartConnectVpn through updateConnectProgress
 * ticks, startConnectVpn and startConnectVpnWithPermitted to connectVpnSuccess or
 * connectVpnFailed. A separate silent connect starts the VPN on the best-pinged server while the
 * app is in the foreground and already has VPN permission.
 */
package de.lantario.greenvpn.shuhang;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.TrafficStats;
import com.github.shadowsocks.bg.BaseService;
import com.kochava.base.Tracker;
import com.umeng.analytics.MobclickAgent;

import de.lantario.greenvpn.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import per.goweii.anylayer.AnimatorHelper;
import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.Layer;

public class DPMainActivity extends DPHandlerActivity
        implements View.OnClickListener, SHShadowsocksConnection.Callback {
    /**
     * Views and helpers are public so DPUIHelper, DPAdHelper and DPTool can reach them; they stay
     * null when onCreate takes the isZh branch.
     */
    public RelativeLayout mainLayout;
    /**
     * Binding to the VPN service; onServiceConnected fills mService through it, and its bandwidth
     * timeout controls the traffic callbacks.
     */
    private SHShadowsocksConnection connection;
    public TextView textViewTime;
    public DPUIHelper uiHelper;
    public DPAdHelper adHelper;
    public RelativeLayout bannerLayout;
    private RelativeLayout notConnectedStartLayout, notConnectedRandomLayout,
            layoutFlowUp, layoutFlowDown, layoutHour1, layoutRepair;
    public NestedScrollView notConnectedLayout, connectedLayout;
    private TextView textViewNotConnectedText1, textViewNotConnectedText2,
            notConnectedTextCity, textViewFlowUp, textViewFlowDown;
    public ImageView serverLoadingImageView;
    private ImageView notConnectedCenterImageView, notConnectedImageViewMap,
            connectedImageMap, imageViewMapTop;
    private Button connectLayoutStop;
    private ObjectAnimator centerAnimator;
    /**
     * Service interface received in onServiceConnected and cleared in onServiceDisconnected, so
     * every use is null-checked or wrapped in a try.
     */
    private IShadowsocksService mService;
    /**
     * Raw JSON of the last server list whose error_code was 0; an empty value means the list has
     * not loaded yet, which onServiceConnected checks before pinging.
     */
    private String serverListString = "";
    /**
     * Millisecond timestamps from Date.getTime; connectStartTime stays 0 until the VPN start is
     * requested, and updateConnectProgress uses that to tell its two phases apart.
     */
    private long totalFlowUp = 0L, totalFlowDown = 0L, connectStartTime = 0L, connectEndTime = 0L;
    /**
     * Per-attempt flags, reset in clickStartConnectVpn. connectStart and connectStartTime make the
     * consent request and the VPN start run once per attempt. silentConnectSymbol and
     * connectFromSilent follow the silent connect while it waits for a connection and after it is
     * up. isActive turns false when the app leaves the foreground.
     */
    private boolean canConnect = false, connectStart = false, vpnStartTimeFinished,
            hasSetBandwidth = false, hasConnectedSuccess = false,
            hasShowConnectedView = false, silentConnectSymbol = false,
    connectFromSilent = false, isActive = true, firstSilentConnect = false;
    /**
     * Progress added on each tick of the ad-loaded ramp, worked out in updateConnectProgress.
     */
    private int firstConnectAdLoadTimerTickValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isZh holds, only the stop screen is shown: no service binding, no helpers, no
        // views.
        if (DPUIHelper.isZh(this)) {
            DPUIHelper.showZhStop(this);
        } else {
            // Binding starts first so the service can be ready by the time the server list comes
            // back.
            startVpnService();
            uiHelper = new DPUIHelper(this);
            // adHelper must exist before showMainView, which stores a view in
            // adHelper.textViewHour1.
            adHelper = new DPAdHelper(this);
            showMainView();
            getServerList(true);
            // A null result from prepare means VPN permission is already granted, so the first
            // silent connect can later load the connect ad first.
            if (VpnService.prepare(this) == null) {
                firstSilentConnect = true;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // connection is null only on the isZh path. While the screen is visible, a 500 ms
        // bandwidth timeout drives trafficUpdated; onStop sets it back to 0.
        if (connection != null) {
            hasSetBandwidth = true;
            connection.setBandwidthTimeout(500L);
        }
    }

    @Override
    protected void onStop() {
        if (connection != null) {
            connection.setBandwidthTimeout(0L);
        }
        super.onStop();
        // isActive drops only when the whole app is in the background, not when another activity
        // of this app covers this one; onResume then treats the next resume as a return from the
        // background.
        if (!isAppOnForeground()) {
            isActive = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the VPN consent intent started in startConnectVpn.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // Consent was given, so the VPN start that startConnectVpn deferred runs now.
                startConnectVpnWithPermitted();
                DPTool.uploadConnectRecord(this, "create_vpn_agree", 0, 0,
                        "", 0, 0, 0);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A refusal ends the attempt through the failure path with reason "user_deny",
                // which connectVpnFailed reports.
                Message message = new Message();
                message.what = Handler_Type_Connect_Vpn_Failed;
                message.obj = "user_deny";
                handler.sendMessage(message);
                DPTool.uploadConnectRecord(this, "create_vpn_deny", 0, 0,
                        "", 0, 0, 0);
            }
        }
    }

    private void startVpnService() {
        // The true argument is passed to SHShadowsocksConnection as given; this activity receives
        // its callbacks through connect(this, this).
        connection = new SHShadowsocksConnection(true);
        connection.connect(this, this);
    }

    /**
     * Inflates the layout, caches the views the state methods toggle, and wires the clickable ones
     * to onClick.
     */
    private void showMainView() {
        setContentView(R.layout.sh_main);
        mainLayout = findViewById(R.id.sh_main_layout);
        bannerLayout = findViewById(R.id.sh_main_layout_banner);
        notConnectedLayout = findViewById(R.id.sh_main_layout_not_connected);
        textViewNotConnectedText1 = findViewById(R.id.sh_main_layout_not_connected_text_1);
        textViewNotConnectedText2 = findViewById(R.id.sh_main_layout_not_connected_text_2);
        notConnectedStartLayout = findViewById(R.id.sh_main_layout_not_connected_start);
        notConnectedStartLayout.setOnClickListener(this);
        notConnectedCenterImageView = findViewById(R.id.sh_main_layout_not_connected_image_center);
        notConnectedRandomLayout = findViewById(R.id.sh_main_layout_not_connected_random);
        notConnectedRandomLayout.setOnClickListener(this);
        notConnectedImageViewMap = findViewById(R.id.sh_main_layout_not_connected_map);
        notConnectedTextCity = findViewById(R.id.sh_main_layout_not_connected_city);
        connectedLayout = findViewById(R.id.sh_main_layout_connected);
        connectLayoutStop = findViewById(R.id.sh_main_connected_top_layout_stop);
        connectLayoutStop.setOnClickListener(this);
        textViewTime = findViewById(R.id.sh_main_layout_connected_text_time);
        // DPTool keeps a static reference to the timer text so DPUIHelper.showTimeString can
        // update it.
        DPTool.nowTextViewTime = textViewTime;
        connectedImageMap = findViewById(R.id.sh_main_connected_top_layout_image);
        imageViewMapTop = findViewById(R.id.sh_main_connect_country_map_top);
        imageViewMapTop.setOnClickListener(this);
        adHelper.textViewHour1 = findViewById(R.id.sh_main_add_hour1_text);
        layoutFlowUp = findViewById(R.id.sh_main_layout_flow_up);
        layoutFlowDown = findViewById(R.id.sh_main_layout_flow_down);
        textViewFlowUp = findViewById(R.id.sh_main_text_flow_up);
        textViewFlowDown = findViewById(R.id.sh_main_text_flow_down);
        serverLoadingImageView = findViewById(R.id.sh_main_server_loading_image);
        RelativeLayout layoutMenu = findViewById(R.id.sh_main_layout_menu);
        layoutMenu.setOnClickListener(this);
        layoutHour1 = findViewById(R.id.sh_main_layout_add_hour1);
        layoutHour1.setOnClickListener(this);
        layoutRepair = findViewById(R.id.sh_main_layout_repair);
        layoutRepair.setOnClickListener(this);
    }

    /**
     * Loads the server list unless a session is already connected (status 2). A missing user id
     * means an account is created first; otherwise the base class loads the list, and the result
     * comes back through loadServerSuccess or loadServerFailed.
     */
    private void getServerList(boolean needLoading) {
        if (DPTool.NowVpnStatus == 2) {
            return;
        }
        if (needLoading) {
            showOpenAnimation();
        }
        if (DPTool.getUserId(this).length() == 0) {
            createUser();
        } else {
            startLoadServerList();
        }
    }

    /**
     * Spins the loading image, one turn per second, with a repeat count high enough to run for the
     * whole load; loadServerSuccess and changeServerFinished hide the view again.
     */
    private void showOpenAnimation() {
        serverLoadingImageView.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(serverLoadingImageView, "rotation", 0f, 360f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        animator.setRepeatCount(100000000);
        animator.start();
    }

    /**
     * A failed account creation is handled as a failed list load, so the same retry runs.
     */
    @Override
    protected void createUserFailed() {
        super.createUserFailed();
        loadServerFailed();
    }

    @Override
    protected void loadServerSuccess(String serverListStr) {
        super.loadServerSuccess(serverListStr);
        DPTool.uploadConnectRecord(this, "server_load_complete", 0, 0,
                "", 0, 0, 0);
        serverLoadingImageView.setVisibility(View.GONE);
        serverLoadingImageView.clearAnimation();
        // A session connected while the list was loading, so the connected view is kept rather
        // than replaced by the not-connected one.
        if (DPTool.NowVpnStatus == 2) {
            return;
        }
        try {
            JSONObject object = new JSONObject(serverListStr);
            int code = object.getInt("error_code");
            if (code == 0) {
                serverListString = serverListStr;
                DPTool.dealServerString(serverListStr, this);
                // Index 0 is the random-region slot, so the idle view opens on "Random Region".
                showNotConnected(0);
                // Pinging needs both the list and the service; whichever of this method and
                // onServiceConnected comes second starts it.
                pingAll();
            } else {
                handler.sendEmptyMessage(Handler_Type_Load_Server_Failed);
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(Handler_Type_Load_Server_Failed);
        }
    }

    @Override
    protected void loadServerFailed() {
        // Shows a toast and calls getServerList again at once without the spinner, so loading
        // repeats until it succeeds or a session is connected.
        super.loadServerFailed();
        Toast.makeText(this, "Load failed",
                Toast.LENGTH_SHORT).show();
        getServerList(false);
    }

    @Override
    protected void loadServerTimeOut() {
        // On a list-load timeout, a VPN that is up through the service is stopped with the
        // silent-connect stop, which leaves the UI state as it is.
        try {
            if (mService != null) {
                if (mService.judgeVpnConnected()) {
                    stopSilentConnect();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Gives the service the raw server list to save (onServiceConnected later reads it back
     * through getServerList), then tries a silent connect. Does nothing until the service is
     * bound.
     */
    private void pingAll() {
        try {
            if (mService != null) {
                mService.saveServer(serverListString);
                silentConnect();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Schedules the silent-connect loop only when idle, when the service is neither connecting nor
     * connected, and when prepare returns null, so the silent path never opens the consent dialog.
     */
    private void silentConnect() {
        try {
            if (DPTool.NowVpnStatus == 0 && !mService.judgeVpnConnected()
                    && !mService.judgeVpnConnecting()) {
                if (VpnService.prepare(this) == null) {
                    handler.sendEmptyMessageDelayed(Handler_Type_First_Silent_Connect, 100L);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void pingServerTickResult(Message msg) {
        super.pingServerTickResult(msg);
    }

    /**
     * Starts a manual connect to Servers[index], where index 0 means the best-pinged server.
     * Analytics events are sent before any guard, so a click rejected while connecting is still
     * counted.
     */
    private void clickStartConnectVpn(int index) {
        MobclickAgent.onEvent(this, "start_connect");
        Tracker.sendEvent(new Tracker.Event(18));
        DPTool.uploadConnectRecord(this, "connect_start", 0, 0,
                "", 0, 0, 0);
        if (DPTool.NowVpnStatus == 1) {
            Toast.makeText(this, "Connecting, please wait",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences sp = getSharedPreferences(DPTool.SharedName, Context.MODE_PRIVATE);
        // When the stored settings require a phone number and none has been sent, the phone dialog
        // replaces the connect; the user has to click again afterwards.
        if (sp.getInt("need_phone", 0) == 1) {
            if (!sp.getBoolean("has_send_phone", false)) {
                uiHelper.showInputPhone();
                return;
            }
        }
        // Clears every flag of the previous attempt; connectStartTime 0 puts updateConnectProgress
        // into its waiting phase.
        silentConnectSymbol = false;
        connectFromSilent = false;
        hasConnectedSuccess = false;
        hasShowConnectedView = false;
        connectStart = false;
        canConnect = false;
        vpnStartTimeFinished = false;
        connectStartTime = 0;
        DPTool.NowVpnStatus = 1;
        DPTool.NowConnectProgress = 0;
        DPTool.NowConnectIndex = index;
        // Starts the 100 ms progress loop. After 10.2 s, connectSuccessTimerFinished allows
        // success without waiting for the connect ad.
        handler.sendEmptyMessageDelayed(Handler_Type_Connect_Progress, 100);
        handler.sendEmptyMessageDelayed(Handler_Type_Connect_Success_Timer, 10200);
        try {
            // Stores the best-pinged server's id and ip when pinging is done, so a later silent
            // connect can reuse them.
            if (mService.judgePingFinished()) {
                sp.edit().putInt("best_id", DPTool.Servers.get(mService.getBestPingIndex()).getId()).commit();
                sp.edit().putString("best_ip", DPTool.Servers.get(mService.getBestPingIndex()).getIp()).commit();
            }
        } catch (Exception e) {

        }
        // For the random slot with pings finished, the connect goes straight to the best server.
        // If pings are still running it waits: updateConnectProgress copies the best server into
        // slot 0 once they finish, then connects.
        if (index == 0) {
            showConnecting();
            try {
                if (mService.judgePingFinished()) {
                    DPTool.NowConnectIndex = mService.getBestPingIndex();
                    sp.edit().putInt("best_id", DPTool.Servers.get(mService.getBestPingIndex()).getId()).commit();
                    sp.edit().putString("best_ip", DPTool.Servers.get(mService.getBestPingIndex()).getIp()).commit();
                    judgeAndConnect();
                }
            } catch (Exception e) {

            }
        } else {
            showConnecting();
            judgeAndConnect();
        }
    }

    /**
     * canConnect is set as well as posting the start message; a repeated start request is dropped
     * by the connectStart guard in startConnectVpn.
     */
    private void judgeAndConnect() {
        canConnect = true;
        handler.sendEmptyMessage(Handler_Type_Start_Connect_Vpn);
    }

    /**
     * The stop button only opens a confirmation dialog; DPUIHelper is expected to call
     * dealStopConnect.
     */
    private void clickStopConnectVpn(int index) {
        uiHelper.showStopConnect();
    }

    /**
     * Ends the current session when NowConnectIndex is within Servers. The service's total time is
     * read before stopVpn, sent 5 s later through sendStopConnectEvent, and also passed to the
     * report dialog with the traffic totals in KB.
     */
    public void dealStopConnect(boolean needReport) {
        if (DPTool.NowConnectIndex != -1) {
            if (DPTool.NowConnectIndex < DPTool.Servers.size()) {
                String ip = DPTool.Servers.get(DPTool.NowConnectIndex).getIp();
                int connectTime = 0;
                try {
                    connectTime = mService.getTotalTime();
                } catch (Exception e) {
                }
                Message message = new Message();
                message.what = Handler_Type_Upload_Stop_Connect;
                message.arg1 = connectTime;
                handler.sendMessageDelayed(message, 5000);
                stopConnect(false);
                if (needReport) {
                    uiHelper.showReport(ip, connectTime, totalFlowUp, totalFlowDown);
                }
            }
        }
    }

    public void showStopConnectAd() {
        adHelper.judgeAndShowStopConnectAd();
    }

    /**
     * NowVpnStatus is set to 0 before stopVpn, so state callbacks raised by the stop fall through
     * the status-2 check in stateChanged. The view is reset, then NowConnectIndex goes back to the
     * random slot.
     */
    private void stopConnect(boolean searchLonger) {
        try {
            connectFromSilent = false;
            DPTool.NowVpnStatus = 0;
            try {
                if (mService != null) {
                    mService.stopVpn();
                }
            } catch (Exception e) {
            }
            showNotConnected(DPTool.NowConnectIndex);
            DPTool.NowConnectIndex = 0;
        } catch (Exception e) {
        }
    }

    /**
     * Stops the service's VPN without touching NowVpnStatus or the views, since a silent
     * connection never showed the connected view.
     */
    private void stopSilentConnect() {
        try {
            connectFromSilent = false;
            if (mService != null) {
                mService.stopVpn();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void sendStopConnectEvent(int connectTime) {
        DPTool.uploadConnectRecord(this, "connect_stop", 0, 0,
                "", connectTime, totalFlowUp + totalFlowDown);
        MobclickAgent.onEvent(this, "stop_connect");
    }

    /**
     * Cancels the connecting spinner and shows the idle view. In the span, "Status :" covers
     * indexes 0 to 8 and is white; "Not Connected" covers 9 to 22 and is pink, and the space at
     * index 8 has no span. The index argument is not read; the idle view always shows the random
     * slot.
     */
    private void showNotConnected(int index) {
        if (centerAnimator != null) {
            centerAnimator.cancel();
            centerAnimator = null;
        }
        SpannableString spannableString = new SpannableString(
                "Status : Not Connected");
        spannableString.setSpan(new ForegroundColorSpan(
                        Color.parseColor("#FFFFFF")), 0, "Status :".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(
                        Color.parseColor("#F36082")), 9, "Status : Not Connected".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewNotConnectedText1.setText(spannableString);
        textViewNotConnectedText2.setText("START");
        adHelper.stopGoogleBanner();
        connectedLayout.setVisibility(View.GONE);
        notConnectedLayout.setVisibility(View.VISIBLE);
        layoutHour1.setVisibility(View.GONE);
        layoutRepair.setVisibility(View.GONE);
        layoutFlowUp.setVisibility(View.GONE);
        layoutFlowDown.setVisibility(View.GONE);
        notConnectedImageViewMap.setImageResource(R.mipmap.mj_random);
        notConnectedTextCity.setText("Random Region");
    }

    /**
     * Index 0 shows the random-region label. Any other index has its icon name looked up in a map
     * built from the parallel arrays DPTool.icons and DPTool.imageIds.
     */
    private void showConnecting() {
        textViewNotConnectedText1.setText("Status : Connecting");
        textViewNotConnectedText2.setText("WAITING…");
        if (DPTool.NowConnectIndex == 0) {
            notConnectedImageViewMap.setImageResource(R.mipmap.mj_random);
            notConnectedTextCity.setText("Random Region");
        } else {
            Map<String, Integer> map = new HashMap<>();
            for (int i = 0; i < DPTool.icons.length; i++) {
                map.put(DPTool.icons[i], DPTool.imageIds[i]);
            }
            notConnectedImageViewMap.setImageResource(map.get(DPTool.Servers.get(DPTool.NowConnectIndex).getIcon()));
            notConnectedTextCity.setText(DPTool.Servers.get(DPTool.NowConnectIndex).getCity());
        }
        notConnectedCenterImageView.setImageResource(R.mipmap.mj_loading);
        // This animator replaces the loading rotation; showConnected and showNotConnected cancel
        // it and set centerAnimator to null.
        centerAnimator = ObjectAnimator.ofFloat(notConnectedCenterImageView, "rotation", 0f, 360f);
        centerAnimator.setInterpolator(new LinearInterpolator());
        centerAnimator.setDuration(1000);
        centerAnimator.setRepeatCount(100000000);
        centerAnimator.start();
    }

    /**
     * vpnTimeLeft is the time shown first, in seconds. It is OriginTime for a new session or the
     * service's remaining time when a running session is restored.
     */
    private void showConnected(int vpnTime) {
        if (centerAnimator != null) {
            centerAnimator.cancel();
            centerAnimator = null;
        }
        notConnectedCenterImageView.setImageResource(R.mipmap.mj_not_connect_bg);
        notConnectedCenterImageView.animate().rotation(0).setDuration(60).start();
        adHelper.loadGoogleBanner();
        adHelper.loadAllGoogleAd();
        SharedPreferences sp = getSharedPreferences(DPTool.SharedName, Context.MODE_PRIVATE);
        // The saved "index" is what onServiceConnected reads back to restore the connected view
        // after the activity is recreated.
        sp.edit().putInt("index", DPTool.NowConnectIndex).commit();
        sp.edit().putString("now_map", DPTool.Servers.get(DPTool.NowConnectIndex).getIcon()).commit();
        sp.edit().putString("now_country", DPTool.Servers.get(DPTool.NowConnectIndex).getCountry()).commit();
        sp.edit().putString("now_city", DPTool.Servers.get(DPTool.NowConnectIndex).getCity()).commit();
        connectedLayout.setVisibility(View.VISIBLE);
        notConnectedLayout.setVisibility(View.GONE);
        layoutHour1.setVisibility(View.VISIBLE);
        layoutRepair.setVisibility(View.VISIBLE);
        layoutFlowUp.setVisibility(View.VISIBLE);
        layoutFlowDown.setVisibility(View.VISIBLE);
        DPUIHelper.showTimeString(0, vpnTime);
        // Starts the once-a-second loop that tick keeps going while the session lasts.
        handler.sendEmptyMessageDelayed(Handler_Type_Vpn_Timer, 1000L);
        adHelper.updateHourText();
        Map<String, Integer> map = new HashMap<>();
        for (int i = 0; i < DPTool.icons.length; i++) {
            map.put(DPTool.icons[i], DPTool.imageIds[i]);
        }
        connectedImageMap.setImageResource(map.get(DPTool.Servers.get(DPTool.NowConnectIndex).getIcon()));
        imageViewMapTop.setImageResource(map.get(DPTool.Servers.get(DPTool.NowConnectIndex).getIcon()));
    }

    @Override
    protected void reloadGoogleConnectAd() {
        super.reloadGoogleConnectAd();
        adHelper.reloadGoogleConnectAd();
    }

    @Override
    protected void reloadGoogleHourAd() {
        super.reloadGoogleHourAd();
        adHelper.reloadGoogleHourAd();
    }

    @Override
    protected void reloadGoogleStopConnectAd() {
        super.reloadGoogleStopConnectAd();
        adHelper.reloadGoogleStopConnectAd();
    }

    @Override
    protected void reloadGoogleResumeAd() {
        super.reloadGoogleResumeAd();
        adHelper.reloadGoogleResumeAd();
    }

    @Override
    protected void updateConnectProgress() {
        super.updateConnectProgress();
        if (DPTool.NowVpnStatus == 1) {
            try {
                DPTool.NowConnectProgress += DPTool.getNum(10, 31);
                if (DPTool.NowConnectProgress > 990) {
                    DPTool.NowConnectProgress = 990;
                }
                if (connectStartTime == 0) {
                    if (mService != null) {
                        if (mService.judgePingFinished()) {
                            if (!connectStart) {
                                canConnect = true;
                                // Slot 0 is overwritten with the best server's id, ip, country,
                                // city and icon, so a connect to index 0 uses that server and the
                                // views show its place.
                                DPTool.Servers.get(0).setId(DPTool.Servers.get(mService.getBestPingIndex()).getId());
                                DPTool.Servers.get(0).setIp(DPTool.Servers.get(mService.getBestPingIndex()).getIp());
                                DPTool.Servers.get(0).setCountry(DPTool.Servers.get(mService.getBestPingIndex()).getCountry());
                                DPTool.Servers.get(0).setCity(DPTool.Servers.get(mService.getBestPingIndex()).getCity());
                                DPTool.Servers.get(0).setIcon(DPTool.Servers.get(mService.getBestPingIndex()).getIcon());
                                SharedPreferences sp = getSharedPreferences(DPTool.SharedName, Context.MODE_PRIVATE);
                                sp.edit().putInt("best_id", DPTool.Servers.get(mService.getBestPingIndex()).getId()).commit();
                                sp.edit().putString("best_ip", DPTool.Servers.get(mService.getBestPingIndex()).getIp()).commit();
                            }
                        }
                    }
                    // This resends the start request on each waiting tick; the connectStart guard
                    // in startConnectVpn drops it after the first.
                    if (canConnect) {
                        canConnect = false;
                        handler.sendEmptyMessage(Handler_Type_Start_Connect_Vpn);
                    }
                    handler.sendEmptyMessageDelayed(Handler_Type_Connect_Progress, 100);
                }
                if (connectStartTime > 0) {
                    if (mService.judgeVpnConnecting()) {
                        handler.sendEmptyMessageDelayed(Handler_Type_Connect_Progress, 100);
                    } else if (mService.judgeVpnConnected()) {
                        adHelper.loadGoogleConnectAd();
                        adHelper.loadAllGoogleAd();
                        if (!hasConnectedSuccess) {
                            hasConnectedSuccess = true;
                            handler.sendEmptyMessageDelayed(Handler_Type_Judge_Show_Connect_View, 1000);
                        }
                        if (adHelper.judgeConnectAdLoaded()) {
                            // Rounds up (1000 - progress) / 4 so four ramp ticks always cover the
                            // gap. For example, progress 990 gives 10 / 4 = 2, remainder 2, so 3
                            // per tick: 993, 996, 999, then 1002, which is clamped to 1000.
                            firstConnectAdLoadTimerTickValue = (1000 - DPTool.NowConnectProgress) / 4;
                            if ((1000 - DPTool.NowConnectProgress) % 4 != 0) {
                                firstConnectAdLoadTimerTickValue += 1;
                            }
                            handler.sendEmptyMessageDelayed(Handler_Type_First_Ad_Loaded_Timer, 100);
                        } else {
                            if (vpnStartTimeFinished) {
                                handler.sendEmptyMessage(Handler_Type_Connect_Vpn_Success);
                            } else {
                                handler.sendEmptyMessageDelayed(Handler_Type_Connect_Progress, 100);
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(Handler_Type_Connect_Vpn_Failed);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void firstConnectAdLoadedTick() {
        DPTool.NowConnectProgress += firstConnectAdLoadTimerTickValue;
        if (DPTool.NowConnectProgress >= 1000) {
            DPTool.NowConnectProgress = 1000;
            handler.sendEmptyMessageDelayed(Handler_Type_Connect_Vpn_Success, 200);
        } else {
            handler.sendEmptyMessageDelayed(Handler_Type_First_Ad_Loaded_Timer, 100);
        }
    }

    @Override
    protected void connectSuccessTimerFinished() {
        super.connectSuccessTimerFinished();
        try {
            vpnStartTimeFinished = true;
            if (mService.judgeVpnConnected()) {
                handler.sendEmptyMessage(Handler_Type_Connect_Vpn_Success);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void sendPhoneSuccess() {
        super.sendPhoneSuccess();
        uiHelper.sendPhoneSuccess();
    }

    @Override
    protected void sendPhoneFailed() {
        super.sendPhoneFailed();
        uiHelper.sendPhoneFailed();
    }

    @Override
    protected void startConnectVpn() {
        super.startConnectVpn();
        if (connectStart) {
            return;
        }
        connectStart = true;
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            try {
                startActivityForResult(intent, 100);
            } catch (Exception e) {
                handler.sendEmptyMessage(Handler_Type_Connect_Vpn_Failed);
            }
        } else {
            startConnectVpnWithPermitted();
        }
    }

    /**
     * connectStartTime is set before the service call, so later progress ticks move to their
     * waiting phase even if the service is already connected. Password and method come from the
     * stored settings with fixed defaults, and the port is always 443.
     */
    private void startConnectVpnWithPermitted() {
        if (connectStartTime > 0) {
            return;
        }
        connectStartTime = new Date().getTime();
        try {
            if (mService.judgeVpnConnected()) {
                return;
            }
            SharedPreferences sp = getSharedPreferences(DPTool.SharedName, Context.MODE_PRIVATE);
            mService.startVpn(DPTool.Servers.get(DPTool.NowConnectIndex).getId(),
                    DPTool.Servers.get(DPTool.NowConnectIndex).getIp(),
                    sp.getString("password", "password"),
                    sp.getString("method", "aes-256-cfb"), 443);
        } catch (Exception e) {
            handler.sendEmptyMessage(Handler_Type_Connect_Vpn_Failed);
        }
    }

    @Override
    protected void connectVpnSuccess() {
        super.connectVpnSuccess();
        if (DPTool.NowVpnStatus == 2) {
            return;
        }
        totalFlowUp = 0;
        totalFlowDown = 0;
        adHelper.watchAdLeftTime = 0;
        connectEndTime = new Date().getTime();
        adHelper.judgeAndShowConnectAd();
        if (!hasSetBandwidth) {
            hasSetBandwidth = true;
            connection.setBandwidthTimeout(500L);
        }
        DPTool.updateConnectStartTime(this);
        DPTool.NowVpnStatus = 2;
        showConnected(DPTool.OriginTime);
        try {
            mService.startVPNTimer(DPTool.OriginTime - 1);
        } catch (Exception e) {
        }
        Message message = new Message();
        message.what = Handler_Type_Upload_Connect_Success;
        message.arg1 = DPTool.Servers.get(DPTool.NowConnectIndex).getId();
        // The success record goes out 5 s later through sendConnectSuccessEvent, with the server
        // id in arg1.
        handler.sendMessageDelayed(message, 5000);
    }

    @Override
    protected void sendConnectSuccessEvent(int id) {
        // The duration sent is connectEndTime - connectStartTime in milliseconds.
        DPTool.uploadConnectRecord(this, "connect_success", 0, connectEndTime - connectStartTime,
                "", 0, 0, id);
        MobclickAgent.onEvent(this, "connect_success");
        Tracker.sendEvent(new Tracker.Event(10));
    }

    @Override
    protected void connectVpnFailed(String reason) {
        super.connectVpnFailed(reason);
        int id = 0;
        if (DPTool.NowConnectIndex < DPTool.Servers.size()) {
            if (DPTool.NowConnectIndex != -1) {
                id = DPTool.Servers.get(DPTool.NowConnectIndex).getId();
            }
        }
        DPTool.uploadConnectRecord(this, "connect_fail", 0, connectEndTime - connectStartTime,
                reason, 0, 0, id);
        Toast.makeText(this, "Connect failed",
                Toast.LENGTH_SHORT).show();
        DPTool.NowVpnStatus = 0;
        showNotConnected(DPTool.NowConnectIndex);
        DPTool.NowConnectIndex = 0;
    }

    /**
     * Adds hours times 3600 seconds to the service's remaining time, so one hour adds 3600.
     */
    public void showHour(int hours) {
        try {
            mService.addTimeLeft(hours * 3600);
        } catch (Exception e) {
        }
        adHelper.showAddHourAnimation();
    }

    /**
     * Stops the current session without a report, then after 2 s reconnects through the
     * change-server message using the service's second-best ping index.
     */
    private void repair() {
        DPTool.uploadConnectRecord(this, "click_repair", 0, 0,
                "", 0, 0, 0);
        MobclickAgent.onEvent(this, "click_repair");
        try {
            dealStopConnect(false);
            showOpenAnimation();
            Message message = new Message();
            message.what = Handler_Type_Change_Server;
            message.arg1 = mService.getSecondBestPingIndex();
            handler.sendMessageDelayed(message, 2000);
        } catch (Exception e) {
        }
    }

    @Override
    protected void changeServerFinished(int index) {
        super.changeServerFinished(index);
        serverLoadingImageView.setVisibility(View.GONE);
        serverLoadingImageView.clearAnimation();
        clickStartConnectVpn(index);
    }

    @Override
    protected void watchAdTimeColdTick() {
        super.watchAdTimeColdTick();
        adHelper.watchAdColdTimeTick();
    }

    @Override
    protected void updateFlow() {
        super.updateFlow();
    }

    @Override
    public void onClick(View view) {
        // The top map and the random-region card both open the server list, except while a connect
        // attempt is running.
        switch (view.getId()) {
            case R.id.sh_main_connect_country_map_top:
            case R.id.sh_main_layout_not_connected_random:
                if (DPTool.NowVpnStatus == 1) {
                    Toast.makeText(this, "Connecting, please wait",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                showAllServer();
                break;
            case R.id.sh_main_connected_top_layout_stop:
                clickStopConnectVpn(0);
                break;
            case R.id.sh_main_layout_add_hour1:
                adHelper.judgeShowAddHour();
                break;
            case R.id.sh_main_layout_menu:
                startActivity(new Intent(getBaseContext(), DPMenuActivity.class));
                break;
            case R.id.sh_main_layout_not_connected_start:
                clickStartConnectVpn(0);
                break;
            case R.id.sh_main_layout_repair:
                repair();
                break;
        }
    }

    @Override
    protected void tick() {
        super.tick();
        try {
            if (mService != null) {
                if (DPTool.NowVpnStatus == 2) {
                    int vpnTimeLeft = mService.getTimeLeft();
                    if (vpnTimeLeft > 0) {
                        if (mService.judgeVpnConnected()) {
                            DPUIHelper.showTimeString(DPTool.NowConnectIndex, vpnTimeLeft);
                            handler.sendEmptyMessage(Handler_Type_Update_Flow);
                            handler.sendEmptyMessageDelayed(Handler_Type_Vpn_Timer, 1000);
                        } else {
                            if (vpnTimeLeft == 0) {
                                stopConnect(true);
                            } else {
                                stopConnect(false);
                            }
                        }
                    } else {
                        if (vpnTimeLeft == 0) {
                            stopConnect(true);
                        } else {
                            stopConnect(false);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void resumeTimerFinished() {
        uiHelper.hideOpenLoading();
        if (adHelper != null) {
            adHelper.judgeAndShowResumeAd();
        }
    }

    @Override
    protected void addHourAdShowTimerFinished() {
        uiHelper.hideOpenLoading();
        if (adHelper != null) {
            adHelper.startShowHourAd();
        }
    }

    @Override
    protected void loadGGBannerAd() {
        adHelper.startLoadGoogleBanner();
    }

    @Override
    protected void loadGGConnectAd() {
        adHelper.startLoadGoogleConnectAd();
    }

    @Override
    protected void loadGGDisconnectAd() {
        adHelper.startLoadGoogleStopConnectAd();
    }

    @Override
    protected void loadGGHourAd() {
        adHelper.startLoadGoogleHourAd();
    }

    @Override
    protected void loadGGResumeAd() {
        adHelper.startLoadGoogleResumeAd();
    }

    @Override
    protected void loadGGHourAdFailed() {
        adHelper.startLoadGoogleHourAdFailed();
    }

    @Override
    protected void loadGGConnectAdRe() {
        adHelper.startReloadGoogleConnectAd();
    }

    @Override
    protected void loadGGDisconnectAdRe() {
        adHelper.startReloadGoogleStopConnectAd();
    }

    @Override
    protected void loadGGHourAdRe() {
        adHelper.startReloadGoogleHourAd();
    }

    @Override
    protected void loadGGResumeAdRe() {
        adHelper.startReloadGoogleResumeAd();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (adHelper != null) {
            adHelper.destroyAllAd();
        }
        if (connection != null) {
            connection.disconnect(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adHelper != null) {
            adHelper.pauseGoogleAd();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (DPTool.NowVpnStatus == 2) {
                if (mService != null) {
                    if (!mService.judgeVpnConnected()) {
                        stopConnect(false);
                    }
                }
            }
        } catch (Exception e) {
        }
        if (adHelper != null) {
            adHelper.resumeGoogleAd();
        }
        // EnterSetting is a one-shot flag: it is cleared here and, when allowed, leads to the
        // loading overlay and the resume ad.
        if (DPTool.EnterSetting) {
            DPTool.EnterSetting = false;
            if (adHelper != null) {
                if (adHelper.judgeCanShowResumeAd()) {
                    uiHelper.showOpenLoading();
                    handler.sendEmptyMessageDelayed(Handler_Type_Resume_Timer, 600);
                }
            }
        }
        // Returning from the background (isActive false, set in onStop) clears ExitFromAdClick,
        // tries a silent connect again and can show the resume ad.
        if (!isActive) {
            DPTool.ExitFromAdClick = false;
            silentConnect();
            isActive = true;
            if (adHelper != null) {
                if (adHelper.judgeCanShowResumeAd()) {
                    uiHelper.showOpenLoading();
                    handler.sendEmptyMessageDelayed(Handler_Type_Resume_Timer, 600);
                }
            }
        }
    }

    @Override
    public void finish() {
        handler.removeCallbacksAndMessages(null);
        super.finish();
    }

    @Override
    public void stateChanged(BaseService.State state, String profileName, String msg) {
        if (DPTool.NowVpnStatus == 2) {
            if (state != BaseService.State.Stopped) {
                stopConnect(false);
            }
        }
    }

    @Override
    public void trafficUpdated(long profileId, TrafficStats trafficStats) {
        textViewFlowUp.setText(trafficStats.getTxRate() / 1024 + "KB/S");
        textViewFlowDown.setText(trafficStats.getRxRate() / 1024 + "KB/S");
        totalFlowUp = trafficStats.getTxTotal() / 1024;
        totalFlowDown = trafficStats.getRxTotal() / 1024;
    }

    @Override
    public void trafficPersisted(long profileId) {

    }

    @Override
    public void onServiceConnected(IShadowsocksService service) {
        mService = service;
        try {
            int vpnTimeLeft = mService.getTimeLeft();
            if (vpnTimeLeft > 0) {
                if (serverLoadingImageView != null) {
                    serverLoadingImageView.setVisibility(View.GONE);
                    serverLoadingImageView.clearAnimation();
                }
                DPTool.dealServerString(mService.getServerList(), this);
                DPTool.NowConnectIndex = getSharedPreferences(DPTool.SharedName, Context.MODE_PRIVATE).getInt("index", 0);
                DPTool.NowVpnStatus = 2;
                showConnected(vpnTimeLeft);
                adHelper.loadGoogleConnectAd();
                adHelper.loadAllGoogleAd();
                DPTool.uploadAdRecord(this, "enter_with_service", "", 0);
            }
            if (serverListString.length() > 0) {
                pingAll();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onServiceDisconnected() {
        mService = null;
    }

    @Override
    public void onBinderDied() {
    }

    @Override
    public void onBackPressed() {
        // Moves the task to the back instead of finishing, so the activity and its handler loops
        // stay alive.
        moveTaskToBack(true);
    }

    @Override
    protected void firstSilentConnectTick() {
        try {
            if (DPTool.NowVpnStatus != 0 || mService == null) {
                return;
            }
            if (!silentConnectSymbol && !connectFromSilent && !mService.judgeVpnConnecting() && !mService.judgeVpnConnected()) {
                // In the background the loop simply ends; onResume starts it again through
                // silentConnect.
                if (!isAppOnForeground()) {
                    return;
                }
                silentConnectSymbol = true;
                try {
                    SharedPreferences sp = getSharedPreferences(DPTool.SharedName, Context.MODE_PRIVATE);
                    if (mService.judgePingFinished()) {
                        sp.edit().putInt("best_id", DPTool.Servers.get(mService.getBestPingIndex()).getId()).commit();
                        sp.edit().putString("best_ip", DPTool.Servers.get(mService.getBestPingIndex()).getIp()).commit();
                    }
                    // Uses the stored best server, refreshed just above when pings have finished.
                    mService.startVpn(sp.getInt("best_id", 0), sp.getString("best_ip", ""),
                            sp.getString("password", "password"),
                            sp.getString("method", "aes-256-cfb"), 443);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            return;
        }
        try {
            if (silentConnectSymbol) {
                if (mService != null && mService.judgeVpnConnected()) {
                    silentConnectSymbol = false;
                    connectFromSilent = true;
                    // firstSilentConnect is set only in onCreate, and only when permission existed
                    // then. That first connection loads the connect ad, then the other ads 2 s
                    // later; later silent connections reload all ads.
                    if (firstSilentConnect) {
                        firstSilentConnect = false;
                        adHelper.loadGoogleConnectAd();
                        handler.sendEmptyMessageDelayed(Handler_Type_Load_Other_Ad_Timer, 2000);
                    } else {
                        adHelper.judgeAndReloadAllAd();
                    }
                    handler.sendEmptyMessageDelayed(Handler_Type_First_Silent_Connect, 1000);
                } else {
                    handler.sendEmptyMessageDelayed(Handler_Type_First_Silent_Connect, 100);
                }
            }
            if (connectFromSilent) {
                if (isAppOnForeground()) {
                    handler.sendEmptyMessageDelayed(Handler_Type_First_Silent_Connect, 1000);
                } else {
                    // ExitFromAdClick covers exactly one trip to the background: it is consumed
                    // instead of stopping the VPN, and the loop is not rescheduled on this tick.
                    if (DPTool.ExitFromAdClick) {
                        DPTool.ExitFromAdClick = false;
                    } else {
                        stopSilentConnect();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void loadOtherAd() {
        adHelper.loadAllGoogleAd();
    }

    /**
     * True only when this app's process is listed as running with IMPORTANCE_FOREGROUND; a null
     * process list counts as background.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    /**
     * Before the dialog opens, each server's ping time is copied from the service once per
     * process, guarded by DPTool.HasSetPingTime. The dialog lists DPTool.Servers, and its header
     * reflects the current connection.
     */
    private void showAllServer() {
        try {
            if (mService != null) {
                if (mService.judgePingFinished() && !DPTool.HasSetPingTime) {
                    for (int i = 0; i < DPTool.Servers.size(); i++) {
                        DPTool.Servers.get(i).setPingTime(mService.getPingTime(i));
                    }
                    DPTool.HasSetPingTime = true;
                }
            }
        } catch (Exception e) {
        }
        AnyLayer.dialog(this)
                .contentView(R.layout.sh_server_list)
                .backgroundColorInt(Color.parseColor("#142232"))
                .gravity(Gravity.CENTER)
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return AnimatorHelper.createRightInAnim(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        return AnimatorHelper.createRightOutAnim(target);
                    }
                })
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(true)
                .bindData(new Layer.DataBinder() {
                    @Override
                    public void bindData(final Layer layer) {
                        RecyclerView listServer = layer.getView(R.id.sh_server_list_list);
                        listServer.setLayoutManager(new LinearLayoutManager(DPMainActivity.this));
                        DPServerAdapter adapter = new DPServerAdapter();
                        adapter.setNewData(DPTool.Servers);
                        listServer.setAdapter(adapter);
                        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                // When connected, the old session is stopped first and the
                                // change-server message waits 2 s; when idle it is sent at once.
                                // Either way the message position becomes the index passed to
                                // clickStartConnectVpn.
                                if (DPTool.NowVpnStatus == 2) {
                                    dealStopConnect(false);
                                    showOpenAnimation();
                                    Message message = new Message();
                                    message.what = Handler_Type_Change_Server;
                                    message.arg1 = position;
                                    handler.sendMessageDelayed(message, 2000);
                                } else {
                                    Message message = new Message();
                                    message.what = Handler_Type_Change_Server;
                                    message.arg1 = position;
                                    handler.sendMessage(message);
                                }
                                layer.dismiss(true);
                            }
                        });

                        RelativeLayout layoutBack = layer.getView(R.id.sh_server_list_layout_back);
                        layoutBack.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                layer.dismiss(true);
                            }
                        });

                        RelativeLayout layoutTop = layer.getView(R.id.sh_server_list_top_layout);
                        layoutTop.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The header row starts a best-server connect only when idle;
                                // while connecting or connected a tap does nothing and the dialog
                                // stays open.
                                if (DPTool.NowVpnStatus == 0) {
                                    clickStartConnectVpn(0);
                                    layer.dismiss(true);
                                }
                            }
                        });

                        ImageView imageViewMap = layer.getView(R.id.sh_server_list_image_map);
                        TextView textViewCountry = layer.getView(R.id.sh_server_list_country);
                        ImageView imageViewCheck = layer.getView(R.id.sh_server_list_check);
                        TextView textViewTop = layer.getView(R.id.sh_server_list_top_text);
                        // When connected, the header shows the current server's map and country
                        // with a check mark.
                        if (DPTool.NowVpnStatus == 2) {
                            Map<String, Integer> map = new HashMap<>();
                            for (int i = 0; i < DPTool.icons.length; i++) {
                                map.put(DPTool.icons[i], DPTool.imageIds[i]);
                            }
                            imageViewMap.setImageResource(map.get(DPTool.Servers.get(DPTool.NowConnectIndex).getIcon()));
                            textViewCountry.setText(DPTool.Servers.get(DPTool.NowConnectIndex).getCountry());
                            imageViewCheck.setImageResource(R.mipmap.mj_check);
                            textViewTop.setText("Now Connected");
                        }
                    }
                })
                .show();
    }
}
