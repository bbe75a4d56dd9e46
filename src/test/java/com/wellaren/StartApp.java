/*
 * Prints the account screen's two cards line by line once the app's first loads have settled.
 */
package com.wellaren;

import android.view.ViewGroup;

import com.wellaren.activity.MainActivity;

import in.des2net.whatsapp.status.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does, the manifest's application and then MainActivity, against the
 * running forum server stand-in, and prints each card of the account screen: its title, then its
 * rows. The README's start command runs it; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Unlike ScreenTestBase, this starts no server and keeps the url from config.properties.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreenTestBase.settle();
        for (int id : new int[] {R.id.card_account, R.id.card_forum}) {
            ViewGroup card = activity.findViewById(id);
            for (int i = 0; i < card.getChildCount(); i++) {
                // Child 0 is the card header and prints flush left. Rows are indented four spaces,
                // with their texts joined by two spaces.
                System.out.println((i == 0 ? "" : "    ") + String.join("  ", ScreenTestBase.texts(card.getChildAt(i))));
            }
        }
    }
}
