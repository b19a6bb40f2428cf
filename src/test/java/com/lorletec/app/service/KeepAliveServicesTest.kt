/*
 * Robolectric tests that build each keep-alive service through a service controller. They run
 * create and startCommand, then read the foreground notification and media player back through
 * shadows. Host.start prepares the app before each build, and the media test also calls
 * Host.describeMedia first. Destroy runs last, so the closing checks see the state after teardown.
 */
package com.lorletec.app.service

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.MediaPlayer
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers

/** The keep-alive services, started and destroyed as Android does it. */
@RunWith(RobolectricTestRunner::class)
class KeepAliveServicesTest {
    /**
     * Both are getters, so each read fetches the current application and its notification manager
     * instead of keeping one from construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Test
    fun daemonServiceShowsItsNotificationUntilDestroyed() {
        Host.start()
        // The title and content extras are what the notification shows; the second instance below
        // is started without them to show the defaults.
        val controller = Robolectric.buildService(DaemonService::class.java,
            Intent().putExtra("title", "Phone").putExtra("content", "Waiting for calls")).create().startCommand(0, 1)
        val service = controller.get()
        assertEquals(DaemonService.NOTICE_ID, shadowOf(service).lastForegroundNotificationId)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("j_front_service", notification.channelId)
        assertEquals("Phone", notification.extras.getCharSequence("android.title").toString())
        assertEquals("Waiting for calls", notification.extras.getCharSequence("android.text").toString())
        // NOTICE_ID is also pinned to 10086, so changing the constant fails here even though the
        // id check above would still agree.
        assertEquals(10086, DaemonService.NOTICE_ID)

        // A fresh instance with no extras falls back to a default title and a default text line.
        val plain = Robolectric.buildService(DaemonService::class.java).create().startCommand(0, 2).get()
        val defaults = shadowOf(plain).lastForegroundNotification.extras
        assertEquals("dubSoftPhone", defaults.getCharSequence("android.title").toString())
        assertEquals("dubSoftPhone\u6b63\u5728\u8fd0\u884c", defaults.getCharSequence("android.text").toString())

        controller.destroy()
        // After destroy the notification manager holds nothing under NOTICE_ID, so stopping the
        // service also removes its notification.
        assertNull(shadowOf(notifications).getNotification(DaemonService.NOTICE_ID))
    }

    @Test
    fun mediaPlayServiceLoopsItsSilentTrackMuted() {
        Host.start()
        Host.describeMedia()
        val controller = Robolectric.buildService(MediaPlayService::class.java).create().startCommand(0, 1)
        val service = controller.get()
        // MediaPlayService uses its own id 10096 and the media-playback foreground type, separate
        // from DaemonService's notification.
        assertEquals(10096, shadowOf(service).lastForegroundNotificationId)
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK, service.foregroundServiceType)
        assertEquals("j_media_service", shadowOf(service).lastForegroundNotification.channelId)
        // onBind returns a LocalBinder whose service is this very instance, which lets a bound
        // client call the service directly.
        assertSame(service, (service.onBind(Intent()) as MediaPlayService.LocalBinder).service)

        // mediaPlayer is private, so it is read by reflection, and the string must match the
        // service's field name.
        val player = ReflectionHelpers.getField<MediaPlayer>(service, "mediaPlayer")
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).state)
        assertTrue(player.isLooping)
        // Both channel volumes are zero, so the looping track plays without sound.
        assertEquals(0f, shadowOf(player).leftVolume)
        assertEquals(0f, shadowOf(player).rightVolume)

        // a second start command replaces the player and releases the first
        controller.startCommand(0, 2)
        val second = ReflectionHelpers.getField<MediaPlayer>(service, "mediaPlayer")
        // END on a shadow player means release was called, so the first player was released while
        // its replacement is STARTED.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(second).state)

        controller.destroy()
        // Destroy releases the current player as well and removes the notification under
        // NOTICE_ID.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).state)
        assertNull(shadowOf(notifications).getNotification(MediaPlayService.NOTICE_ID))
    }
}
