// Stand-in for the uni-app runtime (not served by any registry): the page instance a module belongs to.
package io.dcloud.feature.uniapp;

import android.content.Context;

public class AbsSDKInstance {
    private final Context context;

    /** The host hands in the activity the page runs on. */
    public AbsSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
