/*
 * Sets up the application process. At startup it initializes the shadowsocks Core with
 * DPMainActivity and enables AppCompat vector drawables from resources. It then starts the
 * analytics, attribution tracking and crash reporting libraries. On each configuration change it
 * asks Core to update its notification channels.
 */
package de.lantario.greenvpn

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.Configuration
import com.github.shadowsocks.Core
import com.kochava.base.Tracker
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import de.lantario.greenvpn.shuhang.DPMainActivity

/**
 * WorkManager's Configuration.Provider is implemented by delegating to Core.
 */
class App : Application(), Configuration.Provider by Core {
    override fun onCreate() {
        super.onCreate()

        Core.init(this, DPMainActivity::class)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)


        // 初始化
        UMConfigure.init(
            this,
            "YOUR_UMENG_APP_KEY",
            "Green VPN",
            UMConfigure.DEVICE_TYPE_PHONE,
            null
        )
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)


        Tracker.configure(
            Tracker.Configuration(applicationContext)
                .setAppGuid("YOUR_KOCHAVA_APP_GUID")
        )

        CrashReport.initCrashReport(
            applicationContext,
            "YOUR_BUGLY_APP_ID",
            false
        )
    }

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)

        // Runs after the superclass has applied the new configuration.
        Core.updateNotificationChannels()
    }
}
