package com.veldatra.bottle.ui;

import android.app.Activity;

// The composer that its callers start; what it does is written in a later issue.
public class ExpandEditActivity extends Activity {
}
