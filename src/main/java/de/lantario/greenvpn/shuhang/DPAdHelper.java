/*
 * Manages the activity's ads: four interstitial slots (connect, disconnect, resume, add-hour) and
 * one banner placed in the activity's banner layout. Each slot keeps a held-ad reference, a
 * loading flag, a failure counter and a start time. A load begins only when the slot is empty and
 * idle, and a failed load schedules a retry on the activity's handler. The judgeAndShow methods
 * show a held ad or log why none was shown, restarting any slot whose retries ran out. The hour
 * slot also drives a text label and a one-second countdown after each watch or ad-free grant.
 */
package de.lantario.greenvpn.shuhang;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.kochava.base.Tracker;
import com.umeng.analytics.MobclickAgent;

import de.lantario.greenvpn.R;

import java.util.Date;

import per.goweii.anylayer.AnimatorHelper;
import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.Layer;

/**
 * Holds a back-reference to the activity; every reload, countdown and hour-ad timer here is sent
 * as a message to that activity's handler, which is handled outside this class.
 */
public class DPAdHelper {
    public DPMainActivity baseActivity;

    //广告加载失败后的重试间隔(毫秒)
    public final int AdReconnectTimeInterval = 3000;

    //各种广告对象
    public AdView googleBannerAd;
    /**
     * A non-null slot means a loaded ad ready to show; slots are cleared when their ad is shown so
     * the next load can start.
     */
    public InterstitialAd googleConnectAd;
    public InterstitialAd googleHourAd;
    public InterstitialAd googleStopConnectAd;
    public InterstitialAd googleResumeAd;

    //各种广告失败次数变量
    public int watchAdLeftTime = 0;
    /**
     * A counter above 3 means automatic retries have stopped; the judge methods then reset it to 0
     * and send an immediate reload.
     */
    public int connectAdFailedCount = 0;
    public int hourAdFailedCount = 0;
    public int stopConnectAdFailedCount = 0;
    public int resumeAdFailedCount = 0;
    /**
     * Makes loadAllGoogleAd run only once per helper instance.
     */
    public boolean hasLoadAll = false;
    /**
     * Set by startLoadGoogleHourAdFailed; lets the user gain hours without watching an ad,
     * followed by the cooldown countdown.
     */
    public boolean canAddHour = false;

    //各个广告是否正在加载
    private boolean connectAdLoading = false;
    private boolean stopConnectAdLoading = false;
    private boolean hourAdLoading = false;
    private boolean resumeAdLoading = false;

    //获取广告加载的开始时间
    public long connectAdStartTime = 0;
    public long hourAdStartTime = 0;
    public long stopConnectAdStartTime = 0;
    public long resumeAdStartTime = 0;

    //加一小时相关变量
    public TextView textViewHour1;
    /**
     * Set by judgeShowAddHour when an hour ad is held; showHourAd consumes it once.
     */
    public boolean needShowGoogleHourAd;
    /**
     * Shared by all interstitial slots: set when any ad appears and used on dismissal to report
     * how long it stayed on screen.
     */
    public long adShowTime;

    public DPAdHelper(DPMainActivity baseActivity){
        this.baseActivity = baseActivity;
    }

    /**
     * Starts the hour, disconnect and resume slots; the connect slot is loaded separately through
     * loadGoogleConnectAd.
     */
    public void loadAllGoogleAd(){
        if(hasLoadAll){
            return;
        }
        hasLoadAll = true;
        loadGoogleHourAd();
        loadGoogleStopConnectAd();
        loadGoogleResumeAd();
    }

    /**
     * For each slot whose counter passed 3, resets the counter and sends an immediate reload
     * message. Slots that are still retrying or already loaded are left alone.
     */
    public void judgeAndReloadAllAd(){
        if(connectAdFailedCount > 3){
            connectAdFailedCount = 0;
            baseActivity.handler.sendEmptyMessage(DPHandlerActivity.Handler_Type_Reload_GG_Connect_Ad);
        }

        if(stopConnectAdFailedCount > 3){
            stopConnectAdFailedCount = 0;
            baseActivity.handler.sendEmptyMessage(DPHandlerActivity.Handler_Type_Reload_GG_Stop_Ad);
        }

        if(resumeAdFailedCount > 3){
            resumeAdFailedCount = 0;
            baseActivity.handler.sendEmptyMessage(DPHandlerActivity.Handler_Type_Reload_GG_Resume_Ad);
        }

        if(hourAdFailedCount > 3){
            hourAdFailedCount = 0;
            baseActivity.handler.sendEmptyMessage(DPHandlerActivity.Handler_Type_Reload_GG_Hour_Ad);
        }
    }

