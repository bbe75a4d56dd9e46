/*
 * Shows a forum module's account page as two cards: one with account actions and one with forum
 * links, filled in after a background load. onActivityCreated finds the module from the id in the
 * fragment arguments, hides both card views and starts LoadAccountTask. That task loads any
 * missing forum config and user, signing in with stored credentials when needed, then builds fresh
 * cards whose rows depend on sign-in state and config, and fades out the progress bar. Row clicks
 * dispatch on an action string to open other activities or to sign out. The options menu offers
 * refresh and, where allowed, a search box that opens the search activity.
 */
package com.wellaren.forum.statistics;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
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

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.web.BaseFragment;
import com.wellaren.util.BaseAsyncTask;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import in.des2net.whatsapp.status.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields moduleId and account are set in onActivityCreated and read by every task, card and
 * click handler below, so none of them may run before that call.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Each run rebuilds both cards from the current account state, so it serves for the first
	 * load, for manual refresh and for the reload after sign-out.
	 */
	private final class LoadAccountTask extends BaseAsyncTask {
		private LoadAccountTask() {
		}

		/**
		 * Returns true when every needed step succeeds, including when nothing needed loading; any
		 * exception is logged and gives false. The config and user are fetched only when null. On
		 * a refresh with both already present, no request is made and the cards are rebuilt from
		 * the cached state.
		 */
		private Boolean loadAccount() {
			try {
				if (account.forumConfig == null) {
					context.forumStore.loadForumConfig(moduleId);
				}
				// A user is loaded only when none is held, so a signed-in refresh does not fetch
				// the user again.
				if (account.user == null) {
					// Sign in again with the stored credentials before loading the user
					if (!context.forumStore.isLoggedIn()) {
						String username = context.credentialStore.getUsername(account);
						String password = context.credentialStore.getPassword(account);
						context.forumStore.login(username, password);
					}
					context.forumStore.loadUser(moduleId);
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
				return false;
			}

			return true;
		}

		@Override
		protected final void onPreExecute() {
			// If the fragment's view is already gone, the resulting exception is caught and
			// logged, so the background work still runs.
			try {
				((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		protected final Object doInBackground() {
			return loadAccount();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The task can finish after the fragment is detached. Building the cards calls
			// getString and reads the activity, and both need an attached fragment, so such a late
			// result is dropped.
			if (!isAdded()) {
				return;
			}

			// New card objects are built on every load, so the rows reflect the account as it
			// stands now and not as it stood when the fragment opened.
			AccountCard accountCard = new AccountCard(context);
			accountCard.init();
			// On the first load the view has no card yet and gets one through setCard. On a
			// refresh the view already holds one, so the new card goes through replaceCard instead.
			if (ForumAccountFragment.this.accountCard.getCard() == null) {
				ForumAccountFragment.this.accountCard.setCard(accountCard);
			} else {
				ForumAccountFragment.this.accountCard.replaceCard(accountCard);
			}
			ForumAccountFragment.this.accountCard.setVisibility(View.VISIBLE);

			// Same first-load or refresh handling as the account card above.
			ForumCard forumCard = new ForumCard(context);
			forumCard.init();
			if (ForumAccountFragment.this.forumCard.getCard() == null) {
				ForumAccountFragment.this.forumCard.setCard(forumCard);
			} else {
				ForumAccountFragment.this.forumCard.replaceCard(forumCard);
			}
			ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);

			// Fade out the progress bar once the cards are shown
			try {
				// The view may have been destroyed while the task ran, and then there is no
				// progress bar to fade.
				if (getView() != null) {
					ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
					Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					// A fade animation alone does not change visibility, so without this listener
					// the bar would show again once the animation ends.
					anim.setAnimationListener(new HideProgressListener(progressBar));
					progressBar.startAnimation(anim);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onCancelled() {
		}
	}

	/**
	 * Logs out on the server, then drops the store's cookies and session token. onPostExecute only
	 * checks that the fragment is still attached and updates nothing.
	 */
	private final class SignOutTask extends BaseAsyncTask {
		private boolean success;

		private SignOutTask() {
		}

		@Override
		protected final void onPreExecute() {
		}

		@Override
		protected final Object doInBackground() {
			// The cookies and token are cleared whatever logout returns, so the store holds no
			// session even when the server call fails.
			success = context.forumStore.logout(moduleId);
			context.forumStore.cookies = null;
			context.forumStore.sessionToken = null;
			return null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			try {
				if (!isAdded()) {
					return;
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
				return;
			}
		}

		@Override
		protected final void onCancelled() {
		}
	}

	/**
	 * A card whose list always holds Statistics, plus People when the rule in initChildren() allows it.
	 */
	public final class ForumCard extends CardWithList {
		/**
		 * Replaced with a new list on each initChildren call.
		 */
		private List<CardWithList.ListObject> items;
		
		public ForumCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			// avatarUrl is never set on this header, so its icon is hidden and only the forum
			// title shows.
			ForumCardHeader header = new ForumCardHeader(getContext());
	        header.setTitle(getString(R.string.forum));
			return header;
		}

		@Override
		protected final void initCard() {
			a(false);
		}

		@Override
		protected final List<CardWithList.ListObject> initChildren() {
			items = new ArrayList<>();

			// Since && binds tighter than ||, this reads: config loaded, People not disabled, and
			// either guests may see people ("1") or the user is signed in. Example:
			// guestPeopleVisible "0" while signed out gives no People row.
			if (account.forumConfig != null && !account.isPeopleDisabled() && (account.forumConfig.guestPeopleVisible != null && account.forumConfig.guestPeopleVisible.equals("1") || account.isSignedIn())) {
				ForumCardItem item = new ForumCardItem(this);
				item.title = getString(R.string.people);
				item.action = "PEOPLE";
				item.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(item);
			}

			// Added after any People row, so Statistics is always the last row.
			ForumCardItem item = new ForumCardItem(this);
			item.title = getString(R.string.statistics);
			item.action = "STATISTICS";
			item.iconRes = R.drawable.ic_view_list_grey600_18dp;
			items.add(item);
			
			return items;
		}

		@Override
		public final int getChildLayoutId() {
			// Any theme value other than "DARK" gets the light row layout.
			if (context.config.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}
		
		/**
		 * Uses the same header layout as AccountCardHeader, but hides the icon instead of showing
		 * a default avatar.
		 */
		public final class ForumCardHeader extends CardHeader {
			public String avatarUrl;
			public ForumCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}
			
			@Override
			public final void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView imgView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (imgView != null) {
						// A null or empty URL hides the icon. Otherwise the image loads through
						// Fresco, and passing the old controller lets the view swap in the new
						// request.
						if (TextUtils.isEmpty(avatarUrl)) {
							imgView.setVisibility(View.GONE);
						} else {
							try {
								PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
								.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build());
								builder.d_3 = false;
								imgView.setController(builder
								.setOldController(imgView.getController())
								.build());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}						
					}
					
		            // mTitle is the text given to setTitle in initCardHeader. Its colour follows
		            // the same theme check as the rows.
		            TextView titleText = (TextView) view.findViewById(R.id.card_header_title);
		            if (titleText != null) {
			            titleText.setText(mTitle);
			    		if (context.config.theme.PrimaryBgColor.equals("DARK")) {
			                titleText.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
			    		} else {
			                titleText.setTextColor(context.getResources().getColor(R.color.theme_light_title));
			    		}		            
		            }
				}				
			}
		}

		@Override
		public final View setupChildView(CardWithList.ListObject cardItem, View convertView) {
			// Binds one row. Title, value and icon come from the item, so any new row type needs
			// these three views in both row layouts.
			TextView label = (TextView) convertView.findViewById(R.id.row_label);
			TextView value = (TextView) convertView.findViewById(R.id.row_value);
			ImageView imageView = (ImageView)convertView.findViewById(android.support.v4.R.id.icon);
			
			ForumCardItem item = (ForumCardItem)cardItem;
			label.setText(item.title);
			value.setText(item.value);
			imageView.setImageResource(item.iconRes);
			// Tints every row icon the same blue at alpha 200 of 255, whatever colour the drawable
			// has.
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));
			return convertView;
		}
		
		public final class ForumCardItem extends CardWithList.DefaultListObject {
			public String title;
			public String value;
			public int iconRes;
			public String action;
			public ForumCardItem(Card card) {
				super(card);
				// Clicks dispatch on the action string. The strings here must match those set in
				// initChildren(), and an unmatched action does nothing.
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public final void onItemClick(CardWithList.ListObject cardItem) {
						// The cast holds because initChildren adds only ForumCardItem rows to this
						// card.
						ForumCardItem item = (ForumCardItem)cardItem;
						
						if (item.action.equals("STATISTICS")) {
							Intent intent = new Intent(context, ForumStatisticsActivity.class);				
				    		intent.putExtra("ARG_MODULE_ID", moduleId);
				    		getActivity().startActivity(intent);
							return;
						}
						if (item.action.equals("PEOPLE")) {
							Intent intent = new Intent(context, ForumPeopleActivity.class);				
				    		intent.putExtra("ARG_MODULE_ID", moduleId);
				    		getActivity().startActivity(intent);
							return;
						}
					}
				});
			}
		}
	}
	
	/**
	 * Rows depend on sign-in state: signed out shows Sign in and possibly Sign up; signed in shows
	 * optional Messages and Conversations, then Profile and Sign out.
	 */
	public final class AccountCard extends CardWithList {
		private List<CardWithList.ListObject> items;
		
		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			AccountCardHeader header = new AccountCardHeader(getContext());
			// The user name and avatar are used only when signed in with a non-empty name.
			// Otherwise the header shows the generic account title, and the empty avatarUrl makes
			// it show the theme's default avatar.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
				header.setTitle(account.user.userName);
				header.avatarUrl = account.user.avatarUrl;
			} else {
				header.setTitle(getString(R.string.account));
			}
			return header;
		}

		@Override
		protected final void initCard() {
			a(false);
		}

		@Override
		protected final List<CardWithList.ListObject> initChildren() {
			items = new ArrayList<>();

			// The order of these checks is the row order. Example: signed out with signUpEnabled
			// "1" gives Sign in, Sign up. Signed in with messages supported but not conversations
			// gives Messages, Profile, Sign out.
			if (!account.isSignedIn()) {
				AccountCardItem item = new AccountCardItem(this);
				item.title = getString(R.string.sign_in);
				item.action = "SIGNIN";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}
			if (!account.isSignedIn()) {
				// Sign up needs the config loaded and its flag exactly "1"; a null config or flag
				// hides it.
				if (account.forumConfig != null && account.forumConfig.signUpEnabled != null && account.forumConfig.signUpEnabled.equals("1")) {
					AccountCardItem item = new AccountCardItem(this);
					item.title = getString(R.string.sign_up);
					item.action = "SIGNUP";
					item.iconRes = R.drawable.ic_person_grey600_18dp;
					items.add(item);
				}
			}
			if (account.isSignedIn() && account.isMessageSupported()) {
				AccountCardItem item = new AccountCardItem(this);
				item.title = getString(R.string.messages);
				item.action = "MESSAGE";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(item);
			}
			if (account.isSignedIn() && account.isConversationSupported()) {
				AccountCardItem item = new AccountCardItem(this);
				item.title = getString(R.string.conversations);
				item.action = "CONVERSATION";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(item);
			}
			if (account.isSignedIn()) {
				AccountCardItem item = new AccountCardItem(this);
				item.title = getString(R.string.profile);
				item.action = "PROFILE";
				item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(item);
			}

			if (account.isSignedIn()) {
				AccountCardItem item = new AccountCardItem(this);
				item.title = getString(R.string.sign_out);
				item.action = "SIGNOUT";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}
			
			return items;
		}

		@Override
		public final int getChildLayoutId() {
			if (context.config.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}
		
		public final class AccountCardHeader extends CardHeader {
			public String avatarUrl;
			public AccountCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}
			
			@Override
			public final void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView imgView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (imgView != null) {
						try {
							PipelineDraweeControllerBuilder builder;
							
							// With no avatar URL, a bundled default avatar matching the theme is
							// loaded through the same Fresco path as a remote one.
							if (TextUtils.isEmpty(avatarUrl)) {
								if (context.config.theme.PrimaryBgColor.equals("DARK")) {
									builder = Fresco.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark)).build());
									builder.d_3 = false;
									imgView.setController(builder
									.setOldController(imgView.getController())
									.build());
								} else {
									builder = Fresco.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_light)).build());
									builder.d_3 = false;
									imgView.setController(builder
									.setOldController(imgView.getController())
									.build());
								}
							} else {
								builder = Fresco.newDraweeControllerBuilder()
								.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build());
								builder.d_3 = false;
								imgView.setController(builder
								.setOldController(imgView.getController())
								.build());
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}
					
		            TextView titleText = (TextView) view.findViewById(R.id.card_header_title);
		            if (titleText != null) {
			            titleText.setText(mTitle);
			    		if (context.config.theme.PrimaryBgColor.equals("DARK")) {
			                titleText.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
			    		} else {
			                titleText.setTextColor(context.getResources().getColor(R.color.theme_light_title));
			    		}		            
		            }					
				}				
			}
		}

		@Override
		public final View setupChildView(CardWithList.ListObject cardItem, View convertView) {
			TextView label = (TextView) convertView.findViewById(R.id.row_label);
			TextView value = (TextView) convertView.findViewById(R.id.row_value);
			ImageView imageView = (ImageView)convertView.findViewById(android.support.v4.R.id.icon);
			
			AccountCardItem item = (AccountCardItem)cardItem;
			label.setText(item.title);
			value.setText(item.value);
			imageView.setImageResource(item.iconRes);
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));
			return convertView;
		}
		
		/**
		 * The listener set here handles clicks for every row and reads that row's action string.
		 */
		public final class AccountCardItem extends CardWithList.DefaultListObject {
			public String title;
			public String value;
			public int iconRes;
			public String action;
			public AccountCardItem(Card card) {
				super(card);
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public final void onItemClick(CardWithList.ListObject cardItem) {
						// The cast holds because initChildren adds only AccountCardItem rows to
						// this card.
						AccountCardItem item = (AccountCardItem)cardItem;
						
						if (item.action.equals("MESSAGE")) {
							Intent intent = new Intent(context, ForumMessageActivity.class);				
				    		intent.putExtra("ARG_MODULE_ID", moduleId);
				    		getActivity().startActivity(intent);
							return;
						}
						if (item.action.equals("CONVERSATION")) {
							Intent intent = new Intent(context, ForumConversationActivity.class);				
				    		intent.putExtra("ARG_MODULE_ID", moduleId);
				    		getActivity().startActivity(intent);
							return;
						}
						if (item.action.equals("SETTINGS")) {
							Intent intent = new Intent(context, ForumSettingsActivity.class);				
				    		intent.putExtra("ARG_MODULE_ID", moduleId);
				    		getActivity().startActivity(intent);
							return;
						}
						if (item.action.equals("PEOPLE")) {
							Intent intent = new Intent(context, ForumPeopleActivity.class);				
				    		intent.putExtra("ARG_MODULE_ID", moduleId);
				    		getActivity().startActivity(intent);
							return;
						}
						if (item.action.equals("PROFILE")) {
							// Sign-in is checked again at click time, because the state may have
							// changed since the card was built. account.user is then read for the
							// name and id passed to the profile screen.
							if (!account.isSignedIn()) {
								return;
							}
							Intent intent = new Intent(context, ForumProfileActivity.class);				
				    		intent.putExtra("ARG_MODULE_ID", moduleId);
				    		intent.putExtra("ARG_USER_NAME", account.user.userName);
				    		intent.putExtra("ARG_USER_ID", account.user.userId);
				    		getActivity().startActivity(intent);
							return;
						}
						if (item.action.equals("SIGNIN")) {
							Intent intent = new Intent(context, ForumSignInActivity.class);				
				    		intent.putExtra("ARG_MODULE_ID", moduleId);
				    		// Started through the activity, so the result goes to the host
				    		// activity's onActivityResult with request code 3. Sign-up below uses
				    		// code 7.
				    		getActivity().startActivityForResult(intent, 3);
							return;
						}
						if (item.action.equals("SIGNUP")) {
							Intent intent = new Intent(context, ForumSignUpActivity.class);				
				    		intent.putExtra("ARG_MODULE_ID", moduleId);
				    		getActivity().startActivityForResult(intent, 7);
							return;
						}
						if (item.action.equals("SIGNOUT")) {
							// Nothing changes until the user confirms. The negative button has no
							// listener and only dismisses the dialog.
							new AlertDialog.Builder(getActivity())
						    .setIcon(android.R.drawable.ic_dialog_alert)
						    .setMessage(getString(R.string.sign_out_prompt))
						    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
						    {
						        @Override
						        public void onClick(DialogInterface dialog, int which)
						        {
						        	// The user and stored credentials are cleared before any
						        	// reload runs, so the reload's sign-in step cannot read the
						        	// old username and password.
						        	account.user = null;
									context.credentialStore.setUsername(account, null);
									context.credentialStore.setPassword(account, null);
									// The logout request runs in the background, and onSignOut is
									// called at once without waiting for it to finish. Another host
									// gets a reload, which runs after the logout.
									new SignOutTask().execute();
									if (getActivity() instanceof MainActivity) {
										((MainActivity)getActivity()).onSignOut();
									} else {
										loadTask = new LoadAccountTask();
										loadTask.execute();
									}
						        }
						    })
						    .setNegativeButton(getString(R.string.no), null)
						    .show();
							return;
						}
					}
				});
			}
		}
	}

	/**
	 * Hides the progress bar once its fade-out ends. The other callbacks do nothing.
	 */
	final class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {

		}

		@Override
		public final void onAnimationStart(Animation animation) {

		}
	}

	/**
	 * The application object, set in onCreate. It provides the stores, theme config and resources
	 * that every part of this class reads.
	 */
	protected ApplicationContext context;
	/**
	 * Stays null until the options menu is created. onQueryTextSubmit collapses it after starting
	 * a search.
	 */
	protected MenuItem searchItem = null;	
	
	protected long moduleId;
	
	/**
	 * The module record for moduleId. Its config, user and flags decide which rows and menu items
	 * appear.
	 */
	private ForumModule account;
	/**
	 * The latest load. Refresh checks its status so that two loads never run at once.
	 */
	private LoadAccountTask loadTask;
	private SearchView searchView;
	/**
	 * Card views found in the activity's view tree. Each load sets a card on them the first time
	 * and replaces it after that.
	 */
	private CardViewNative accountCard;
	private CardViewNative forumCard;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The cast requires the application class to be ApplicationContext.
		context = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// The layout is inflated with a null parent, so the container's layout params are not
		// applied to its root.
		if (context.config.theme.PrimaryBgColor.equals("DARK")) {
			view = inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			view = inflater.inflate(R.layout.forum_account_light, null);
		}
		return view;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A missing argument gives 0, which is then used as the module id.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		account = context.forumStore.getModule(moduleId);
		
		// Both card views start hidden and are shown only by LoadAccountTask.onPostExecute.
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		accountCard.setVisibility(View.GONE);

		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);
		
		loadTask = new LoadAccountTask();
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);
			// Search shows only when guests may search or the user is signed in, and only inside
			// MainActivity. In every other case it is hidden. Any exception in this setup is
			// logged and leaves the menu as inflated.
			if (account.isGuestSearchAllowed() || account.isSignedIn() ) {
				if (getActivity() instanceof MainActivity) {
					searchItem.setVisible(true);
					searchView = (SearchView) searchItem.getActionView();
					try {
						searchView.setIconifiedByDefault(true);
						searchView.setQueryHint(getString(R.string.search_hint));
						SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
						if (null != searchManager) {
							// The searchable config comes from the host activity's component, so
							// it is whatever that activity declares.
							SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
							searchView.setSearchableInfo(searchableInfo);
						}
						searchView.setOnQueryTextListener(this);
						searchView.setOnCloseListener(this);
					} catch (Exception e) {
						ErrorLogger.log(e);	
					}
					// White icons go on dark action bars and black icons on light ones, judged by
					// the contrast colour of the bar's background. The refresh icon is themed only
					// in this branch.
					if (ColorUtils.getContrastColor(Color.parseColor(context.config.theme.ActionBarBgColor)) == Color.WHITE) {
						refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
						searchItem.setIcon(R.drawable.ic_search_white_24dp);
					} else {
						refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
						searchItem.setIcon(R.drawable.ic_search_black_24dp);
					}
				} else {
					searchItem.setVisible(false);
				}
			} else {
				searchItem.setVisible(false);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);	
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_refresh) {
			// A new load starts only when none exists or the last one has finished, so repeated
			// taps do not stack loads. The item is still passed to super.
			if(loadTask == null || loadTask.status == BaseAsyncTask.TaskStatus.FINISHED)
			{
				loadTask = new LoadAccountTask();
				loadTask.execute();
			}
		} 
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 triggers a reload here.
		if (requestCode == 111) {
			loadTask = new LoadAccountTask();
			loadTask.execute();
		}
	}

	@Override
	public final boolean onClose() {
		// Returning false lets the SearchView apply its default close behaviour.
		return false;
	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to the SearchView's default handling.
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		// Opens the search screen with the module id and the query, then collapses the search box.
		// Returning true marks the query as handled, so the SearchView does not launch its own
		// search.
		Intent intent = new Intent(context, ForumSearchActivity.class);				
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		getActivity().startActivity(intent);
		searchItem.collapseActionView();
		return true;
	}
	
}
