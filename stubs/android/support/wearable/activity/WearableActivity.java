// Stand-in for the wearable support library's WearableActivity: a plain Activity (no ambient mode).
package android.support.wearable.activity;

import android.app.Activity;

public class WearableActivity extends Activity {
}
