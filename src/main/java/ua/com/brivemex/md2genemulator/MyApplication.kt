/*
 * Sets up process-wide objects when the app starts. Prefs and BusinessImpl receive the application
 * first. The Dagger ModelComponent is then built with the application and kept in the companion
 * object for other code to reach. On Android O and later, the notification channel named by
 * Constants.channelID is registered, so notifications can be posted to it.
 */
package ua.com.brivemex.md2genemulator

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import ua.com.brivemex.build.BuildHelper
import ua.com.brivemex.md2genemulator.business.impl.BusinessImpl
import ua.com.brivemex.md2genemulator.di.DaggerModelComponent
import ua.com.brivemex.md2genemulator.di.ModelComponent
import ua.com.brivemex.md2genemulator.notifications.Constants
import ua.com.brivemex.md2genemulator.utils.java.Prefs

class MyApplication : Application() {

    companion object {
        /**
         * lateinit, so reading it before onCreate has assigned it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var modelComponent: ModelComponent
    }

    override fun onCreate() {
        super.onCreate()
        Prefs.init(this)
        BusinessImpl.init(this)
        modelComponent = DaggerModelComponent.builder().context(this).build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(Constants.channelID, BuildHelper.NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT))
        }
    }
}
