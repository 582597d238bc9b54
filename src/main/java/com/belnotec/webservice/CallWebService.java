/*
 * Wraps the app's SOAP web service: each instance method fills a request with named properties,
 * sends it over HTTP through ksoap2 and returns the response as a string, which for the image and
 * list calls is expected to be JSON. Every call follows the same steps: set ACTION_NAME and
 * METHOD_NAME, build a SoapObject, wrap it in a SOAP 1.1 envelope, call the endpoint, then call
 * toString() on the response. Several calls read login state from Global, and logOut() resets that
 * state. On failure most methods print the error and return their starting value (null or an empty
 * string), though memberAction rethrows.
 */
package com.belnotec.webservice;

import android.content.Context;
import android.util.Log;

import com.belnotec.objects.Global;
import com.belnotec.objects.Params;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CallWebService {
	/**
	 * One endpoint serves every SOAP call and is also the address that isOnline() probes.
	 */
	private static final String URL = "http://webservice.example/app/Service.asmx";

	/**
	 * Sent as the "type" property of LoadAllData; followList and usernameList use FOLLOW and
	 * USERNAME, and LIKE is not sent by any method here.
	 */
	public static String LOAD_ALL_DATA_LIKE = "Alike";
	public static String LOAD_ALL_DATA_FOLLOW = "AFollow";
	public static String LOAD_ALL_DATA_USERNAME = "AUsername";

	/**
	 * Sent as the "type" property of LoadImages by serviceImageAll (NEW), serviceImageRandom
	 * (RANDOM) and serviceImageHot (HOT).
	 */
	public static String LOAD_IMAGE_NEW = "New";
	public static String LOAD_IMAGE_RANDOM = "Random";
	public static String LOAD_IMAGE_HOT = "Hot";

	/**
	 * Sent as "type" to LoadMemberImages: the int overload of serviceImageMember always sends
	 * MEMBER, while the String overload forwards whatever the caller passes.
	 */
	public static String LOAD_MEMBER_IMAGE_LIKE = "MLike";
	public static String LOAD_MEMBER_IMAGE_UPLOAD = "MUpload";
	public static String LOAD_MEMBER_IMAGE_FOLLOW = "MFollow";
	public static String LOAD_MEMBER_IMAGE_MEMBER = "MMember";

	/**
	 * Each request method overwrites both fields before building its request, so they only hold
	 * the names of the most recent call on this instance.
	 */
	private String ACTION_NAME = "";
	private String METHOD_NAME = "";

	Context mContext;
	Params params;
	
	public CallWebService(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Values for the "type" argument of memberAction, passed through unchanged to the service.
	 */
	public static String MEMBER_ACTION_LIKE = "Like";
	public static String MEMBER_ACTION_UNLIKE = "Unlike";
	public static String MEMBER_ACTION_FOLLOW = "Follow";
	public static String MEMBER_ACTION_UNFOLLOW = "UnFollow";
	public static String MEMBER_ACTION_SHARE = "Share";

	/**
	 * Prefixes a fixed namespace URI; namespace("") is the request namespace, and
	 * namespace(ACTION_NAME) becomes the SOAPAction header.
	 */
	private static String namespace(String obj){
		return "http://tempuri.org/"+obj;
	}

	/**
	 * Both stubs return null without contacting the server, so callers must handle null.
	 */
	public String serviceServerVersion(){
		return null;
	}

	public String serviceServerPromotion(){
		return null;
	}

	/**
	 * Loads one page of images of the HOT type, and falls back to serviceImageRandom() when the
	 * call fails or the reply does not parse as a JSON array.
	 */
	public String serviceImageHot(int startIndex){
		ACTION_NAME = "LoadImages";
		METHOD_NAME = "LoadImages";

		String result = null;

		try {
			SoapObject Request = new SoapObject(namespace(""), METHOD_NAME);
			Request.addProperty("type", LOAD_IMAGE_HOT);
			// Callers pass a zero-based index while the service receives one-based values:
			// startIndex 0 is sent as 1, and 18 as 19.
			Request.addProperty("startIndex", startIndex+1);
			// Every image-loading call asks for at most 18 records per page.
			Request.addProperty("maxRecords", 18);

			// Create soap envelope
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// With dotNet set, ksoap2 serializes the parameters in the form that ASP.NET services
			// expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Request);

			HttpTransportSE sm = new HttpTransportSE(URL);
			sm.call(namespace(ACTION_NAME), envelope);
			result = envelope.getResponse().toString();
		} catch(Exception e){

		}

		// Fall back to random images when the response is not a JSON array
		try{
			// A null result from a failed call also throws here, so network errors and malformed
			// replies both lead to the fallback; an empty array "[]" parses and is returned as it
			// is.
			new JSONArray(result);
		} catch(Exception ex){
			result = serviceImageRandom();
		}

		return result;
	}

	/**
	 * Shared by every instance and never reset; because of the post-increment the first random
	 * call sends startIndex 1, the next sends 2, and so on, whatever page the caller is showing.
	 */
	static int randIndex = 1;
	public String serviceImageRandom() {
		ACTION_NAME = "LoadImages";
		METHOD_NAME = "LoadImages";

		String result = null;

		try {
			SoapObject Request = new SoapObject(namespace(""), METHOD_NAME);
			Request.addProperty("type", LOAD_IMAGE_RANDOM);
			Request.addProperty("startIndex", randIndex++);
			Request.addProperty("maxRecords", 18);

			// Create soap envelope
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Request);

			HttpTransportSE sm = new HttpTransportSE(URL);
			sm.call(namespace(ACTION_NAME), envelope);
			result = envelope.getResponse().toString();
		} catch(Exception e){
			e.printStackTrace();
		}

		return result;
	}

	// ----------------All
	public String serviceImageAll(int startIndex){
		ACTION_NAME = "LoadImages";
		METHOD_NAME = "LoadImages";

		String result = null;
		try {
			SoapObject Request = new SoapObject(namespace(""), METHOD_NAME);
			Request.addProperty("type", LOAD_IMAGE_NEW);
			Request.addProperty("startIndex", startIndex+1);
			Request.addProperty("maxRecords", 18);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Request);

			HttpTransportSE sm = new HttpTransportSE(URL);
			sm.call(namespace(ACTION_NAME), envelope);
			result = envelope.getResponse().toString();
		} catch(Exception e){
			e.printStackTrace();
		}
		// String concatenation turns a null result into the text "null", so failed calls are
		// logged too.
		Log.e("RES:", ""+result);
		return result;
	}

	/**
	 * Loads images for the user in Global.userSearchId, not for the logged-in user; type chooses
	 * which member list the service returns.
	 */
	public String serviceImageMember(int startIndex, String type) {
		ACTION_NAME = "LoadMemberImages";
		METHOD_NAME = "LoadMemberImages";

		String result = null;
		try {
			SoapObject Request = new SoapObject(namespace(""), METHOD_NAME);
			// A userSearchId of zero or less returns an empty string without any network call,
			// which differs from the null returned when the call itself fails.
			if(Global.userSearchId <=0){
				result = "";
			} else {
				Request.addProperty("userId", Global.userSearchId);
				Request.addProperty("startIndex", startIndex+1);
				Request.addProperty("maxRecords", 18);
				Request.addProperty("type", type);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(Request);

				HttpTransportSE sm = new HttpTransportSE(URL);
				sm.call(namespace(ACTION_NAME), envelope);
				result = envelope.getResponse().toString();
			}
		} catch(Exception e){

		}
		return result;
	}

	/**
	 * Returns an empty string at once unless someone is logged in (a non-empty Global.username and
	 * a positive Global.id); otherwise it requests images for the given userId with type MEMBER.
	 */
	public String serviceImageMember(int startIndex, int userId) {
		String result;
		if(Global.username != null && Global.username.length()>0){
			ACTION_NAME = "LoadMemberImages";
			METHOD_NAME = "LoadMemberImages";

			result = null;
			try {
				SoapObject Request = new SoapObject(namespace(""), METHOD_NAME);
				if(Global.id <=0){
					result = "";
				} else {
					Request.addProperty("userId", userId);
					Request.addProperty("startIndex", startIndex+1);
					Request.addProperty("maxRecords", 18);
					Request.addProperty("type", LOAD_MEMBER_IMAGE_MEMBER);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.setOutputSoapObject(Request);

					HttpTransportSE sm = new HttpTransportSE(URL);
					sm.call(namespace(ACTION_NAME), envelope);
					result = envelope.getResponse().toString();
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		} else {
			result = "";
		}
		return result;
	}

	/**
	 * Sends the image string and its name together with Global.username and Global.id, so the
	 * uploader is the logged-in user.
	 */
	public String uploadImage(String img, String imgName, String username) {
		ACTION_NAME = "Upload";
		METHOD_NAME = "Upload";

		String result = null;

		try {
			SoapObject Request = new SoapObject(namespace(""), METHOD_NAME);

			Request.addProperty("img", img);
			Request.addProperty("imgName", imgName);
			Request.addProperty("userName", Global.username);
			Request.addProperty("userId", Global.id);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Request);

			HttpTransportSE sm = new HttpTransportSE(URL);
			sm.call(namespace(ACTION_NAME), envelope);

			result = envelope.getResponse().toString();

		} catch(Exception e){
			e.printStackTrace();
		} catch(Error e){
			result = "false";
		}
		
		return result;
	}

	/**
	 * Sends a like, follow, share or undo action for userId on the item imageId; the item id goes
	 * out under the property name "actionId".
	 */
	public String memberAction(int imageId, int userId, String type){
		ACTION_NAME = "MemberAction";
		METHOD_NAME = "MemberAction";

		// This initial value is never returned on failure, since the catch always throws; the
		// caller sees either the service reply or an unchecked exception.
		String result = "";
		try {
			SoapObject Request = new SoapObject(namespace(""), METHOD_NAME);
			Request.addProperty("userId", userId);
			Request.addProperty("actionId", imageId);
			Request.addProperty("type", type);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Request);

			HttpTransportSE sm = new HttpTransportSE(URL);
			sm.call(namespace(ACTION_NAME), envelope);
			result = envelope.getResponse().toString();
		} catch(Exception e){
			// the caller keeps its state when the action fails
			throw new RuntimeException(e);
		}

		return result;
	}

	/**
	 * Returns the service reply as text, or an empty string if the call throws, so callers must
	 * tell an empty reply from a rejected registration.
	 */
	public String register(String username, String password, String email) {
		ACTION_NAME = "Register";
		METHOD_NAME = "Register";

		String result = "";
		try {
			SoapObject Request = new SoapObject(namespace(""), METHOD_NAME);
			Request.addProperty("userName", username);
			Request.addProperty("password", password);
			Request.addProperty("email", email);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Request);

			HttpTransportSE sm = new HttpTransportSE(URL);
			sm.call(namespace(ACTION_NAME), envelope);

			result = envelope.getResponse().toString();
		} catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Does not touch Global; storing the returned user data is up to the caller.
	 */
	public String login(String username, String password) {
		ACTION_NAME = "Login";
		METHOD_NAME = "Login";

		String result = "";
		try {
			SoapObject Request = new SoapObject(namespace(""), METHOD_NAME);
			Request.addProperty("userName", username);
			Request.addProperty("password", password);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Request);

			HttpTransportSE sm = new HttpTransportSE(URL);
			sm.call(namespace(ACTION_NAME), envelope);

			result = envelope.getResponse().toString();
		} catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The yahoo parameter goes out under the property name "nickchat", and username identifies
	 * which record to update.
	 */
	public String updateInfo(String username, String name, String email, String alias, String phone, String yahoo) {
		ACTION_NAME = "UpdateInfo";
		METHOD_NAME = "UpdateInfo";

		String result = "";
		try {
			SoapObject Request = new SoapObject(namespace(""), METHOD_NAME);
			Request.addProperty("name", name);
			Request.addProperty("username", username);
			Request.addProperty("email", email);
			Request.addProperty("alias", alias);
			Request.addProperty("phone", phone);
			Request.addProperty("nickchat", yahoo);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Request);

			HttpTransportSE sm = new HttpTransportSE(URL);
			sm.call(namespace(ACTION_NAME), envelope);

			result = envelope.getResponse().toString();
		} catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	public String changePass(String username, String oldpass, String newpass) {
		ACTION_NAME = "ChangePass";
		METHOD_NAME = "ChangePass";

		String result = "";
		try {
			SoapObject Request = new SoapObject(namespace(""), METHOD_NAME);
			Request.addProperty("userName", username);
			Request.addProperty("oldPassword", oldpass);
			Request.addProperty("newPassword", newpass);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Request);

			HttpTransportSE sm = new HttpTransportSE(URL);
			sm.call(namespace(ACTION_NAME), envelope);

			result = envelope.getResponse().toString();
		} catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Fetches the profile for the given id, returning an empty string on failure.
	 */
	public String getUserInfo(int id) {
		ACTION_NAME = "GetInfo";
		METHOD_NAME = "GetInfo";

		String result = "";
		try {
			SoapObject Request = new SoapObject(namespace(""), METHOD_NAME);
			Request.addProperty("id", id);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Request);

			HttpTransportSE sm = new HttpTransportSE(URL);
			sm.call(namespace(ACTION_NAME), envelope);

			result = envelope.getResponse().toString();
		} catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Asks LoadAllData for the FOLLOW list of userId; returns null on failure, unlike the account
	 * calls, which return an empty string.
	 */
	public String followList(int userId) {
		ACTION_NAME = "LoadAllData";
		METHOD_NAME = "LoadAllData";

		String result = null;
		try {
			SoapObject Request = new SoapObject(namespace(""), METHOD_NAME);
			Request.addProperty("userId", userId);
			Request.addProperty("type", LOAD_ALL_DATA_FOLLOW);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Request);

			HttpTransportSE sm = new HttpTransportSE(URL);
			sm.call(namespace(ACTION_NAME), envelope);

			result = envelope.getResponse().toString();
		} catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends only the type, with no user id, and catches Error as well as Exception, returning null
	 * in both cases.
	 */
	public String usernameList() {
		ACTION_NAME = "LoadAllData";
		METHOD_NAME = "LoadAllData";

		String result = null;
		try {
			SoapObject Request = new SoapObject(namespace(""), METHOD_NAME);
			Request.addProperty("type", LOAD_ALL_DATA_USERNAME);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Request);

			HttpTransportSE sm = new HttpTransportSE(URL);
			sm.call(namespace(ACTION_NAME), envelope);

			result = envelope.getResponse().toString();
		} catch(Exception e){
			e.printStackTrace();
		} catch(Error e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Uses Global.id as the user, so after logOut() the request is sent with id -1.
	 */
	public String friendList() {
		ACTION_NAME = "Friend";
		METHOD_NAME = "Friend";

		String result = "";
		try {
			SoapObject Request = new SoapObject(namespace(""), METHOD_NAME);
			Request.addProperty("id", Global.id);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Request);

			HttpTransportSE sm = new HttpTransportSE(URL);
			sm.call(namespace(ACTION_NAME), envelope);

			result = envelope.getResponse().toString();
		} catch(Exception e){
			e.printStackTrace();
		} catch(Error e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Checks reachability with a plain HTTP request to the service address; only status 200 counts
	 * as online, and any exception, including a timeout, gives false.
	 */
	public static boolean isOnline() {
		boolean result = false;
		try {
			URL url = new URL(URL);
			HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			urlc.setRequestProperty("Connection", "close");
			// A one-second connect timeout keeps the check short; the read timeout is left at its
			// default.
			urlc.setConnectTimeout(1000);
			urlc.connect();
			if (urlc.getResponseCode() == 200) {
				result = true;
			}
			urlc.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Clears the profile fields in Global; setting id to -1 makes the int overload of
	 * serviceImageMember return an empty string, because it requires Global.id to be positive.
	 */
	public void logOut() {
		Global.username = "";
		Global.name = "";
		Global.email = "";
		Global.phone = "";
		Global.yahoo = "";
		Global.expDate = "";
		// isActive is reset to 1 rather than 0, and time to 0.
		Global.isActive = 1;
		Global.time = 0;
		Global.userSearch = "";
		Global.id = -1;
	}

}
