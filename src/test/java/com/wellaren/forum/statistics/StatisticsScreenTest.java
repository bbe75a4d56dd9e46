/*
 * Drives the statistics screen through ForumStatisticsActivity against the forum server from
 * ScreenTestBase. Tests change the server's records or config, open or refresh the screen, and
 * read the card's texts: the header Statistics, then each counter's label followed by its value.
 * They also check the empty view, the toasts, and that reloads run one at a time.
 */
package com.wellaren.forum.statistics;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.entity.StatisticsItem;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.ScreenTestBase;
import com.wellaren.manager.ForumStore;

import in.des2net.whatsapp.status.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class StatisticsScreenTest extends ScreenTestBase {
    private ForumStatisticsActivity activity;

    private void open(Intent intent) throws InterruptedException {
        activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        settle();
    }

    private void open() throws InterruptedException {
        // Opens the screen as the forum card does, with the module id as ARG_MODULE_ID.
        open(new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", module.id));
    }

    private CardViewNative card() {
        return activity.findViewById(R.id.card_statistics_stats);
    }

    private void refresh() throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
    }

    private void assertEmptyView() {
        // With no counters to show, the card is hidden and the empty view is shown.
        assertEquals(View.GONE, card().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void opensFromTheForumCardWithTheCountersInOrder() throws Exception {
        // Adds threads 3 to 12345, which is 12343 records. With the two threads the data already
        // holds, the forum has 12345, shown with grouping as 12,345.
        for (int thread = 3; thread <= 12345; thread++) {
            server.records.get("thread").add(new String[] {String.valueOf(thread), "Thread " + thread});
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        row(main.findViewById(R.id.card_forum), "Statistics").performClick();
        // Reuses the intent that the Statistics row started, so the screen opens with the id the
        // account screen passed.
        open(shadowOf(app).getNextStartedActivity());
        assertNotNull(module.forumInfo);
        assertEquals(asList("Statistics", "Threads", "12,345", "Posts", "3", "Members", "3", "Active members", "2",
                "Online", "1", "Guests online", "1"), texts(card()));
        TextView title = card().findViewById(R.id.card_header_title);
        // Without the dark theme, the title takes the light theme's colour.
        assertEquals(app.getResources().getColor(R.color.theme_light_title), title.getCurrentTextColor());
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void darkThemePicksDarkLayoutsAndTitleColour() throws Exception {
        app.config.theme.PrimaryBgColor = "DARK";
        open();
        TextView title = card().findViewById(R.id.card_header_title);
        assertEquals(app.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        assertEquals(0xFFEEEEEE, ((TextView) card().findViewById(R.id.row_label)).getCurrentTextColor());
    }

    @Test
    public void showsOnlyTheCountersTheServerGives() throws Exception {
        // The server sends only the counters named in this setting; the rows keep their fixed
        // order and skip the rest.
        server.config.put("statistics", "totalPosts,guestOnline");
        open();
        assertEquals(asList("Statistics", "Posts", "3", "Guests online", "1"), texts(card()));
        // An empty list gives no counters, so the refresh leaves the empty view.
        server.config.put("statistics", "");
        refresh();
        assertEmptyView();
    }

    @Test
    public void refusalShowsTheEmptyViewAndTheServersMessage() throws Exception {
        // The server refuses statistics with this message, which the screen shows as a toast.
        server.config.put("statisticsClosed", "Statistics are for members");
        open();
        assertEmptyView();
        assertEquals("Statistics are for members", ShadowToast.getTextOfLatestToast());
        // With the server stopped, the refresh fails; the empty view stays and no second toast
        // appears.
        server.http.stop(0);
        refresh();
        assertEmptyView();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void tapShowsTheFullValueThatARowCutsPast20Characters() throws Exception {
        open();
        row(card(), "Threads").performClick();
        // Tapping a row toasts its full value, here the two threads.
        assertEquals("2", ShadowToast.getTextOfLatestToast());

        ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Builds a card directly through the fragment's inner class, to feed it values of chosen
        // lengths.
        ForumStatisticsFragment.StatisticsCard statistics = fragment.new StatisticsCard(app);
        StatisticsItem twenty = new StatisticsItem();
        twenty.label = "Twenty";
        twenty.value = "12345678901234567890";
        StatisticsItem longer = new StatisticsItem();
        longer.label = "Longer";
        longer.value = "1,234,567,890,123,456,789";
        statistics.items = asList(twenty, longer);
        statistics.init();
        card().replaceCard(statistics);
        // A value of exactly 20 characters shows whole. The 25-character one keeps its first 19
        // characters and ends in ..., 22 characters in all.
        assertEquals(asList("Statistics", "Twenty", "12345678901234567890", "Longer", "1,234,567,890,123,4..."), texts(card()));
        row(card(), "Longer").performClick();
        assertEquals("1,234,567,890,123,456,789", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshAndResult111ReloadNewCountsOneAtATime() throws Exception {
        AtomicInteger loads = new AtomicInteger();
        // Counts getStatistics calls through a subclassed store on the same module.
        app.forumStore = new ForumStore(module) {
            @Override
            public ApiResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
                loads.incrementAndGet();
                return super.getStatistics(moduleId);
            }
        };
        open();
        server.records.get("thread").add(new String[] {"3", "New"});
        // Request code 111 with RESULT_OK reloads: the count goes to 2, and the new thread makes
        // Threads read 3.
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, Activity.RESULT_OK, null);
        settle();
        assertEquals(2, loads.get());
        // Index 2 is the first row's value, after the header and the Threads label.
        assertEquals("3", texts(card()).get(2));

        server.records.get("thread").add(new String[] {"4", "Newer"});
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // Two refresh clicks, the second inside refresh(), start only one load: the count reaches
        // 3, not 4, and Threads reads 4.
        refresh();
        assertEquals(3, loads.get());
        assertEquals("4", texts(card()).get(2));
    }
}
