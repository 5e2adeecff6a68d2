package com.evvito;

import android.app.Activity;

/**
 * The screen that a fingerprint match opens.
 */
public class EvviToActivity extends Activity {
}
