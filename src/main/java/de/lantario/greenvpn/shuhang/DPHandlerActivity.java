/*
 * Base activity that turns integer-coded messages posted to `handler` into calls on overridable
 * hook methods, so background work can report results back to the activity. The handler is created
 * with no Looper argument while the activity is being constructed, so it is bound to the main
 * thread's Looper and every hook runs there. Nearly all hooks are empty here and are meant to be
 * overridden. The one built-in chain is `createUser`, which runs `startCreateUser` on a new
 * thread. Its success message reaches `createUserSuccess`, which calls `startLoadServerList`; that
 * posts either the raw server-list text or a failure code back through the same handler.
 */
package de.lantario.greenvpn.shuhang;

import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

public class DPHandlerActivity extends AppCompatActivity {

    /**
     * Codes carried in `Message.what`, numbered 0 to 47. Each value must stay unique, because the
     * handler's switch uses them as case labels and a duplicate constant label fails to compile. A
     * new code also needs its own case, since the switch ignores any value it doesn't list.
     */
    public static final int Handler_Type_Start_Connect_Vpn = 0;
    public static final int Handler_Type_Connect_Vpn_Failed = 1;
    public static final int Handler_Type_Connect_Vpn_Success = 2;
    public static final int Handler_Type_Vpn_Timer = 3;
    public static final int Handler_Type_Create_User_Success = 4;
    public static final int Handler_Type_Create_User_Failed = 5;
    public static final int Handler_Type_Load_Server_Success = 6;
    public static final int Handler_Type_Load_Server_Failed = 7;
    public static final int Handler_Type_Ping_Server_Tick = 8;
    public static final int Handler_Type_Reload_Fb_Connect_Ad = 9;
    public static final int Handler_Type_Reload_Fb_Hour_Ad = 10;
    public static final int Handler_Type_Connect_Progress = 11;
    public static final int Handler_Type_Connect_Success_Timer = 12;
    public static final int Handler_Type_SendPhone_Success = 13;
    public static final int Handler_Type_SendPhone_Failed = 14;
    public static final int Handler_Type_Check_Vpn_Status = 15;
    public static final int Handler_Type_Google_Banner_Failed = 16;
    public static final int Handler_Type_Watch_Ad_Cold_Time = 17;
    public static final int Handler_Type_Update_Flow = 18;
    public static final int Handler_Type_Upload_Stop_Connect = 19;
    public static final int Handler_Type_Upload_Connect_Success = 20;
    public static final int Handler_Type_Reload_GG_Connect_Ad = 21;
    public static final int Handler_Type_Reload_GG_Hour_Ad = 22;
    public static final int Handler_Type_Reload_GG_Stop_Ad = 23;
    public static final int Handler_Type_Reload_GG_Resume_Ad = 24;
    public static final int Handler_Type_Resume_Timer = 25;
    public static final int Handler_Type_Add_Hour_Ad_Show_Timer = 26;
    public static final int Handler_Type_Load_GG_Connect_Ad = 27;
    public static final int Handler_Type_Load_GG_Hour_Ad = 28;
    public static final int Handler_Type_Load_GG_Stop_Ad = 29;
    public static final int Handler_Type_Load_GG_Resume_Ad = 30;
    public static final int Handler_Type_Load_GG_Banner_Ad = 31;
    public static final int Handler_Type_Load_GG_Hour_Ad_Failed = 32;
    public static final int Handler_Type_Load_GG_Connect_Ad_Re = 33;
    public static final int Handler_Type_Load_GG_Hour_Ad_Re = 34;
    public static final int Handler_Type_Load_GG_Stop_Ad_Re = 35;
    public static final int Handler_Type_Load_GG_Resume_Ad_Re = 36;
    public static final int Handler_Type_Load_GG_Banner_Ad_Re = 37;
    public static final int Handler_Type_Judge_Show_Connect_View = 38;
    public static final int Handler_Type_First_Silent_Connect = 39;
    public static final int Handler_Type_First_Ad_Loaded_Timer = 40;
    public static final int Handler_Type_AppSetting_Ad_Timer = 41;
    public static final int Handler_Type_Start_App_Timer = 42;
    public static final int Handler_Type_Open_Ad_Timer = 43;
    public static final int Handler_Type_Load_Other_Ad_Timer = 44;
    public static final int Handler_Type_Load_Server_Time_Out = 45;
    public static final int Handler_Type_Open_Ad_Dismiss = 46;
    public static final int Handler_Type_Change_Server = 47;



