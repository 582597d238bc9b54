package com.belnotec.objects;

/**
 * The app's shared state: the logged-in user (nobody at start), the user whose images are searched,
 * and the image that InfoImg shows.
 */
public class Global {
	public static String username = null;
	public static int id = -1;
	public static String name = "";
	public static String email = "";
	public static String phone = "";
	public static String yahoo = "";
	public static String expDate = "";
	public static int isActive = 1;
	public static int time = 0;

	public static String userSearch = "";
	public static int userSearchId = -1;

	public static Img img;
}
