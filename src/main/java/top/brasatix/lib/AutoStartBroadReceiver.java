/*
 * Caches the received context for Util, then starts DelayStartService, which waits the stored
 * delay and opens this package's launcher activity.
 */
package top.brasatix.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStartBroadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Util.init(context);
        context.startService(new Intent(context, DelayStartService.class));
        Util.log("收到开机广播");
    }
}