    /**
     * Dispatches each message by its `what` code to the matching hook. With no default branch, a
     * message whose code has no case is silently dropped.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Handler_Type_Start_App_Timer ->  appStartTimerFinished();
                case Handler_Type_AppSetting_Ad_Timer -> appSettingAdTimerFinished();
                case Handler_Type_Load_Server_Time_Out -> loadServerTimeOut();
                case Handler_Type_Connect_Success_Timer -> connectSuccessTimerFinished();
                case Handler_Type_Connect_Vpn_Success -> connectVpnSuccess();
                // The failure reason is taken from `msg.obj` when the sender attached one. A
                // failure posted with `sendEmptyMessage` leaves `obj` null and is reported as
                // "connection_error".
                case Handler_Type_Connect_Vpn_Failed -> {
                    if (msg.obj != null) {
                        connectVpnFailed((String)msg.obj);
                    } else {
                        connectVpnFailed("connection_error");
                    }
                }
                case Handler_Type_Create_User_Success -> createUserSuccess();
                case Handler_Type_Create_User_Failed -> createUserFailed();
                // `msg.obj` is cast to String, so the sender must attach the response text, as
                // `startLoadServerList` does.
                case Handler_Type_Load_Server_Success -> loadServerSuccess((String)msg.obj);
                case Handler_Type_Load_Server_Failed -> loadServerFailed();
                // The whole Message is passed on, so an override can read whatever `arg1`, `arg2`
                // or `obj` the ping sender set.
                case Handler_Type_Ping_Server_Tick -> pingServerTickResult(msg);
                case Handler_Type_Reload_Fb_Connect_Ad -> reloadFbConnectAd();
                case Handler_Type_Reload_Fb_Hour_Ad -> reloadFbHourAd();
                case Handler_Type_Start_Connect_Vpn -> startConnectVpn();
                case Handler_Type_Vpn_Timer -> tick();
                case Handler_Type_Connect_Progress -> updateConnectProgress();
                case Handler_Type_SendPhone_Success -> sendPhoneSuccess();
                case Handler_Type_SendPhone_Failed -> sendPhoneFailed();
                case Handler_Type_Check_Vpn_Status -> checkVpnStatus();
                case Handler_Type_Google_Banner_Failed -> loadGoogleBannerFailed();
                case Handler_Type_Watch_Ad_Cold_Time -> watchAdTimeColdTick();
                case Handler_Type_Update_Flow -> updateFlow();
                // `arg1` carries the integer index that both upload hooks receive.
                case Handler_Type_Upload_Stop_Connect -> sendStopConnectEvent(msg.arg1);
                case Handler_Type_Upload_Connect_Success -> sendConnectSuccessEvent(msg.arg1);
                case Handler_Type_Reload_GG_Connect_Ad -> reloadGoogleConnectAd();
                case Handler_Type_Reload_GG_Hour_Ad -> reloadGoogleHourAd();
                case Handler_Type_Reload_GG_Stop_Ad -> reloadGoogleStopConnectAd();
                case Handler_Type_Reload_GG_Resume_Ad -> reloadGoogleResumeAd();
                case Handler_Type_Load_GG_Connect_Ad -> loadGGConnectAd();
                case Handler_Type_Load_GG_Hour_Ad -> loadGGHourAd();
                case Handler_Type_Load_GG_Banner_Ad -> loadGGBannerAd();
                case Handler_Type_Load_GG_Resume_Ad -> loadGGResumeAd();
                case Handler_Type_Load_GG_Stop_Ad -> loadGGDisconnectAd();
                case Handler_Type_Load_GG_Hour_Ad_Failed -> loadGGHourAdFailed();
                case Handler_Type_Load_GG_Banner_Ad_Re -> loadGGBannerAdRe();
                case Handler_Type_Load_GG_Connect_Ad_Re -> loadGGConnectAdRe();
                case Handler_Type_Load_GG_Hour_Ad_Re -> loadGGHourAdRe();
                case Handler_Type_Load_GG_Stop_Ad_Re -> loadGGDisconnectAdRe();
                case Handler_Type_Load_GG_Resume_Ad_Re -> loadGGResumeAdRe();
                case Handler_Type_Resume_Timer -> resumeTimerFinished();
                case Handler_Type_Add_Hour_Ad_Show_Timer -> addHourAdShowTimerFinished();
                case Handler_Type_Judge_Show_Connect_View -> judgeHasShowConnectViewTick();
                case Handler_Type_First_Silent_Connect -> firstSilentConnectTick();
                case Handler_Type_First_Ad_Loaded_Timer -> firstConnectAdLoadedTick();
                case Handler_Type_Open_Ad_Timer -> openAdJudgeTimerFinished();
                case Handler_Type_Load_Other_Ad_Timer -> loadOtherAd();
                case Handler_Type_Open_Ad_Dismiss -> openAdDismissed();
                // `arg1` carries the type value given to `changeServerFinished`.
                case Handler_Type_Change_Server -> changeServerFinished(msg.arg1);
            }
        }
    };

    /**
     * Default hooks do nothing, so a code whose hook is not overridden has no effect.
     */
    protected void appStartTimerFinished() {

    }

