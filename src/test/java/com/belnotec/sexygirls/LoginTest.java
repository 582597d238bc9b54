/*
 * Drives the real Login screen from InfoImg's follow button. The test registers an uploader and a
 * second user, logs out and opens the uploader's image. It then taps follow and builds Login from
 * the intent that follow started for a result. A wrong password must leave Login open with
 * err_loginpass; the right one must fill Global, finish with RESULT_OK, and let the next follow
 * reach the server.
 */
package com.belnotec.sexygirls;

import static com.belnotec.sexygirls.MainTest.open;
import static com.belnotec.sexygirls.MainTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.belnotec.ServiceTestBase;
import com.belnotec.objects.Global;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Login, as InfoImg opens it when nobody is logged in and follow is tapped. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServiceTestBase {

    /**
     * Fills both fields and taps the button. The answer arrives later through the main looper, so
     * callers must waitFor its effect.
     */
    static void logIn(Login login, String user, String pass) {
        ((EditText) login.findViewById(R.id.edt_username)).setText(user);
        ((EditText) login.findViewById(R.id.edt_password)).setText(pass);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void loggingInLetsFollowGoThrough() throws Exception {
        int ann = loginAndUpload("ann", "one");
        int bob = loginAndUpload("bob");
        call.logOut();
        ActivityController<InfoImg> c = open(startMain(), 0);
        final InfoImg info = c.get();
        info.findViewById(R.id.btnfollow).performClick();
        final Login login = Robolectric.buildActivity(Login.class,
                shadowOf(info).getNextStartedActivityForResult().intent).setup().get();

        logIn(login, "bob", "wrong");
        waitFor(() -> login.getString(R.string.err_loginpass).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        logIn(login, "bob", "pw");
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("bob", Global.username);
        assertEquals(bob, Global.id);
        assertEquals("bob@mail.test", Global.email);

        // InfoImg is paused and resumed so that it picks up the new login before follow is tapped
        // again.
        c.pause().resume();
        info.findViewById(R.id.btnfollow).performClick();
        waitFor(() -> ((TextView) info.findViewById(R.id.btnfollow)).getText().toString().equals(info.getString(R.string.unfollow)));
        // The uploader must now have one follower on the server.
        assertEquals(1, new JSONObject(call.getUserInfo(ann)).getInt("followed"));
    }
}
