// Stand-in for the uni-app runtime (not served by any registry): its launcher activity, which would load the app's pages.
package io.dcloud;

import android.app.Activity;

public class PandoraEntry extends Activity {
}