    protected void appSettingAdTimerFinished() {

    }

    protected void openAdJudgeTimerFinished() {

    }

    protected void loadOtherAd() {

    }

    protected void openAdDismissed() {

    }

    protected void changeServerFinished(int type) {}

    protected void loadServerTimeOut() {

    }

    protected void firstConnectAdLoadedTick() {

    }

    protected void firstSilentConnectTick() {

    }

    protected void judgeHasShowConnectViewTick() {

    }

    protected void updateConnectProgress() {

    }

    protected void connectSuccessTimerFinished() {

    }

    protected void resumeTimerFinished(){}

    protected void addHourAdShowTimerFinished(){}

    /**
     * `reason` is either the sender's String or "connection_error" when none was attached.
     */
    protected void connectVpnFailed(String reason) {

    }

    protected void connectVpnSuccess() {

    }

    protected void loadServerFailed() {

    }

    /**
     * Receives the response body only when it was non-empty; empty bodies and request errors go to
     * `loadServerFailed` instead.
     */
    protected void loadServerSuccess(String serverListStr) {

    }

    protected void pingServerTickResult(Message msg) {

    }

    protected void tick() {

    }

    protected void startConnectVpn() {

    }

    protected void reloadFbConnectAd(){}

    protected void reloadFbHourAd(){}

    protected void reloadGoogleConnectAd(){}

    protected void reloadGoogleHourAd(){}

    protected void reloadGoogleResumeAd(){}

    protected void reloadGoogleStopConnectAd(){}

    protected void sendPhoneSuccess() {

    }

    protected void sendPhoneFailed() {

    }

    protected void checkVpnStatus() {

    }

    protected void loadGoogleBannerFailed(){}

    protected void watchAdTimeColdTick(){}

    protected void updateFlow() {

    }

    protected void sendStopConnectEvent(int index) {

    }

    protected void sendConnectSuccessEvent(int index) {

    }

    protected void loadGGConnectAd(){}

    protected void loadGGHourAd(){}

    protected void loadGGBannerAd(){}

    protected void loadGGResumeAd(){}

    protected void loadGGDisconnectAd(){}

    protected void loadGGHourAdFailed(){}

    protected void loadGGConnectAdRe(){}

    protected void loadGGHourAdRe(){}

    protected void loadGGDisconnectAdRe(){}

    protected void loadGGResumeAdRe(){}

    protected void loadGGBannerAdRe(){}

    protected void createUserFailed(){}

    /**
     * On success the default continues straight into the server-list request. An override that
     * doesn't call super breaks that chain unless it starts the load itself.
     */
    protected void createUserSuccess() {
        startLoadServerList();
    }

    /**
     * Returns at once; the outcome arrives later as a create-user success or failure message on
     * the handler.
     */
    protected void createUser() {
        Thread createUserThread = new Thread(new Runnable() {
            @Override
            public void run() {
                startCreateUser();
            }
        });
        createUserThread.start();
    }

    protected void startLoadServerList() {
        // The user id is read on the calling thread before the worker starts, and the worker
        // captures that value.
        String userID = DPTool.getUserId(this);
        Thread getServerListThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking request made off the main thread, with the user id and a fixed tag
                    // appended as query parameters.
                    String responseStr = DPHttp.get(DPTool.getApiHost() + "/v5/server-list?user_id=" + userID + "&tag=4");
                    // A zero-length body counts as failure. If the request throws or yields null,
                    // the length call fails inside the try and the catch posts the same failure
                    // code.
                    if (responseStr.length() > 0) {
                        Message loadServerSuccessMsg = new Message();
                        loadServerSuccessMsg.what = DPHandlerActivity.Handler_Type_Load_Server_Success;
                        loadServerSuccessMsg.obj = responseStr;
                        handler.sendMessage(loadServerSuccessMsg);
                    } else {
                        handler.sendEmptyMessage(DPHandlerActivity.Handler_Type_Load_Server_Failed);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(DPHandlerActivity.Handler_Type_Load_Server_Failed);
                }
            }
        });
        getServerListThread.start();
    }

    /**
     * Runs on the worker thread and posts exactly one message per call: success when `requestUser`
     * returns true, failure when it returns false or throws.
     */
    private void startCreateUser() {
        try {
            if (DPTool.requestUser(this)) {
                handler.sendEmptyMessage(Handler_Type_Create_User_Success);
            } else {
                handler.sendEmptyMessage(Handler_Type_Create_User_Failed);
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(Handler_Type_Create_User_Failed);
        }
    }

}
