package com.belnotec.sexygirls;

import android.app.Activity;

/** Lists the images of Global.userSearch. */
public class MainSearch extends Activity {
}
