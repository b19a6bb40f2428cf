/*
 * Puts the service into the foreground with a persistent notification whose title and text come
 * from the optional "title" and "content" extras of each start intent, with the app label as the
 * fallback. On Android 8.0 and later, each start command registers the "j_front_service" channel,
 * builds the notification and calls startForeground. Earlier versions pass a blank Notification
 * instead. The service cannot be bound, so it runs only while started, and onDestroy removes the
 * notification by its fixed id.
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
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import io.dcloud.PandoraEntry;

/**
 * Foreground service that keeps the app alive with an ongoing notification.
 */
public class DaemonService extends Service {
    /**
     * Both startForeground and the cancel in onDestroy use this id, so the notification that is
     * removed is the one that was posted. MediaPlayService uses a different id, so the two
     * notifications can be shown together.
     */
    public static final int NOTICE_ID = 10086;
    private static final String TAG = "DaemonService";

    private Handler handler=new Handler();

    private Runnable updateNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            updateNotification();
            // re-post the ongoing notification every second
            handler.postDelayed(this, 1000);
        }
    };

    private void updateNotification() {
        final NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification mNotification = new NotificationCompat.Builder(this,"j_front_service")
                .setOngoing(true)
                .build();
        manager.notify(NOTICE_ID, mNotification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "DaemonService---->onCreate\u88ab\u8c03\u7528\uff0c\u542f\u52a8\u524d\u53f0service");
        // A restarted service can receive a null intent, and both extras are then treated as
        // absent.
        String title = intent != null ? intent.getStringExtra("title") : null;
        String content = intent != null ? intent.getStringExtra("content") : null;
        // Android 8.0+ needs a notification channel for the foreground notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change that channel's
            // importance, so repeating this on every start command leaves the existing channel in
            // place.
            NotificationChannel channel = new NotificationChannel("j_front_service", "\u524d\u53f0\u901a\u77e5", NotificationManager.IMPORTANCE_HIGH);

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

                String defaultTitle = name;
                // A null or empty title keeps the app label: "" shows the label, while "Call"
                // shows "Call".
                if(title != null){
                    if(!"".equals(title)){
                        defaultTitle = title;
                    }
                }

                // The text follows the same rule: the default is the label followed by a fixed
                // suffix, and only a non-empty content extra replaces it.
                String text = name + "\u6b63\u5728\u8fd0\u884c";
                if(content != null){
                    if(!"".equals(content)){
                        text = content;
                    }
                }

                Notification mNotification = new NotificationCompat.Builder(this,"j_front_service")
                        .setContentTitle(defaultTitle)
                        .setContentText(text)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(info.icon)
                        .setContentIntent(pendingIntent)
                        .setOngoing(true)
                        .setAutoCancel(false)
                        .build();
                startForeground(NOTICE_ID, mNotification);
            }
            catch (PackageManager.NameNotFoundException e){
                // When the package lookup throws, only this error is logged and startForeground is
                // not called for this start command.
                Log.e(TAG, "\u83b7\u53d6\u5e94\u7528\u5305\u4fe1\u606f\u51fa\u9519");
            }
        }else {
            // Below Android 8.0 no channel is required, and the blank Notification carries no
            // title, text or tap action.
            startForeground(NOTICE_ID, new Notification());
        }
        // Returns the base Service's default restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null gives bindService callers no interface, so the service is only ever
        // started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification by its id once the service is destroyed.
        notificationManager.cancel(NOTICE_ID);
        Log.d(TAG, "DaemonService---->onDestroy\uff0c\u524d\u53f0service\u88ab\u6740\u6b7b");
    }
}
