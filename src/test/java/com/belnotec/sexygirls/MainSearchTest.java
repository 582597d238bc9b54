/*
 * Checks MainSearch through InfoImg's view-user button. viewUser opens an image from a list,
 * clicks the button and returns the intent it started. The test either launches that intent as a
 * new MainSearch or delivers it to the running one with newIntent.
 */
package com.belnotec.sexygirls;

import static com.belnotec.sexygirls.MainTest.open;
import static com.belnotec.sexygirls.MainTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belnotec.ServiceTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** MainSearch, as InfoImg's view user brings it to the front. */
@RunWith(RobolectricTestRunner.class)
public class MainSearchTest extends ServiceTestBase {

    static Intent viewUser(Main list, int position) {
        InfoImg info = open(list, position).get();
        info.findViewById(R.id.btnview).performClick();
        return shadowOf(info).getNextStartedActivity();
    }

    @Test
    public void viewUserListsThatUsersImages() throws Exception {
        loginAndUpload("ann", "a1", "a2");
        loginAndUpload("bob", "b1");
        call.logOut();
        Main main = startMain();

        // Main's newest-first list is b1, a2, a1, so position 1 is an image of the first user,
        // whose two uploads then appear in the search.
        ActivityController<MainSearch> c = Robolectric.buildActivity(MainSearch.class, viewUser(main, 1)).setup();
        final MainSearch search = c.get();
        waitFor(() -> search.adapter.getCount() == 2);
        assertEquals("ann", search.getTitle().toString());
        assertEquals("a2", search.adapter.getItem(0));
        assertEquals("a1", search.adapter.getItem(1));

        // Viewing the same user again through a new intent must leave the title unchanged.
        c.newIntent(viewUser(search, 0));
        assertEquals("ann", search.getTitle().toString());
        // Position 0 in Main is the second user's image, so the search switches user and reloads
        // to one item.
        c.newIntent(viewUser(main, 0));
        waitFor(() -> search.adapter.getCount() == 1);
        assertEquals("bob", search.getTitle().toString());
        assertEquals("b1", search.adapter.getItem(0));
    }
}
