/*
 * Reads the auto-start delay in seconds stored through Util, then opens this package's launcher
 * activity either at once or when a CountDownTimer finishes. startMainActivity resolves that
 * activity, launches it in a new task and then stops the service, which leads to onDestroy. The
 * service is only started, never bound, so onBind returns null.
 */
package top.brasatix.lib;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.CountDownTimer;
import android.os.IBinder;

import java.util.List;

public class DelayStartService extends Service {
    private static final String TAG = "DelayStartService";

    @Override
    public void onCreate() {
        super.onCreate();
        Util.log("自启服务：启动");
        // Returns 0 when nothing was stored, and values written by Util.setDelay are never
        // negative.
        int delayTime = Util.getDelay(this);
        if(delayTime==0){
            Util.log("自启服务：无延时自启");
            startMainActivity();
            return;
        }
        Util.log("自启服务：延时"+delayTime+"秒 自启");
        // Seconds are turned into milliseconds: a delay of 5 gives a 5000 ms timer that ticks
        // every 1000 ms and logs the whole seconds left, using integer division, before onFinish
        // runs.
        new CountDownTimer(delayTime*1000L, 1000)
        {
                public void onTick(long millisUntilFinished) {
                Util.log("自启服务：倒计时："+millisUntilFinished/1000);
            }

            public void onFinish() {
                startMainActivity();
            }

        }
        .start();
    }

    private void startMainActivity() {
        Util.log("自启服务：启动Activity");
        try {
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            // NEW_TASK is needed to start an activity from a service context, which has no task of
            // its own.
            resolveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            String pkgName = this.getPackageName();
            Util.log("package:"+pkgName);
            resolveIntent.setPackage(pkgName);
            PackageManager packageManager = getPackageManager();
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(resolveIntent, 0);
            // Takes the first match. An empty list makes next() throw; the catch below logs it and
            // no activity starts.
            ResolveInfo resolveInfo = resolveInfoList.iterator().next();
            if (resolveInfo != null) {
                String className = resolveInfo.activityInfo.name;
                Util.log("className:"+className);
                Util.log(pkgName+className);
                ComponentName component = new ComponentName(pkgName, className);
                resolveIntent.setComponent(component);
                startActivity(resolveIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.log(e.getMessage());
        }
        // Reached whether the launch succeeded or threw an Exception, so each run ends after one
        // attempt.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Util.log("自启服务：自启结束");
        stopForeground(true);
    }
}
