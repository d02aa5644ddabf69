package com.fenvatra.sports.activity;

import android.app.Activity;

/**
 * Base of the app's screens; the theme has no window title, since each screen draws its own title bar.
 */
public class BaseActivity extends Activity {
}
