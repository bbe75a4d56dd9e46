/*
 * Drives the account screen inside MainActivity against the forum server from ScreenTestBase. Each
 * test opens the activity and lets settle finish the loads. It then reads card rows as text lists,
 * clicks rows or menu items, and checks the intents, dialogs and stored credentials that follow.
 * Stored credentials make the next open sign in as alice, and server.config changes the forum
 * flags that the next load reads.
 */
package com.wellaren;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.*;
import com.wellaren.forum.statistics.ForumAccountFragment;
import com.wellaren.manager.ForumStore;

import in.des2net.whatsapp.status.R;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountScreenTest extends ScreenTestBase {
    private MainActivity activity;

    private void open() throws InterruptedException {
        // setup takes the activity through create, start and resume, so the account fragment is in
        // place before settle waits for its work.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    private ViewGroup card(int id) {
        return activity.findViewById(id);
    }

    private List<String> texts(int id) {
        return texts(card(id));
    }

    /**
     * Written under this module's keys, so the next opened screen signs in with them. The server
     * accepts secret for alice in these tests.
     */
    private void storeCredentials(String password) {
        app.credentialStore.setUsername(module, "alice");
        app.credentialStore.setPassword(module, password);
    }

    private MenuItem menuItem(int id) {
        // Rebuilds the menu and idles the main looper so the item reflects the current flags and
        // action bar colour.
        activity.invalidateOptionsMenu();
        shadowOf(getMainLooper()).idle();
        return shadowOf(activity).getOptionsMenu().findItem(id);
    }

    private void signOut(ViewGroup card, int answer) throws InterruptedException {
        row(card, "Sign out").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(answer).performClick();
        settle();
    }

    private Intent tap(int card, String row) {
        row(card(card), row).performClick();
        // Screens started without a result are read from the application's record, one per call in
        // start order.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void opensSignedOutWithBothCards() throws Exception {
        open();
        // Signed out, the account card shows its header Account, then Sign in and Sign up; the
        // forum card shows its header and two rows.
        assertEquals(asList("Account", "Sign in", "Sign up"), texts(R.id.card_account));
        assertEquals(asList("Forum", "People", "Statistics"), texts(R.id.card_forum));
        ImageView avatar = card(R.id.card_account).findViewById(R.id.card_header_ico);
        // A guest gets the light theme's default avatar.
        assertEquals(R.drawable.default_avatar_light, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // Advances the main looper's clock one second before checking that the progress view has
        // been hidden.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void darkThemePicksDarkLayoutsAndTitleColour() throws Exception {
        // Set before open so the new screen is built with the dark theme.
        app.config.theme.PrimaryBgColor = "DARK";
        open();
        TextView title = card(R.id.card_forum).findViewById(R.id.card_header_title);
        assertEquals(app.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        TextView label = card(R.id.card_forum).findViewById(R.id.row_label);
        // This is the dark layouts' row label colour.
        assertEquals(0xFFEEEEEE, label.getCurrentTextColor());
    }

    @Test
    public void signsInAgainWithStoredCredentialsOnlyWhenRight() throws Exception {
        // A wrong stored password leaves the screen signed out. The right one, on the next open,
        // shows the member name as header and member rows in place of Sign in and Sign up.
        storeCredentials("wrong");
        open();
        assertEquals(asList("Account", "Sign in", "Sign up"), texts(R.id.card_account));
        storeCredentials("secret");
        open();
        assertEquals(asList("alice", "Messages", "Conversations", "Profile", "Sign out"), texts(R.id.card_account));
    }

    @Test
    public void accountRowsFollowTheForumFlags() throws Exception {
        // With sign-up off, only Sign in remains for a guest.
        server.config.put("signUpEnabled", "0");
        open();
        assertEquals(asList("Account", "Sign in"), texts(R.id.card_account));
        // Cleared so that the next open takes the flags from the server again rather than the ones
        // already loaded.
        module.forumConfig = null;
        server.config.put("messageSupported", "0");
        server.config.put("conversationSupported", "0");
        storeCredentials("secret");
        open();
        // Messages and Conversations drop out when the server marks them unsupported.
        assertEquals(asList("alice", "Profile", "Sign out"), texts(R.id.card_account));
    }

    @Test
    public void peopleRowShowsToGuestsOnlyWhenAllowed() throws Exception {
        // Guests lose the People row while members keep it; peopleDisabled then removes it for
        // members too.
        server.config.put("guestPeopleVisible", "0");
        open();
        assertEquals(asList("Forum", "Statistics"), texts(R.id.card_forum));
        storeCredentials("secret");
        open();
        assertEquals(asList("Forum", "People", "Statistics"), texts(R.id.card_forum));
        module.forumConfig = null;
        server.config.put("peopleDisabled", "1");
        open();
        assertEquals(asList("Forum", "Statistics"), texts(R.id.card_forum));
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        open();
        row(card(R.id.card_account), "Sign in").performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // Sign in and Sign up are started for a result, with request codes 3 and 7, and are read
        // from the activity rather than the application.
        assertEquals(3, signIn.requestCode);
        row(card(R.id.card_account), "Sign up").performClick();
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        storeCredentials("secret");
        open();
        // Each entry holds the card id, the row label and the screen class that the row must
        // start.
        Object[][] rows = {{R.id.card_forum, "People", ForumPeopleActivity.class}, {R.id.card_forum, "Statistics", ForumStatisticsActivity.class},
                {R.id.card_account, "Messages", ForumMessageActivity.class}, {R.id.card_account, "Conversations", ForumConversationActivity.class},
                {R.id.card_account, "Profile", ForumProfileActivity.class}};
        for (Object[] row : rows) {
            Intent intent = tap((Integer) row[0], (String) row[1]);
            assertEquals(((Class<?>) row[2]).getName(), intent.getComponent().getClassName());
            // The -1 default makes a missing extra fail even when module.id is 0.
            assertEquals(module.id, intent.getLongExtra("ARG_MODULE_ID", -1));
            if (row[1].equals("Profile")) {
                assertEquals("alice", intent.getStringExtra("ARG_USER_NAME"));
                // Only Profile carries the member's name and server user id, which is 1 for alice.
                assertEquals(1L, intent.getLongExtra("ARG_USER_ID", -1));
            }
        }
    }

    @Test
    public void signOutAsksThenEndsTheSession() throws Exception {
        storeCredentials("secret");
        open();
        // Cancelling keeps the session and the stored password.
        signOut(card(R.id.card_account), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("alice", texts(R.id.card_account).get(0));
        assertEquals("secret", app.credentialStore.getPassword(module));

        // Confirming clears the stored credentials, the store's token and every server session's
        // member.
        signOut(card(R.id.card_account), DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("Account", "Sign in", "Sign up"), texts(R.id.card_account));
        assertNull(app.credentialStore.getUsername(module));
        assertNull(app.credentialStore.getPassword(module));
        assertFalse(app.forumStore.isLoggedIn());
        assertTrue(server.sessions.values().stream().allMatch(session -> session.member == null));

        storeCredentials("secret");
        // Hosting the fragment in an activity other than MainActivity checks that sign-out resets
        // the card there too.
        AppCompatActivity host = Robolectric.buildActivity(ForumPeopleActivity.class).setup().get();
        MainActivity.show(host, new ForumAccountFragment(), module.id);
        settle();
        signOut(host.findViewById(R.id.card_account), DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("Account", "Sign in", "Sign up"), texts(host.findViewById(R.id.card_account)));
    }

    @Test
    public void refreshAndResult111ReloadOneAtATime() throws Exception {
        AtomicInteger loads = new AtomicInteger();
        // Counts loadUser calls by swapping in a subclassed store on the same module before open;
        // the count of 1 after open shows the screen used it from its first load.
        app.forumStore = new ForumStore(module) {
            @Override
            public void loadUser(long moduleId) throws IOException, JSONException {
                loads.incrementAndGet();
                super.loadUser(moduleId);
            }
        };
        open();
        assertEquals(1, loads.get());
        ForumAccountFragment fragment = (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Request code 111 with RESULT_OK triggers a second user load.
        fragment.onActivityResult(111, Activity.RESULT_OK, null);
        settle();
        assertEquals(2, loads.get());

        storeCredentials("secret");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // Two refresh clicks before settle start only one load. The second click arrives while the
        // first load is still queued or running, so the count goes from 2 to 3, not 4.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        assertEquals(3, loads.get());
        // The new load also signs in with the credentials stored just before.
        assertEquals("alice", texts(R.id.card_account).get(0));
    }

    @Test
    public void searchShowsWhenAllowedAndOpensTheResults() throws Exception {
        open();
        MenuItem search = menuItem(R.id.menu_search);
        // Before any flag change, search is visible to a guest.
        assertTrue(search.isVisible());
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("welcome", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(module.id, intent.getLongExtra("ARG_MODULE_ID", -1));
        assertEquals("welcome", intent.getStringExtra("ARG_SEARCH_QUERY"));
        assertFalse(search.isActionViewExpanded());

        // Config is cleared and a refresh reloads it: guest search off hides the item, and signing
        // in on the next refresh shows it again.
        module.forumConfig = null;
        server.config.put("guestSearchAllowed", "0");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        assertFalse(menuItem(R.id.menu_search).isVisible());
        storeCredentials("secret");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        assertTrue(menuItem(R.id.menu_search).isVisible());
    }

    @Test
    public void iconsContrastWithTheActionBar() throws Exception {
        open();
        Object[][] cases = {{"#3F51B5", R.drawable.ic_refresh_white_24dp, R.drawable.ic_search_white_24dp},
                {"#FFEB3B", R.drawable.ic_refresh_black_24dp, R.drawable.ic_search_black_24dp}};
        for (Object[] c : cases) {
            app.config.theme.ActionBarBgColor = (String) c[0];
            assertEquals(c[1], shadowOf(menuItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
            assertEquals(c[2], shadowOf(menuItem(R.id.menu_search).getIcon()).getCreatedFromResId());
        }
        // An unparseable colour leaves the refresh item with no icon.
        app.config.theme.ActionBarBgColor = "not a colour";
        assertNull(menuItem(R.id.menu_refresh).getIcon());
    }
}
