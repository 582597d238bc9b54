package com.belnotec.sexygirls;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belnotec.objects.Global;
import com.belnotec.objects.Img;
import com.belnotec.objects.SQLite;
import com.belnotec.webservice.CallWebService;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The app's start: opens the local follow store and lists the newest images. A tap shows the image
 * in InfoImg while its picture is fetched.
 */
public class Main extends Activity implements OnItemClickListener {
	public static SQLite sql;

	ArrayList<Img> imgs = new ArrayList<Img>();
	ArrayAdapter<String> adapter;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sql = new SQLite(this);
		setContentView(R.layout.main);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView lv = findViewById(R.id.mainbody);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		handler = new Handler();
		load();
	}

	/** The list's images as the web service answers them. */
	protected String images(CallWebService call) {
		return call.serviceImageAll(0);
	}

	// loads the list off the main thread and shows it by name
	void load() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String res = images(new CallWebService(Main.this));
				handler.post(new Runnable() {

					@Override
					public void run() {
						imgs.clear();
						adapter.clear();
						try {
							JSONArray a = new JSONArray(res);
							for (int i = 0; i < a.length(); i++) {
								Img img = new Img(a.getJSONObject(i));
								imgs.add(img);
								adapter.add(img.getName());
							}
						} catch (Exception e) {
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Img img = imgs.get(position);
		Global.img = img;
		startActivity(new Intent(this, InfoImg.class));

		// InfoImg shows the size once the picture is here
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					InputStream in = new URL(img.url).openStream();
					img.setBm(BitmapFactory.decodeStream(in));
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
