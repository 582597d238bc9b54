package com.belnotec.objects;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

/** A user as the web service's user record gives it. */
public class User {
	private int id;
	private String uploader = "";
	private String name = "";
	private String alias = "";
	private String email = "";
	private String fb = "";
	private String date = "";
	private boolean active = true;
	private int like, followed, upload;

	public User() {
	}

	/** Reads the server's user record; anything else throws. */
	public User(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		id = o.getInt("id");
		uploader = o.getString("username");
		name = o.optString("name");
		alias = o.optString("alias");
		email = o.optString("email");
		fb = o.optString("fb");
		date = o.optString("date");
		active = o.optInt("active", 1) == 1;
		like = o.optInt("liked");
		followed = o.optInt("followed");
		upload = o.optInt("uploaded");
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUploader() {
		return uploader;
	}

	public void setUploader(String uploader) {
		this.uploader = uploader;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public String getEmail() {
		return email;
	}

	public String getFb() {
		return fb;
	}

	public String getDate() {
		return date;
	}

	public int getLike() {
		return like;
	}

	public int getFollowed() {
		return followed;
	}

	public int getUpload() {
		return upload;
	}

	/** The colour of the uploader's name: green for an active account, red for a banned one. */
	public int getColor() {
		return active ? Color.rgb(0, 160, 0) : Color.RED;
	}
}
