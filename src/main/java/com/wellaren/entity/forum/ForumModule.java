/*
 * Shared state of the one forum module: the address ForumStore requests, plus forum info, flags
 * and the signed-in user, each null until loaded. Background loads write these fields and screens
 * read them, hence volatile. Every flag check reads false while forumConfig is null.
 */
package com.wellaren.entity.forum;

import org.json.JSONObject;

/**
 * One forum module: its server's address and what has been loaded from the server so far.
 */
public final class ForumModule {
	/** The forum's flags as the server sends them: "1" is on, anything else off. */
	public static final class ForumConfig {
		public String signUpEnabled;
		public String guestPeopleVisible;
		public String peopleDisabled;
		public String messageSupported;
		public String conversationSupported;
		public String guestSearchAllowed;
	}

	public static final class User {
		public long userId;
		public String userName;
		public String avatarUrl;
	}

	public long id;
	public String url;
	public volatile JSONObject forumInfo;
	public volatile ForumConfig forumConfig;
	/**
	 * Null means a guest. isSignedIn reads only this field, not the store's session token.
	 */
	public volatile User user;

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean isPeopleDisabled() {
		return forumConfig != null && "1".equals(forumConfig.peopleDisabled);
	}

	public boolean isMessageSupported() {
		return forumConfig != null && "1".equals(forumConfig.messageSupported);
	}

	public boolean isConversationSupported() {
		return forumConfig != null && "1".equals(forumConfig.conversationSupported);
	}

	public boolean isGuestSearchAllowed() {
		return forumConfig != null && "1".equals(forumConfig.guestSearchAllowed);
	}
}
