/*
 * Saves sign-in details in the private preferences file forum_credentials, one key pair per
 * module; for module 5 the keys are username_5 and password_5.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumModule;

/**
 * Keeps each forum module's sign-in name and password across app starts; null clears them.
 */
public final class CredentialStore {
	private final SharedPreferences preferences;

	public CredentialStore(Context context) {
		preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	public String getUsername(ForumModule module) {
		return preferences.getString("username_" + module.id, null);
	}

	public String getPassword(ForumModule module) {
		return preferences.getString("password_" + module.id, null);
	}

	public void setUsername(ForumModule module, String username) {
		// commit writes at once on the calling thread. A null value removes the key, so the
		// getters return null again.
		preferences.edit().putString("username_" + module.id, username).commit();
	}

	public void setPassword(ForumModule module, String password) {
		preferences.edit().putString("password_" + module.id, password).commit();
	}
}
