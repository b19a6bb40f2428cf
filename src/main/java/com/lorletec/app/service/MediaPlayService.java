/*
 * Keeps a raw audio resource playing in a muted loop while the service holds foreground state
 * behind a persistent notification. Each start command replaces the player, then builds the
 * notification the same way DaemonService does, on the "j_media_service" channel. From Android 10
 * it also declares the media playback foreground type, and then starts playback. Any exception on
 * that path stops the service. Clients in the same process can bind and reach the instance through
 * LocalBinder, and onDestroy stops and releases the player and cancels the notification.
 */
package com.lorletec.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lorletec.app.R;

import io.dcloud.PandoraEntry;

/**
 * Foreground service that loops silent audio to keep the app running in the background.
 */
public class MediaPlayService extends Service {
    /**
     * This id is shared by startForeground and the cancel in onDestroy, and it differs from the
     * one DaemonService uses.
     */
    public static final int NOTICE_ID = 10096;
    private static final String TAG = "MediaPlayService";
    /**
     * Returned from onBind, so every binding client gets the same binder object.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Stays null until the first start command, and each later start command replaces it.
     */
    private MediaPlayer mediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart can deliver a null intent, and both extras then fall back to their defaults.
        String title = intent != null ? intent.getStringExtra("title") : null;
        String content = intent != null ? intent.getStringExtra("content") : null;
        try {
            // Each start command creates a new player; the one an earlier start command made is
            // released first, and the last one is released in onDestroy.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            // MediaPlayer.create returns null when it fails, so the setLooping call below then
            // throws, and the catch stops the service.
            mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.runback);
            mediaPlayer.setLooping(true);
            // play muted
            mediaPlayer.setVolume(0f, 0f);

            // Android 8.0+ needs a notification channel for the foreground notification
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Re-creating a channel with an existing id leaves its importance unchanged, so
                // running this on every start command leaves the existing channel in place.
                NotificationChannel channel = new NotificationChannel("j_media_service", "\u540e\u53f0\u64ad\u653e\u97f3\u4e50", NotificationManager.IMPORTANCE_HIGH);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);

                Intent backToAppIntent = new Intent(this, PandoraEntry.class);
                // Tapping the notification opens the PandoraEntry activity.
                PendingIntent pendingIntent = PendingIntent.getActivity(this,0, backToAppIntent,0);

                try {
                    // app label and icon are used as notification defaults
                    ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    StringBuilder builder = new StringBuilder();
                    builder.append(info.loadLabel(getPackageManager()));
                    String name = builder.toString();

                    // A null or empty title keeps the app label: "" shows the label, while "Music"
                    // shows "Music".
                    String defaultTitle = name;
                    if(title != null){
                        if(!"".equals(title)){
                            defaultTitle = title;
                        }
                    }

                    // The default text is the label plus a fixed suffix, and only a non-empty
                    // content extra replaces it.
                    String text = name + "\u6b63\u5728\u8fd0\u884c";
                    if(content != null){
                        if(!"".equals(content)){
                            text = content;
                        }
                    }

                    Notification mNotification = new NotificationCompat.Builder(this,"j_media_service")
                            .setContentTitle(defaultTitle)
                            .setContentText(text)
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(info.icon)
                            .setContentIntent(pendingIntent)
                            .setOngoing(true)
                            .setAutoCancel(false)
                            .build();
                    // The media playback type is declared because this service holds the
                    // foreground state for audio playback; the typed call exists from Android 10.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        startForeground(NOTICE_ID, mNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                    } else {
                        startForeground(NOTICE_ID, mNotification);
                    }
                }
                catch (PackageManager.NameNotFoundException e){
                    // After this log the player still starts below, but startForeground has not
                    // been called for this start command.
                    Log.e(TAG, "\u83b7\u53d6\u5e94\u7528\u5305\u4fe1\u606f\u51fa\u9519");
                }
            }else {
                // Below Android 8.0 a blank Notification is passed, so it has no title, text or
                // tap action.
                startForeground(NOTICE_ID, new Notification());
            }
            // Playback starts after the foreground attempt on every branch. An exception anywhere
            // above is caught below, skips playback and stops the service.
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Stopping here ends the service, and onDestroy then releases whatever player was
            // created.
            stopSelf();
        }
        // Returns the base Service's default restart mode.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // The player is stopped before release, and the notification is cancelled by its id
            // afterwards.
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTICE_ID);
        Log.d(TAG, "MediaPlayService---->onDestroy\uff0c\u524d\u53f0service\u88ab\u6740\u6b7b");
    }

    /**
     * Lets a client bound in the same process call getService to reach this running instance
     * directly.
     */
    public class LocalBinder extends Binder {
      public MediaPlayService getService() {
        return MediaPlayService.this;
      }
    }
}