    public void loadGoogleConnectAd(){
        startLoadGoogleConnectAd();
    }
    /**
     * Loads the connect interstitial unless one is held or loading; the result arrives
     * asynchronously in the callback below.
     */
    public void startLoadGoogleConnectAd(){
        if(googleConnectAd != null){
            return;
        }
        if(connectAdLoading){
            return;
        }
        MobclickAgent.onEvent(baseActivity, "start_load_inter");
        connectAdLoading = true;
        // The start time feeds the load-duration record sent in onAdLoaded.
        connectAdStartTime = (new Date()).getTime();
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(baseActivity, "YOUR_CONNECT_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        connectAdLoading = false;
                        googleConnectAd = interstitialAd;
                        DPTool.uploadAdRecord(baseActivity, "ad_connect_load", "", (new Date()).getTime() - connectAdStartTime);
                        googleConnectAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Reports display time, measured from adShowTime set in
                                // onAdShowedFullScreenContent.
                                DPTool.uploadAdRecord(baseActivity, "ad_connect_end", "", (new Date()).getTime() - adShowTime);
                                connectAdFailedCount = 0;
                                // The slot was already cleared when the ad showed, so this reload
                                // passes the null guard and fetches the next ad.
                                baseActivity.handler.sendEmptyMessage(DPHandlerActivity.Handler_Type_Reload_GG_Connect_Ad);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Clears the slot so the failed ad is not offered again and the
                                // reload can proceed.
                                googleConnectAd = null;
                                baseActivity.handler.sendEmptyMessage(DPHandlerActivity.Handler_Type_Reload_GG_Connect_Ad);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared on show so the same ad cannot be shown twice.
                                googleConnectAd = null;
                                adShowTime = (new Date()).getTime();
                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        connectAdLoading = false;
                        googleConnectAd = null;
                        // Example: failures 1, 2 and 3 each schedule a retry after 3000 ms; the
                        // 4th leaves the counter at 4, which the judge methods read as exhausted.
                        connectAdFailedCount++;
                        if(connectAdFailedCount < 4){
                            baseActivity.handler.sendEmptyMessageDelayed(DPHandlerActivity.Handler_Type_Reload_GG_Connect_Ad, AdReconnectTimeInterval);
                        }
                    }
                });
    }

    /**
     * True only while a loaded connect ad is held.
     */
    public boolean judgeConnectAdLoaded(){
        if(googleConnectAd == null){
            return false;
        }
        return true;
    }

    public void loadGoogleHourAd(){
        startLoadGoogleHourAd();
    }

    /**
     * Ends any countdown by setting -1, then shows the add prompt if hours can be granted without
     * an ad or an hour ad is held, else "Preparing…". Does nothing before the label is assigned.
     */
    public void updateHourText(){
        if(textViewHour1 == null){
            return;
        }
        watchAdLeftTime = -1;
        if(canAddHour){
            textViewHour1.setText("Click to add 2 hour");
        }else {
            if(googleHourAd != null){
                textViewHour1.setText("Click to add 2 hour");
            }else {
                textViewHour1.setText("Preparing…");
            }
        }
    }
    /**
     * Switches the hour button to ad-free granting; textViewHour1 must already be assigned.
     */
    public void startLoadGoogleHourAdFailed(){
        canAddHour = true;
        textViewHour1.setText("Click to add 2 hour");
    }
    /**
     * Same load cycle as the connect slot, plus updates to the hour label.
     */
    public void startLoadGoogleHourAd(){
        if(googleHourAd != null){
            return;
        }
        if(hourAdLoading){
            return;
        }
        MobclickAgent.onEvent(baseActivity, "start_load_inter");
        hourAdLoading = true;
        hourAdStartTime = (new Date()).getTime();
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(baseActivity, "YOUR_HOUR_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        hourAdLoading = false;
                        googleHourAd = interstitialAd;
                        DPTool.uploadAdRecord(baseActivity, "ad_hour_load", "", (new Date()).getTime() - hourAdStartTime);
                        // Updates the label only when no countdown is running, so "Please wait"
                        // text is not overwritten; a -1 is normalised to 0 here. The label is used
                        // without a null check, so it must be assigned before this runs.
                        if(watchAdLeftTime <= 0){
                            watchAdLeftTime = 0;
                            textViewHour1.setText("Click to add 2 hour");
                        }
                        googleHourAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                DPTool.uploadAdRecord(baseActivity, "ad_hour_end", "", (new Date()).getTime() - adShowTime);
                                hourAdFailedCount = 0;
                                baseActivity.handler.sendEmptyMessage(DPHandlerActivity.Handler_Type_Reload_GG_Hour_Ad);
                                // After a watch, startShowHourAd has usually started a 9 s
                                // countdown, so the label changes here only when none is running.
                                if(watchAdLeftTime <= 0){
                                    textViewHour1.setText("Preparing…");
                                }
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                googleHourAd = null;
                                baseActivity.handler.sendEmptyMessage(DPHandlerActivity.Handler_Type_Reload_GG_Hour_Ad);
                            }
                            @Override
                            public void onAdShowedFullScreenContent() {
                                googleHourAd = null;
                                adShowTime = (new Date()).getTime();
                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        hourAdLoading = false;
                        googleHourAd = null;
                        hourAdFailedCount++;
                        if(hourAdFailedCount < 4){
                            baseActivity.handler.sendEmptyMessageDelayed(DPHandlerActivity.Handler_Type_Reload_GG_Hour_Ad, AdReconnectTimeInterval);
                        }else {
                            // After the 4th failure the button still offers hours;
                            // judgeShowAddHour then takes its load_failed path.
                            textViewHour1.setText("Click to add 2 hour");
                        }
                    }
                });
    }

    public void loadGoogleStopConnectAd(){
        startLoadGoogleStopConnectAd();
    }
    /**
     * Same load cycle as the connect slot for the disconnect interstitial.
     */
    public void startLoadGoogleStopConnectAd(){
        if(googleStopConnectAd != null){
            return;
        }
        if(stopConnectAdLoading){
            return;
        }
        MobclickAgent.onEvent(baseActivity, "start_load_inter");
        stopConnectAdLoading = true;
        stopConnectAdStartTime = (new Date()).getTime();
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(baseActivity, "YOUR_STOP_CONNECT_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        stopConnectAdLoading = false;
                        googleStopConnectAd = interstitialAd;
                        googleStopConnectAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                DPTool.uploadAdRecord(baseActivity, "ad_disconnect_end", "", (new Date()).getTime() - adShowTime);
                                stopConnectAdFailedCount = 0;
                                baseActivity.handler.sendEmptyMessage(DPHandlerActivity.Handler_Type_Reload_GG_Stop_Ad);
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {

                            }
                            @Override
                            public void onAdShowedFullScreenContent() {
                                googleStopConnectAd = null;
                                adShowTime = (new Date()).getTime();
                            }
                        });
                        // Load duration is logged after the content callback is attached.
                        DPTool.uploadAdRecord(baseActivity, "ad_disconnect_load", "", (new Date()).getTime() - stopConnectAdStartTime);
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        stopConnectAdLoading = false;
                        googleStopConnectAd = null;
                        stopConnectAdFailedCount++;
                        if(stopConnectAdFailedCount < 4){
                            baseActivity.handler.sendEmptyMessageDelayed(DPHandlerActivity.Handler_Type_Reload_GG_Stop_Ad, AdReconnectTimeInterval);
                        }
                    }
                });
    }

    public void loadGoogleResumeAd(){
        startLoadGoogleResumeAd();
    }
    /**
     * Same load cycle as the disconnect slot for the resume interstitial.
     */
    public void startLoadGoogleResumeAd(){
        if(googleResumeAd != null){
            return;
        }
        if(resumeAdLoading){
            return;
        }
        MobclickAgent.onEvent(baseActivity, "start_load_inter");
        resumeAdLoading = true;
        resumeAdStartTime = (new Date()).getTime();
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(baseActivity, "YOUR_RESUME_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        resumeAdLoading = false;
                        googleResumeAd = interstitialAd;
                        googleResumeAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                DPTool.uploadAdRecord(baseActivity, "ad_open_end", "", (new Date()).getTime() - adShowTime);
                                resumeAdFailedCount = 0;
                                baseActivity.handler.sendEmptyMessage(DPHandlerActivity.Handler_Type_Reload_GG_Resume_Ad);
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {

                            }
                            @Override
                            public void onAdShowedFullScreenContent() {
                                googleResumeAd = null;
                                adShowTime = (new Date()).getTime();
                            }
                        });
                        DPTool.uploadAdRecord(baseActivity, "ad_open_load", "", (new Date()).getTime() - resumeAdStartTime);
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        resumeAdLoading = false;
                        googleResumeAd = null;
                        resumeAdFailedCount++;
                        if(resumeAdFailedCount < 4){
                            baseActivity.handler.sendEmptyMessageDelayed(DPHandlerActivity.Handler_Type_Reload_GG_Resume_Ad, AdReconnectTimeInterval);
                        }
                    }
                });
    }

    /**
     * Destroys the banner, detaches it from the layout and clears the field so
     * startLoadGoogleBanner can build a new one.
     */
    public void stopGoogleBanner(){
        if(googleBannerAd != null){
            googleBannerAd.destroy();
            baseActivity.bannerLayout.removeView(googleBannerAd);
            googleBannerAd = null;
        }
    }

    public void reloadGoogleConnectAd(){
        startReloadGoogleConnectAd();
    }
    /**
     * Refreshes the start time, then runs the normal load; if the slot is held or loading, only
     * the time changes, so an in-flight load's reported duration is measured from this call.
     */
    public void startReloadGoogleConnectAd(){
        connectAdStartTime = (new Date()).getTime();
        startLoadGoogleConnectAd();
    }
    public void reloadGoogleHourAd(){
        startReloadGoogleHourAd();
    }
    public void startReloadGoogleHourAd(){
        hourAdStartTime = (new Date()).getTime();
        startLoadGoogleHourAd();
    }
    public void reloadGoogleStopConnectAd(){
        startReloadGoogleStopConnectAd();
    }
    public void startReloadGoogleStopConnectAd(){
        stopConnectAdStartTime = (new Date()).getTime();
        startLoadGoogleStopConnectAd();
    }
    public void reloadGoogleResumeAd(){
        startReloadGoogleResumeAd();
    }
    public void startReloadGoogleResumeAd(){
        resumeAdStartTime = (new Date()).getTime();
        startLoadGoogleResumeAd();
    }

    /**
     * Counts every connect in shared preferences; the first free_connect calls (default 2) show no
     * ad. Example: stored counts 0 and 1 are below 2, so those calls are free; on the third call
     * the count is 2 and a held ad is shown.
     */
    public void judgeAndShowConnectAd(){
        SharedPreferences sp = baseActivity.getSharedPreferences(DPTool.SharedName, Context.MODE_PRIVATE);
        boolean needCheckFirstConnect = false;
        int firstConnectCount = sp.getInt("first_connect", 0);
        int freeConnect = sp.getInt("free_connect", 2);
        if(firstConnectCount >= freeConnect){
            needCheckFirstConnect = true;
        }else{
            needCheckFirstConnect = false;
        }
        firstConnectCount++;
        // commit writes synchronously, so the count is saved before the ad decision is acted on.
        sp.edit().putInt("first_connect", firstConnectCount).commit();
        if(needCheckFirstConnect && googleConnectAd != null){
            googleConnectAd.show(baseActivity);
            // Analytics and connect-record events are sent only when the ad is actually shown.
            Tracker.sendEvent(new Tracker.Event(12));
            MobclickAgent.onEvent(baseActivity, "ad_connect");
            DPTool.uploadConnectRecord(baseActivity, "ad_connect", 0, 0, "", 0, 0);
        }else {
            if(!needCheckFirstConnect){
                DPTool.uploadAdRecord(baseActivity, "ad_connect", "free_count", 0);
            }else{
                // In this branch no ad is held, so the reason is load_failed when retries are
                // exhausted and loading otherwise.
                if(connectAdFailedCount > 3){
                    DPTool.uploadAdRecord(baseActivity, "ad_connect", "load_failed", 0);
                }else if(googleConnectAd == null){
                    DPTool.uploadAdRecord(baseActivity, "ad_connect", "loading", 0);
                }
            }
            // Exhausted retries are restarted even on a free connect, so an ad can be ready for a
            // later one.
            if(connectAdFailedCount > 3){
                connectAdFailedCount = 0;
                baseActivity.handler.sendEmptyMessage(DPHandlerActivity.Handler_Type_Reload_GG_Connect_Ad);
            }
        }
    }

    /**
     * Shows the held disconnect ad; otherwise logs load_failed and restarts loading when retries
     * are exhausted, or logs loading.
     */
    public void judgeAndShowStopConnectAd(){
        if(googleStopConnectAd != null){
            googleStopConnectAd.show(baseActivity);
            Tracker.sendEvent(new Tracker.Event(12));
            MobclickAgent.onEvent(baseActivity, "ad_disconnect");
            DPTool.uploadConnectRecord(baseActivity, "ad_disconnect", 0, 0, "", 0, 0);
        }else {
            if(stopConnectAdFailedCount > 3){
                DPTool.uploadAdRecord(baseActivity, "ad_disconnect", "load_failed", 0);
                stopConnectAdFailedCount = 0;
                baseActivity.handler.sendEmptyMessage(DPHandlerActivity.Handler_Type_Reload_GG_Stop_Ad);
            }else {
                DPTool.uploadAdRecord(baseActivity, "ad_disconnect", "loading", 0);
            }
        }
    }

    /**
     * Shows a held resume ad and logs it; the not-ready reason is logged by judgeCanShowResumeAd
     * instead.
     */
    public void judgeAndShowResumeAd(){
        if(googleResumeAd != null){
            googleResumeAd.show(baseActivity);
            Tracker.sendEvent(new Tracker.Event(12));
            MobclickAgent.onEvent(baseActivity, "ad_open");
            DPTool.uploadAdRecord(baseActivity, "ad_open", "show", 0);
        }
    }

    //判断开屏广告是否可显示，如果不可显示，则需要记录上传广告状态
    public boolean judgeCanShowResumeAd(){
        // Any held ad is reported as showable, with no status logged.
        if(googleResumeAd != null){
            return true;
        }else {
            if(resumeAdFailedCount > 3){
                DPTool.uploadAdRecord(baseActivity, "ad_open", "load_failed", 0);
                resumeAdFailedCount = 0;
                baseActivity.handler.sendEmptyMessage(DPHandlerActivity.Handler_Type_Reload_GG_Resume_Ad);
            }else {
                DPTool.uploadAdRecord(baseActivity, "ad_open", "loading", 0);
            }
            return false;
        }
    }

    /**
     * Same as startLoadGoogleBanner.
     */
    public void loadGoogleBanner(){
        startLoadGoogleBanner();
    }
    /**
     * Builds the banner once with full width, wrapped height and the fixed BANNER size, adding it
     * to the layout before the request starts. Later calls do nothing until stopGoogleBanner
     * clears the field.
     */
    public void startLoadGoogleBanner(){
        if(googleBannerAd != null){
            return;
        }
        googleBannerAd = new AdView(baseActivity);
        googleBannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        RelativeLayout.LayoutParams adParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        googleBannerAd.setLayoutParams(adParams);
        baseActivity.bannerLayout.addView(googleBannerAd);
        AdRequest adRequest = new AdRequest.Builder().build();
        googleBannerAd.setAdSize(AdSize.BANNER);
        googleBannerAd.loadAd(adRequest);
    }

    /**
     * Converts screen width from pixels to dp, for example 1080 px at density 3.0 gives 360 dp,
     * and asks the SDK for an anchored adaptive size for the current orientation.
     */
    private AdSize getAdSize() {
        Display display = baseActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(baseActivity, adWidth);
    }

    /**
     * Click events are logged on every tap, even while a countdown blocks the action.
     */
    public void judgeShowAddHour(){
        MobclickAgent.onEvent(baseActivity, "add_hour1_click");
        Tracker.sendEvent(new Tracker.Event(17));
        if(watchAdLeftTime > 0){
            return;
        }
        // An ad is held: grants 2 hours and marks the ad for showHourAd.
        if(googleHourAd != null){
            needShowGoogleHourAd = true;
            baseActivity.showHour(2);
        }else {
            // Retries exhausted: grants hours without an ad, restarts loading and shows
            // "Preparing…". The check at the end then also logs loading, so this path sends two
            // records.
            if(hourAdFailedCount > 3){
                DPTool.uploadAdRecord(baseActivity, "ad_hour", "load_failed", 0);
                baseActivity.showHour(2);
                hourAdFailedCount = 0;
                baseActivity.handler.sendEmptyMessage(DPHandlerActivity.Handler_Type_Reload_GG_Hour_Ad);
                textViewHour1.setText("Preparing…");
            } else if (canAddHour) {
                baseActivity.showHour(2);
                watchAdLeftTime = 9;
                textViewHour1.setText("Please wait...(" + watchAdLeftTime + "s)");
                baseActivity.handler.sendEmptyMessageDelayed(DPHandlerActivity.Handler_Type_Watch_Ad_Cold_Time, 1000);
            }
        }
        if(googleHourAd == null){
            DPTool.uploadAdRecord(baseActivity, "ad_hour", "loading", 0);
        }
    }

    /**
     * Shows a modal dialog over translucent black that neither outside touches nor the back key
     * can close; only tapping its layout dismisses it and calls showHourAd.
     */
    public void showAddHourAnimation(){
        AnyLayer.dialog(baseActivity)
                .contentView(R.layout.sh_add_hour)
                .backgroundColorInt(Color.parseColor("#B5000000"))
                .gravity(Gravity.CENTER)
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return AnimatorHelper.createZoomInAnim(target);
                    }
                    @Override
                    public Animator createOutAnimator(View target) {
                        return AnimatorHelper.createZoomOutAnim(target);
                    }
                })
                .cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false)
                .bindData(new Layer.DataBinder() {
                    @Override
                    public void bindData(Layer layer) {
                        layer.getView(R.id.sh_add_hour_layout).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                layer.dismiss(true);
                                showHourAd();
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Runs at most once per judgeShowAddHour grant: clears the pending flag, shows a loading
     * indicator and sends the show-timer message after 1 s.
     */
    public void showHourAd(){
        if(!needShowGoogleHourAd){
            return;
        }
        needShowGoogleHourAd = false;
        if(googleHourAd != null){
            baseActivity.uiHelper.showOpenLoading();
            baseActivity.handler.sendEmptyMessageDelayed(DPHandlerActivity.Handler_Type_Add_Hour_Ad_Show_Timer, 1000);
        }
    }
    /**
     * Checks the slot again because the held ad may have been consumed during the delay. Events
     * are logged before show, then the 9 s cooldown starts.
     */
    public void startShowHourAd(){
        if(googleHourAd != null){
            MobclickAgent.onEvent(baseActivity, "watch_ad_1");
            Tracker.sendEvent(new Tracker.Event(12));
            MobclickAgent.onEvent(baseActivity, "ad_hour");
            DPTool.uploadConnectRecord(baseActivity, "ad_hour", 0, 0, "", 0, 0);
            googleHourAd.show(baseActivity);
            watchAdLeftTime = 9;
            textViewHour1.setText("Please wait...(" + watchAdLeftTime + "s)");
            baseActivity.handler.sendEmptyMessageDelayed(DPHandlerActivity.Handler_Type_Watch_Ad_Cold_Time, 1000);
        }
    }
    /**
     * Runs once per countdown message and stops the chain unless NowVpnStatus is 2, leaving the
     * count unchanged. Example from 9: ticks show 8 down to 0, one message per second, and the
     * next tick sets -1 and restores the label, about 10 s in all.
     */
    public void watchAdColdTimeTick(){
        if(DPTool.NowVpnStatus != 2){
            return;
        }
        if(textViewHour1 == null){
            return;
        }
        if(watchAdLeftTime == -1){
            return;
        }
        if(watchAdLeftTime == 0){
            watchAdLeftTime = -1;
            if(canAddHour){
                textViewHour1.setText("Click to add 2 hour");
            }else {
                if(googleHourAd != null){
                    textViewHour1.setText("Click to add 2 hour");
                }else {
                    textViewHour1.setText("Preparing…");
                }
            }
        }else {
            watchAdLeftTime--;
            textViewHour1.setText("Please wait...(" + watchAdLeftTime + "s)");
            baseActivity.handler.sendEmptyMessageDelayed(DPHandlerActivity.Handler_Type_Watch_Ad_Cold_Time, 1000);
        }
    }

    /**
     * Destroys only the banner; held interstitials and the banner field are left as they are.
     */
    public void destroyAllAd(){
        if(googleBannerAd != null){
            googleBannerAd.destroy();
        }
    }

    /**
     * Pauses the banner when present.
     */
    public void pauseGoogleAd(){
        if (googleBannerAd != null) {
            googleBannerAd.pause();
        }
    }

    /**
     * Resumes the banner when present.
     */
    public void resumeGoogleAd(){
        if (googleBannerAd != null) {
            googleBannerAd.resume();
        }
    }
}
