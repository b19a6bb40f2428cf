// Stand-in for the uni-app runtime (not served by any registry): the base of a uni module.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.AbsSDKInstance;

public class UniModule {
    /** Set by the runtime (here, the host) when it creates the module for a page. */
    public AbsSDKInstance mUniSDKInstance;

    /** The runtime forwards the page activity's results here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
