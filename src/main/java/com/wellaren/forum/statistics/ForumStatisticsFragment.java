/*
 * Shows a forum module's statistics as a card whose rows are label/value pairs. The fragment
 * inflates a dark or light layout, then once the activity exists reads the module id from its
 * arguments and starts LoadStatisticsTask, which fetches the statistics off the main thread. The
 * task's post-execute step turns each non-null count into a StatisticsItem, builds a
 * StatisticsCard from them and swaps it into the card view, or shows the empty view when nothing
 * is available. The progress bar is shown before loading and faded out afterwards through
 * FadeOutListener. Reloads come from the refresh menu item or from a returning activity result
 * with request code 111.
 */
package com.wellaren.forum.statistics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.StatisticsItem;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.manager.ForumStore;
import com.wellaren.util.BaseAsyncTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import in.des2net.whatsapp.status.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment expecting an "ARG_MODULE_ID" long argument; onActivityCreated reads it without a null
 * check, so the arguments bundle must be set before the fragment is attached.
 */
public final class ForumStatisticsFragment extends Fragment {

    /**
     * Cast from the activity's application context in onCreate; later code reads the theme config
     * and forum store from it.
     */
    protected ApplicationContext appContext;
    protected long moduleId;

    /**
     * Holds the statistics card; it stays GONE until a load yields at least one row.
     */
    private CardViewNative statisticsCard;
    /**
     * Most recent load task, replaced on every reload; the refresh item reads its status to avoid
     * starting a second load while one is still running.
     */
    private LoadStatisticsTask loadTask;
    /**
     * Shown instead of the card when a load fails or returns no usable counts.
     */
    private TextView emptyView;
    private ForumModule forumModule;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Set here because onCreateView and onActivityCreated both read appContext, and they run
        // after onCreate.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the exact string "DARK" picks the dark layout; any other value falls back to the
        // light one.
        if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        }
        return inflater.inflate(R.layout.forum_statistics_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        moduleId = getArguments().getLong("ARG_MODULE_ID");
        forumModule = appContext.forumStore.getModule(moduleId);
        // Both views are looked up through the activity, so their ids must be somewhere in the
        // activity's current view hierarchy.
        statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        // Hidden until the first load finishes, so neither view shows while the progress bar is
        // up.
        statisticsCard.setVisibility(View.GONE);
        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        loadTask = new LoadStatisticsTask();
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);
        try {
            final MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            // Color.parseColor throws on an unparseable theme color; the catch below logs that and
            // leaves the refresh icon as the menu resource set it.
            int primaryColor = Color.parseColor(appContext.config.theme.ActionBarBgColor);
            // The refresh icon follows the action bar's contrast color: white when the contrast
            // color is white, black otherwise.
            if (ColorUtils.getContrastColor(primaryColor) == Color.WHITE) {
                refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A new load starts only when none has run yet or the last one has finished, so
                // repeated taps while loading do nothing.
                if (loadTask == null || loadTask.status == BaseAsyncTask.TaskStatus.FINISHED) {
                    loadTask = new LoadStatisticsTask();
                    loadTask.execute();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reload the statistics when the activity started with request code 111 returns
        if (requestCode == 111) {
            // Unlike the refresh item, this starts a new task without checking whether an earlier
            // one is still running.
            loadTask = new LoadStatisticsTask();
            loadTask.execute();
        }

    }


    /**
     * Fetches statistics in doInBackground and builds the UI in onPostExecute; the result passes
     * between them as a plain Object.
     */
    private final class LoadStatisticsTask extends BaseAsyncTask {

        private LoadStatisticsTask() {
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground() {
            // Returns null when loadStatistics caught an exception; onPostExecute treats that like
            // a failed call.
            return loadStatistics();
        }

        private ForumStore.ApiResult<ForumStatistics> loadStatistics() {
            ForumStore.ApiResult<ForumStatistics> result = null;
            try {
                // Forum info is loaded first when the module has none cached. If the module lookup
                // returned null, the exception is caught below and null is returned.
                if (forumModule.forumInfo == null) {
                    appContext.forumStore.loadForumInfo(moduleId);
                }

                result = appContext.forumStore.getStatistics(moduleId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return result;
        }

        @Override
        protected final void onPostExecute(Object obj) {
        	// Unchecked cast from the Object passed by doInBackground; obj is either null or the
        	// store's ApiResult.
        	ForumStore.ApiResult<ForumStatistics> result = (ForumStore.ApiResult<ForumStatistics>) obj;
            // The fragment may have been detached while the task ran; without this check getString
            // and the view updates would run against a fragment with no activity.
            if (isAdded()) {
                if (result != null && result.success && result.data != null) {
                    // Uses the default locale's pattern, which groups digits, so in a US locale
                    // 1234567 becomes "1,234,567".
                    DecimalFormat decimalFormat = new DecimalFormat();
                    List<StatisticsItem> items = new ArrayList<StatisticsItem>();

                    // Each count below is added only when present, so the card lists only the
                    // figures the server returned, always in this fixed order.
                    if (result.data.totalThreads != null) {
                        StatisticsItem item = new StatisticsItem();
                        item.label = getString(R.string.total_threads);
                        item.value = decimalFormat.format(result.data.totalThreads);
                        items.add(item);
                    }
                    if (result.data.totalPosts != null) {
                        StatisticsItem item = new StatisticsItem();
                        item.label = getString(R.string.total_posts);
                        item.value = decimalFormat.format(result.data.totalPosts);
                        items.add(item);
                    }
                    if (result.data.totalMembers != null) {
                        StatisticsItem item = new StatisticsItem();
                        item.label = getString(R.string.total_members);
                        item.value = decimalFormat.format(result.data.totalMembers);
                        items.add(item);
                    }
                    if (result.data.activeMembers != null) {
                        StatisticsItem item = new StatisticsItem();
                        item.label = getString(R.string.active_members);
                        item.value = decimalFormat.format(result.data.activeMembers);
                        items.add(item);
                    }
                    if (result.data.totalOnline != null) {
                        StatisticsItem item = new StatisticsItem();
                        item.label = getString(R.string.total_online);
                        item.value = decimalFormat.format(result.data.totalOnline);
                        items.add(item);
                    }
                    if (result.data.guestOnline != null) {
                        StatisticsItem item = new StatisticsItem();
                        item.label = getString(R.string.guest_online);
                        item.value = decimalFormat.format(result.data.guestOnline);
                        items.add(item);
                    }

                    // When a successful call carries no counts, the empty view is shown, just as
                    // it is for a failed call.
                    if (items.size() > 0) {
                        StatisticsCard card = new StatisticsCard(appContext);
                        card.items = items;
                        card.init();
                        // The first successful load sets the card; later reloads replace the card
                        // already in the view.
                        if (statisticsCard.getCard() == null) {
                            statisticsCard.setCard(card);
                        } else {
                            statisticsCard.replaceCard(card);
                        }
                        statisticsCard.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        statisticsCard.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    statisticsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    // A toast appears only when the failed result carries a non-empty message; a
                    // null result from an exception shows just the empty view.
                    if (result != null && result.message != null && result.message.length() > 0) {
                        Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                    }
                }

                try {
                    // getView is null if the fragment's view has been destroyed, and then the
                    // progress bar is left as it is.
                    if (getView() != null) {
                        final ProgressBar progressBar = ((ProgressBar) getView().findViewById(R.id.progress));
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        // The fade only animates; the listener sets GONE when it ends, so the bar
                        // doesn't reappear after the animation.
                        animation.setAnimationListener(new FadeOutListener(progressBar));
                        progressBar.startAnimation(animation);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }

        @Override
        protected final void onPreExecute() {
            // getView may be null at this point; the NullPointerException is caught and logged
            // instead of stopping the load.
            try {
                ((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * Holds the progress bar it was built with and hides it once the fade-out ends; the start and
     * repeat callbacks do nothing.
     */
    final class FadeOutListener implements Animation.AnimationListener {

        private ProgressBar progressBar;

        public FadeOutListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Card listing one row per StatisticsItem. items must be assigned before rows are built,
     * because initChildren() iterates over it without a null check.
     */
    public final class StatisticsCard extends CardWithList {

        /**
         * Filled by onPostExecute from the non-null statistics, in display order.
         */
        List<StatisticsItem> items;

        /**
         * Rebuilt from scratch on each initChildren call, so rows never carry over from an earlier
         * build.
         */
        private List<CardWithList.ListObject> rows;

        public StatisticsCard(Context context) {
            super(context);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            rows = new ArrayList<CardWithList.ListObject>();
            for (StatisticsItem item : items) {
                // Every row gets the same list icon; only label and value differ per item.
                StatisticsRowCard subCard = new StatisticsRowCard(this);
                subCard.label = item.label;
                subCard.value = item.value;
                subCard.iconRes = R.drawable.ic_view_list_grey600_18dp;
                rows.add(subCard);
            }
            return rows;
        }

        public final class StatisticsRowCard extends CardWithList.DefaultListObject {
            public int iconRes;
            public String label;
            public String value;

            public StatisticsRowCard(Card mainCard) {
                super(mainCard);

                // The row shows a shortened value, so a tap shows the full value in a toast
                // through the application context.
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public final void onItemClick(CardWithList.ListObject card) {
                        StatisticsRowCard subCard = (StatisticsRowCard) card;
                        Toast.makeText(appContext, subCard.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        @Override
        protected final void initCard() {
            a(false);
        }

        @Override
        protected final CardHeader initCardHeader() {
            // Header title comes from the fragment's string resources; iconUrl is not set here, so
            // the header icon stays hidden unless a URL is assigned later.
            StatisticsHeaderCard headerCard = new StatisticsHeaderCard(getContext());
            headerCard.setTitle(ForumStatisticsFragment.this.getString(R.string.statistics));
            return headerCard;
        }

        public final class StatisticsHeaderCard extends CardHeader {

            public String iconUrl;

            public StatisticsHeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (icon != null) {
                        // An empty or null iconUrl hides the icon view rather than leaving an
                        // empty image slot.
                        if (TextUtils.isEmpty(iconUrl)) {
                            icon.setVisibility(View.GONE);
                        } else {
                            try {
                                PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build());
                                controller.d_3 = false;
                                // Passing the old controller lets the view reuse what it already
                                // has when the same image is requested again.
                                icon.setController(controller
                                        .setOldController(icon.getController()).build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }
                    TextView titleView = (TextView) view.findViewById(R.id.card_header_title);
                    if (titleView != null) {
                        titleView.setText(mTitle);
                        // Title color follows the same "DARK" check used for the layouts.
                        if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                            titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        @Override
        public final View setupChildView(CardWithList.ListObject card, View convertView) {
            TextView label = (TextView) convertView.findViewById(R.id.row_label);
            TextView value = (TextView) convertView.findViewById(R.id.row_value);
            // The icon view is found with the support library's R id, so the row layouts must use
            // that id for their icon.
            ImageView icon = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);

            StatisticsRowCard subCard = (StatisticsRowCard) card;

            label.setText(subCard.label);
            // Values over 20 characters are cut to their first 19 characters plus "...": a
            // 25-character value shows as 19 characters followed by the three dots, 22 characters
            // in all.
            if (subCard.value.length() > 20) {
                value.setText(subCard.value.substring(0, 19) + "...");
            } else {
                value.setText(subCard.value);
            }
            icon.setImageResource(subCard.iconRes);
            // Tints the row icon with a fixed blue at alpha 200 of 255, whatever the theme.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }


        @Override
        public final int getChildLayoutId() {
            // Row layout follows the theme, so setupChildView relies on both layouts having the
            // row_label, row_value and icon ids.
            if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }
    }
}
