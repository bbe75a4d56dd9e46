/*
 * Talks to the forum server for one module. Every public call goes through request, which joins
 * module.url and a path, adds the session cookie and token, posts a form when one is given, and
 * parses the reply as a JSON object. The load methods write their results onto the shared
 * ForumModule, while getStatistics returns its result to the caller. Requests carry a token only
 * after a login has succeeded.
 */
package com.wellaren.manager;

import android.text.TextUtils;

import com.wellaren.common.ErrorLogger;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.entity.forum.ForumStatistics;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Loads the forum module's data from its server over HTTP. The session is the server's cookie,
 * and a signed-in session also has its token; both go with every request.
 */
public class ForumStore {
	public static final class ApiResult<T> {
		public boolean success;
		public T data;
		public String message;
	}

	public volatile String cookies;
	public volatile String sessionToken;

	private final ForumModule module;

	public ForumStore(ForumModule module) {
		this.module = module;
	}

	public ForumModule getModule(long moduleId) {
		// Callers must pass the configured id. For any other id this returns null, and the methods
		// below throw NullPointerException when they use it.
		return module.id == moduleId ? module : null;
	}

	public void loadForumInfo(long moduleId) throws IOException, JSONException {
		getModule(moduleId).forumInfo = request(moduleId, "info", null);
	}

	public void loadForumConfig(long moduleId) throws IOException, JSONException {
		JSONObject json = request(moduleId, "config", null);
		ForumModule.ForumConfig config = new ForumModule.ForumConfig();
		// optString with a null fallback leaves an absent flag null, which ForumModule's checks
		// read as off.
		config.signUpEnabled = json.optString("signUpEnabled", null);
		config.guestPeopleVisible = json.optString("guestPeopleVisible", null);
		config.peopleDisabled = json.optString("peopleDisabled", null);
		config.messageSupported = json.optString("messageSupported", null);
		config.conversationSupported = json.optString("conversationSupported", null);
		config.guestSearchAllowed = json.optString("guestSearchAllowed", null);
		getModule(moduleId).forumConfig = config;
	}

	/** Leaves the user null when the session has no signed-in member. */
	public void loadUser(long moduleId) throws IOException, JSONException {
		JSONObject json = request(moduleId, "user", null);
		ForumModule.User user = null;
		// A reply with success true must also carry userId and userName, or getLong or getString
		// throws JSONException.
		if (json.optBoolean("success")) {
			user = new ForumModule.User();
			user.userId = json.getLong("userId");
			user.userName = json.getString("userName");
			user.avatarUrl = json.optString("avatarUrl", null);
		}
		getModule(moduleId).user = user;
	}

	public ApiResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
		JSONObject json = request(moduleId, "statistics", null);
		ApiResult<ForumStatistics> result = new ApiResult<>();
		result.success = json.optBoolean("success");
		result.message = json.optString("message", null);
		// Without a data object, data stays null; each counter absent from it also stays null.
		JSONObject data = json.optJSONObject("data");
		if (data != null) {
			result.data = new ForumStatistics();
			result.data.totalThreads = counter(data, "totalThreads");
			result.data.totalPosts = counter(data, "totalPosts");
			result.data.totalMembers = counter(data, "totalMembers");
			result.data.activeMembers = counter(data, "activeMembers");
			result.data.totalOnline = counter(data, "totalOnline");
			result.data.guestOnline = counter(data, "guestOnline");
		}
		return result;
	}

	/** Starts a signed-in session; an empty name or password, or one the server refuses, starts none. */
	public void login(String username, String password) throws IOException, JSONException {
		// In this case no request is sent, and any token from an earlier sign-in stays.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			return;
		}
		JSONObject json = request(module.id, "login",
				"username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
		if (json.optBoolean("success")) {
			sessionToken = json.getString("token");
		}
	}

	public boolean isLoggedIn() {
		return sessionToken != null;
	}

	/** Ends the session on the server; false when it could not. */
	public boolean logout(long moduleId) {
		try {
			// The empty form makes this a POST with no body. sessionToken and cookies are left as
			// they are.
			return request(moduleId, "logout", "").optBoolean("success");
		} catch (Exception e) {
			ErrorLogger.log(e);
			return false;
		}
	}

	private static Long counter(JSONObject data, String name) throws JSONException {
		return data.has(name) ? data.getLong(name) : null;
	}

	private JSONObject request(long moduleId, String path, String form) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(getModule(moduleId).url + "/" + path).openConnection();
		if (cookies != null) {
			connection.setRequestProperty("Cookie", cookies);
		}
		if (sessionToken != null) {
			connection.setRequestProperty("X-Session-Token", sessionToken);
		}
		if (form != null) {
			// setDoOutput turns the request into a POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
		}
		// getInputStream throws IOException when the server answers with an error status, so such
		// replies never reach the JSON parser.
		try (InputStream in = connection.getInputStream()) {
			String cookie = connection.getHeaderField("Set-Cookie");
			if (cookie != null) {
				// Keeps only the name=value pair before the first ';', so sid=abc; Path=/ becomes
				// sid=abc, and it replaces the earlier cookie.
				cookies = cookie.split(";", 2)[0];
			}
			// The \A delimiter makes next() return the whole body; an empty body throws
			// NoSuchElementException.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} finally {
			connection.disconnect();
		}
	}
}
