package com.wellaren.forum.statistics;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.StatisticsItem;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.Screens;
import com.wellaren.manager.ForumStore;

import forumserver.ForumServer;

import in.des2net.whatsapp.status.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class StatisticsScreenTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    private ForumServer server;
    private ForumModule module;
    private ForumStatisticsActivity activity;

    @Before
    public void serve() throws IOException {
        server = Screens.serve(app);
        module = app.forumStore.getModule(app.config.forumModuleId);
    }

    @After
    public void stop() {
        server.http.stop(0);
    }

    private void open(Intent intent) throws InterruptedException {
        activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        Screens.settle();
    }

    private void open() throws InterruptedException {
        open(new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", module.id));
    }

    private CardViewNative card() {
        return activity.findViewById(R.id.card_statistics_stats);
    }

    private void refresh() throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        Screens.settle();
    }

    private void assertEmptyView() {
        assertEquals(View.GONE, card().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void opensFromTheForumCardWithTheCountersInOrder() throws Exception {
        for (int thread = 3; thread <= 12345; thread++) {
            server.records.get("thread").add(new String[] {String.valueOf(thread), "Thread " + thread});
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        Screens.row(main.findViewById(R.id.card_forum), "Statistics").performClick();
        open(shadowOf(app).getNextStartedActivity());
        assertNotNull(module.forumInfo);
        assertEquals(asList("Statistics", "Threads", "12,345", "Posts", "3", "Members", "3", "Active members", "2",
                "Online", "1", "Guests online", "1"), Screens.texts(card()));
        TextView title = card().findViewById(R.id.card_header_title);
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
        server.config.put("statistics", "totalPosts,guestOnline");
        open();
        assertEquals(asList("Statistics", "Posts", "3", "Guests online", "1"), Screens.texts(card()));
        server.config.put("statistics", "");
        refresh();
        assertEmptyView();
    }

    @Test
    public void refusalShowsTheEmptyViewAndTheServersMessage() throws Exception {
        server.config.put("statisticsClosed", "Statistics are for members");
        open();
        assertEmptyView();
        assertEquals("Statistics are for members", ShadowToast.getTextOfLatestToast());
        server.http.stop(0);
        refresh();
        assertEmptyView();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void tapShowsTheFullValueThatARowCutsPast20Characters() throws Exception {
        open();
        Screens.row(card(), "Threads").performClick();
        assertEquals("2", ShadowToast.getTextOfLatestToast());

        ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ForumStatisticsFragment.StatisticsCard statistics = fragment.new StatisticsCard(app);
        StatisticsItem twenty = new StatisticsItem();
        twenty.label = "Twenty";
        twenty.value = "12345678901234567890";
        StatisticsItem longer = new StatisticsItem();
        longer.label = "Longer";
        longer.value = "1,234,567,890,123,456,789";
        statistics.items = asList(twenty, longer);
        statistics.A();
        card().a(statistics);
        assertEquals(asList("Statistics", "Twenty", "12345678901234567890", "Longer", "1,234,567,890,123,4..."), Screens.texts(card()));
        Screens.row(card(), "Longer").performClick();
        assertEquals("1,234,567,890,123,456,789", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshAndResult111ReloadNewCountsOneAtATime() throws Exception {
        AtomicInteger loads = new AtomicInteger();
        app.forumStore = new ForumStore(module) {
            @Override
            public ApiResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
                loads.incrementAndGet();
                return super.getStatistics(moduleId);
            }
        };
        open();
        server.records.get("thread").add(new String[] {"3", "New"});
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, Activity.RESULT_OK, null);
        Screens.settle();
        assertEquals(2, loads.get());
        assertEquals("3", Screens.texts(card()).get(2));

        server.records.get("thread").add(new String[] {"4", "Newer"});
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        refresh();
        assertEquals(3, loads.get());
        assertEquals("4", Screens.texts(card()).get(2));
    }
}
