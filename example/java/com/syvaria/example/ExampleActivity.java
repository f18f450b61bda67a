package com.syvaria.example;

import android.app.Activity;

/** The host app's Activity: the current activity that the modules ask for. */
public class ExampleActivity extends Activity {
}
