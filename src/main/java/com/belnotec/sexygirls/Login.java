/*
 * Takes the typed credentials on a button tap and calls the web service's login on a new thread.
 * The Handler made in onCreate hands the answer back to the main thread, so Global and the views
 * are only touched there. A parsable user record fills Global's login fields; any other answer
 * leaves the screen open and shows a toast.
 */
package com.belnotec.sexygirls;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.belnotec.objects.Global;
import com.belnotec.webservice.CallWebService;

import org.json.JSONObject;

/** Logs a user in: on success Global holds the user and the screen closes with RESULT_OK. */
public class Login extends Activity implements OnClickListener {
	EditText username, password;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		username = findViewById(R.id.edt_username);
		password = findViewById(R.id.edt_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		handler = new Handler();
	}

	@Override
	public void onClick(View v) {
		final String user = username.getText().toString();
		final String pass = password.getText().toString();
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String res = new CallWebService(Login.this).login(user, pass);
				handler.post(new Runnable() {

					@Override
					public void run() {
						// anything but the user's record is a refusal, or no answer at all
						try {
							// getInt and getString throw when the answer is not a JSON object or
							// lacks id or username, and either case ends in the catch below.
							JSONObject o = new JSONObject(res);
							Global.id = o.getInt("id");
							Global.username = o.getString("username");
							Global.name = o.optString("name");
							Global.email = o.optString("email");
							Global.phone = o.optString("phone");
							Global.yahoo = o.optString("nickchat");
							// When the record has no active field it defaults to 1, so the account
							// counts as active.
							Global.isActive = o.optInt("active", 1);
							setResult(RESULT_OK);
							finish();
						} catch (Exception e) {
							// An empty answer is taken as no reply at all and shows noconnect; any
							// other unparsable text, such as a refusal, shows err_loginpass.
							Toast.makeText(Login.this, res.length() == 0 ? R.string.noconnect : R.string.err_loginpass,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
}
