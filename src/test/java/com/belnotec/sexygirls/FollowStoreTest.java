/*
 * Checks the follow store that Main's onCreate opens. A repeated follow must keep a single row, a
 * lookup must match the whole id and not a prefix, and unfollow must remove the row.
 */
package com.belnotec.sexygirls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FollowStoreTest {
    @Test
    public void followAndUnfollowInTheStoreThatMainOpens() {
        Robolectric.buildActivity(Main.class).create();
        assertFalse(Main.sql.getfollow("7"));
        Main.sql.follow("7");
        // The second follow of the same id must not throw.
        Main.sql.follow("7");
        assertTrue(Main.sql.getfollow("7"));
        assertFalse(Main.sql.getfollow("77"));
        Main.sql.unfollow("7");
        assertFalse(Main.sql.getfollow("7"));
    }
}
