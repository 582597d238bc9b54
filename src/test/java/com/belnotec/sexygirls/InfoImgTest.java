/*
 * Drives InfoImg by tapping a row of Main's list while a WebServiceStub answers on a fresh port.
 * Each test uploads pictures through loginAndUpload, starts Main and opens a row with
 * MainTest.open. It then checks the image and uploader cards, the follow button, the view-user
 * button and closing by a tap. Global is shared static state, so each test sets the logged-in user
 * with loginAndUpload or clears it with call.logOut before opening the screen.
 */
package com.belnotec.sexygirls;

import static com.belnotec.sexygirls.MainTest.open;
import static com.belnotec.sexygirls.MainTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belnotec.ServiceTestBase;
import com.belnotec.objects.Global;
import com.belnotec.webservice.CallWebService;

import java.time.Duration;
import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** InfoImg, opened from Main's list against the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InfoImgTest extends ServiceTestBase {
    int ann;

    /** ann uploads "one", 30x20; nobody is logged in; Main lists it; InfoImg shows it. */
    InfoImg openAnnsImage() throws Exception {
        ann = loginAndUpload("ann", "one");
        call.logOut();
        InfoImg a = open(startMain(), 0).get();
        // The bitmap is fetched on a thread that Main starts, so this runs the main looper until
        // Global.img holds it.
        waitFor(() -> Global.img.getBm() != null);
        return a;
    }

    static String text(InfoImg a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int visibility(InfoImg a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void imageCardShowsLoadingUntilThePictureArrives() throws Exception {
        loginAndUpload("ann", "one");
        // In a fresh service, image ids follow upload order, so id 1 is this first upload and the
        // like makes its voted count 1.
        call.memberAction(1, Global.id, CallWebService.MEMBER_ACTION_LIKE);
        Main main = startMain();
        final InfoImg a;
        synchronized (stub) { // the stand-in answers nothing, the picture neither, until this block ends
            a = open(main, 0).get();
            // While the lock is held the picture cannot arrive, so the measure field must still
            // show the loading text.
            assertEquals(a.getString(R.string.loading), text(a, R.id.txtMeasure));
        }
        // The measure is width x height: three letters times 10 px gives 30, by 20 px.
        waitFor(() -> text(a, R.id.txtMeasure).equals("30x20"));
        assertEquals("1", text(a, R.id.txtVoted));
        assertEquals("one", text(a, R.id.txtName));
        assertEquals("ann", text(a, R.id.txtUploader));
        assertEquals("ann", text(a, R.id.txtUploader2));
    }

    @Test
    public void uploaderCardIsFilledFromTheServer() throws Exception {
        int ann = loginAndUpload("ann", "one");
        call.updateInfo("ann", "Ann Lee", "ann@mail.test", "annie", "555", "annchat");
        call.memberAction(1, ann, CallWebService.MEMBER_ACTION_LIKE);
        int bob = loginAndUpload("bob", "two");
        // memberAction takes the followed user first and the follower second, as
        // CallWebServiceTest's follow lists show, so the uploader now has one follower.
        call.memberAction(ann, bob, CallWebService.MEMBER_ACTION_FOLLOW);
        Main main = startMain();

        // The list is newest first, so position 1 is the uploader's image and position 0 is the
        // second user's.
        final InfoImg a = open(main, 1).get();
        waitFor(() -> text(a, R.id.txtNameAlias).equals("Ann Lee(annie)"));
        assertEquals("1", text(a, R.id.txtFavorite));
        assertEquals("1", text(a, R.id.txtFollowed));
        assertEquals("1", text(a, R.id.txtUpload));
        assertEquals("ann@mail.test", text(a, R.id.txtEmail));
        // fb was never set, so the card is expected to show an empty string, not the layout's
        // dash.
        assertEquals("", text(a, R.id.txtFb));
        // The account was created during this test, so the date shown must be today's ISO date.
        assertEquals(LocalDate.now().toString(), text(a, R.id.txtDate));
        // rgb(0, 160, 0) is what User.getColor returns for an active account; both uploader labels
        // must use it.
        assertEquals(Color.rgb(0, 160, 0), ((TextView) a.findViewById(R.id.txtUploader)).getCurrentTextColor());
        assertEquals(Color.rgb(0, 160, 0), ((TextView) a.findViewById(R.id.txtUploader2)).getCurrentTextColor());

        final InfoImg b = open(main, 0).get();
        waitFor(() -> text(b, R.id.txtNameAlias).equals("bob"));
    }

    @Test
    public void uploaderCardKeepsTheLayoutTextWhenTheServiceIsDown() throws Exception {
        loginAndUpload("ann", "one");
        Main main = startMain();
        stub.stop();
        ActivityController<InfoImg> c = open(main, 0);
        InfoImg a = c.get();
        // A fixed wait lets the failing request return before the looper runs what it posted.
        // After that the fields must still hold the layout's dash.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-", text(a, R.id.txtNameAlias));
        assertEquals("-", text(a, R.id.txtFollowed));
        assertEquals("-", text(a, R.id.txtDate));
        c.destroy();
    }

    @Test
    public void uploaderInfoButtonsFlipTheCards() throws Exception {
        InfoImg a = openAnnsImage();
        assertEquals(View.GONE, visibility(a, R.id.lluploader));
        // Buttons at even indexes show the uploader card and hide the image card, and odd ones do
        // the reverse, so the loop switches the cards back and forth.
        int[] buttons = {R.id.btnUploaderInfo, R.id.btnUploaderInfo2, R.id.btnUploaderInfo1, R.id.btnUploaderInfo3};
        for (int i = 0; i < buttons.length; i++) {
            int shown = i % 2 == 0 ? R.id.lluploader : R.id.llimg;
            int hidden = i % 2 == 0 ? R.id.llimg : R.id.lluploader;
            a.findViewById(buttons[i]).performClick();
            // The shown card is visible at once, but the other one is only expected to be GONE
            // after the looper has advanced a second.
            assertEquals(View.VISIBLE, visibility(a, shown));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.GONE, visibility(a, hidden));
        }
    }

    @Test
    public void viewUserBringsTheUploadersSearchToTheFront() throws Exception {
        InfoImg a = openAnnsImage();
        assertEquals("View ann", text(a, R.id.btnview));
        a.findViewById(R.id.btnview).performClick();
        assertEquals("ann", Global.userSearch);
        assertEquals(ann, Global.userSearchId);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(MainSearch.class.getName(), started.getComponent().getClassName());
        // REORDER_TO_FRONT lets a running MainSearch take the intent through onNewIntent, where it
        // reloads its list.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    @Test
    public void followNeedsALoginThenFollowsAndUnfollows() throws Exception {
        final InfoImg a = openAnnsImage();
        // With nobody logged in, follow must open Login for a result and show needlogin.
        a.findViewById(R.id.btnfollow).performClick();
        assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(a.getString(R.string.needlogin), ShadowToast.getTextOfLatestToast());

        // loginAndUpload sets Global.username and Global.id, so the next click runs as this second
        // user.
        loginAndUpload("bob");
        a.findViewById(R.id.btnfollow).performClick();
        waitFor(() -> text(a, R.id.btnfollow).equals(a.getString(R.string.unfollow)));
        assertEquals(a.getString(R.string.followed), ShadowToast.getTextOfLatestToast());
        assertTrue(Main.sql.getfollow("" + ann));
        assertEquals(1, new JSONObject(call.getUserInfo(ann)).getInt("followed"));

        a.findViewById(R.id.btnfollow).performClick();
        waitFor(() -> text(a, R.id.btnfollow).equals(a.getString(R.string.follow)));
        assertEquals(a.getString(R.string.unfollowed), ShadowToast.getTextOfLatestToast());
        assertFalse(Main.sql.getfollow("" + ann));
        assertEquals(0, new JSONObject(call.getUserInfo(ann)).getInt("followed"));

        // With the service stopped the follow request fails, so the toast is noconnect, the label
        // stays follow and the store is unchanged.
        stub.stop();
        a.findViewById(R.id.btnfollow).performClick();
        waitFor(() -> a.getString(R.string.noconnect).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(a.getString(R.string.follow), text(a, R.id.btnfollow));
        assertFalse(Main.sql.getfollow("" + ann));
    }

    @Test
    public void followLabelFollowsTheStoreOnOpenAndResume() throws Exception {
        ann = loginAndUpload("ann", "one");
        Main main = startMain();
        // The id is written to the store directly, so the label must come from the store and not
        // from a server call.
        Main.sql.follow("" + ann);
        ActivityController<InfoImg> c = open(main, 0);
        assertEquals(c.get().getString(R.string.unfollow), text(c.get(), R.id.btnfollow));
        c.pause();
        Main.sql.unfollow("" + ann);
        c.resume();
        assertEquals(c.get().getString(R.string.follow), text(c.get(), R.id.btnfollow));
    }

    @Test
    public void aTapNoViewTakesClosesTheScreen() throws Exception {
        InfoImg a = openAnnsImage();
        long now = SystemClock.uptimeMillis();
        // The point is 5 px above the bottom-left corner of the window, where the test expects no
        // view to take the touch.
        int bottom = a.getWindow().getDecorView().getHeight() - 5;
        assertFalse(a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, bottom, 0)));
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.isFinishing());
    }
}
