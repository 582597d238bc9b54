/*
 * Provides startMain and open, the helpers the other activity tests import, and checks Main's
 * listing. startMain builds Main and runs the main looper until the adapter has rows. open taps a
 * row, checks that InfoImg was started and builds an InfoImg with the same intent.
 */
package com.belnotec.sexygirls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.belnotec.ServiceTestBase;
import com.belnotec.objects.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app's start: Main against the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends ServiceTestBase {

    /** Starts Main and waits for its list. */
    static Main startMain() throws InterruptedException {
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        waitFor(() -> main.adapter.getCount() > 0);
        return main;
    }

    /** Taps the image at position in activity's list and opens the InfoImg that it starts. */
    static ActivityController<InfoImg> open(Main activity, int position) {
        ListView lv = (ListView) activity.findViewById(R.id.mainbody);
        // performItemClick reaches Main's onItemClick, which sets Global.img and starts fetching
        // the picture before InfoImg is built.
        lv.performItemClick(lv.getChildAt(position), position, position);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoImg.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(InfoImg.class, started).setup();
    }

    @Test
    public void listsTheNewestImagesAndATapShowsOneWithItsPicture() throws Exception {
        loginAndUpload("ann", "one", "three");
        Main main = startMain();
        assertNotNull(Main.sql);
        // The list is newest first, and three was uploaded after one.
        assertEquals("three", main.adapter.getItem(0));
        assertEquals("one", main.adapter.getItem(1));

        open(main, 1);
        assertEquals("one", Global.img.getName());
        waitFor(() -> Global.img.getBm() != null);
        // The width is 30 px because loginAndUpload makes each picture 10 px per letter of its
        // name, and one has three letters.
        assertEquals(30, Global.img.getBm().getWidth());
        assertEquals(20, Global.img.getBm().getHeight());
    }
}
