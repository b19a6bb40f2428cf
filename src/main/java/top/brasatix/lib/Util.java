/*
 * Keeps the auto-start settings in the private SharedPreferences file zz_start under the keys
 * delay and debug, plus a static context used for debug-gated output. init always replaces the
 * cached context, while the setters only fill it when it is empty. log and showToast produce
 * output only when a context is cached and debug is on, except that log still writes to Logcat
 * when no context is cached.
 */
package top.brasatix.lib;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Util {
    private static final String TAG = "delay_start：";
    private static Context mContext;

    public static void init(Context context){
        mContext = context;
    }

    public static void setDelay(Context context,int seconds){
        if(mContext ==null){
            mContext = context;
        }
        int delay = seconds;
        // Negative seconds are stored as 0; for example, -3 becomes 0, which DelayStartService
        // treats as starting without delay.
        if(seconds<0){
            delay = 0;
        }
       context.getSharedPreferences("zz_start",Context.MODE_PRIVATE).edit().putInt("delay",delay).apply(); ;
    }
    public static int getDelay(Context context){

       return context.getSharedPreferences("zz_start",Context.MODE_PRIVATE).getInt("delay",0);
    }
    public static void setDebug(Context context,boolean debug){
        if(mContext ==null){
            mContext = context;
        }
        context.getSharedPreferences("zz_start",Context.MODE_PRIVATE).edit().putBoolean("debug",debug).apply(); ;
    }
    public static boolean isDebug(Context context){

        return context.getSharedPreferences("zz_start",Context.MODE_PRIVATE).getBoolean("debug",false);
    }
    static Toast mToast;
    public static void showToast(String msg) {

        Context context = mContext;
        if(context==null){
            Log.e(TAG,"showToast no context");
            return  ;
        }
        if(!isDebug(context)){
            return;
        }

        // Cancelling the previous toast keeps only the newest message on screen instead of queuing
        // them.
        if (mToast != null) {
            //将原toast隐藏
            mToast.cancel();
            mToast = null;
        }
        mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        mToast.show();
    }
    public static void log(String msg){
        // Without a cached context, only Logcat gets the message. With one, debug off suppresses
        // both the toast and Logcat.
        if(mContext !=null){
            if(!isDebug(mContext)){
                return;
            }
            showToast(msg);
        }

        Log.e(TAG,msg);
    }
}
