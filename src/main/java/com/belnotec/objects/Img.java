package com.belnotec.objects;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

/** An image as the web service lists it; its picture is fetched from url into bm. */
public class Img {
	public int favor;
	public String user;
	public int userid;
	public String url;
	private String name;
	private volatile Bitmap bm;

	public Img(JSONObject o) throws JSONException {
		name = o.getString("name");
		user = o.getString("user");
		userid = o.getInt("userid");
		favor = o.getInt("favor");
		url = o.getString("url");
	}

	public String getName() {
		return name;
	}

	public Bitmap getBm() {
		return bm;
	}

	public void setBm(Bitmap bm) {
		this.bm = bm;
	}
}
