/*
 * Exposes setDelay to JavaScript through the uni-app bridge. It stores the auto-start delay and
 * the debug flag via Util, then answers the caller with a JSON result built by handleResult.
 */
package top.brasatix.lib;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

public class DeviceModule extends UniModule {
    private final static String TAG = "DeviceModule";

    @UniJSMethod(uiThread = true)
    public void setDelay(JSONObject options, UniJSCallback callback) {
        // Acts only when the instance's context is an Activity. Otherwise it returns without
        // invoking the callback.
        if (mUniSDKInstance != null && (mUniSDKInstance.getContext() instanceof Activity)) {
            Integer delayValue = options.getInteger("delay");
            // A missing delay key answers with code 0. A present value is then read again as a
            // primitive int.
            if(delayValue==null){
                handleResult(0, "please provide a 'delay' value", null, callback);
                return;
            }
            int delay = options.getIntValue("delay");
            // An absent debug key counts as false.
            boolean debug = options.getBoolean("debug")==null?false : options.getBoolean("debug");
            Log.e(TAG,"setDelay delay:"+delay+" debug:"+debug);
            Util.setDelay(mUniSDKInstance.getContext(),delay);
            Util.setDebug(mUniSDKInstance.getContext(),debug);
            handleResult(1, "set success", null, callback);
        }
    }


    /**
     * Builds a JSON object with code (1 for success, 0 for failure) and msg, and adds data only
     * when it is non-null. It also writes msg to both logs before invoking the callback.
     */
    private void handleResult(int code, String msg, String data, UniJSCallback callback) {
        UniLogUtils.e(TAG,msg);
        Log.e(TAG,msg);
        JSONObject res = new JSONObject();
        res.put("code", code);
        res.put("msg", msg);
        if (data != null) {
            res.put("data", data);
        }
        callback.invoke(res);
    }
}
