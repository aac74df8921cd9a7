// Stand-in for the JPush Android SDK (not served): the Activity base class it offers.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
