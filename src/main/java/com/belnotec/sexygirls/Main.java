package com.belnotec.sexygirls;

import android.app.Activity;
import android.os.Bundle;

import com.belnotec.objects.SQLite;

/** The app's start: opens the local follow store. */
public class Main extends Activity {
	public static SQLite sql;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sql = new SQLite(this);
	}
}
