// Replacement for the shadowsocks core library's Core (no registry serves that library): it keeps the
// application, makes the VPN notification channel and the notification that opens the given activity,
// and gives WorkManager its configuration.
package com.github.shadowsocks

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.work.Configuration
import kotlin.reflect.KClass

object Core : Configuration.Provider {
    private const val CHANNEL = "service-vpn"
    lateinit var app: Application
    private lateinit var configureClass: KClass<out Any>

    fun init(app: Application, configureClass: KClass<out Any>) {
        this.app = app
        this.configureClass = configureClass
        updateNotificationChannels()
    }

    /**
     * Only the VPN channel is made here, while the shadowsocks core also creates its proxy and
     * transparent-proxy channels.
     */
    fun updateNotificationChannels() {
        if (Build.VERSION.SDK_INT >= 26) {
            app.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(CHANNEL, "VPN Service", NotificationManager.IMPORTANCE_LOW))
        }
    }

    fun notification(context: Context, server: String): Notification {
        val intent = PendingIntent.getActivity(context, 0,
            Intent(context, configureClass.java).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),
            PendingIntent.FLAG_IMMUTABLE)
        val builder = if (Build.VERSION.SDK_INT >= 26) Notification.Builder(context, CHANNEL)
            else Notification.Builder(context)
        return builder.setContentTitle("Connected").setContentText(server)
            .setSmallIcon(android.R.drawable.ic_lock_lock).setContentIntent(intent).setOngoing(true).build()
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
