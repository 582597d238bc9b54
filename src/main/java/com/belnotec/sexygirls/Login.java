package com.belnotec.sexygirls;

import android.app.Activity;

/** Logs a user in. */
public class Login extends Activity {
}
