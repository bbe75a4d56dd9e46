/*
 * Builds the app-wide settings and stores once at process start. onCreate reads
 * assets/config.properties into Config, makes the ForumModule with the configured id and address,
 * and hands that module to the one ForumStore. Screens reach config, forumStore and
 * credentialStore by casting getApplicationContext().
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.entity.forum.ForumModule;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's application class: reads the settings in assets/config.properties and holds the
 * forum module's stores.
 */
public final class ApplicationContext extends Application {
	public static final class Theme {
		public String PrimaryBgColor;
		public String ActionBarBgColor;
	}

	public static final class Config {
		public final Theme theme = new Theme();
		public long forumModuleId;
	}

	public Config config;
	public ForumStore forumStore;
	public CredentialStore credentialStore;

	@Override
	public void onCreate() {
		super.onCreate();
		Properties properties = new Properties();
		try (InputStream in = getAssets().open("config.properties")) {
			properties.load(in);
		} catch (IOException e) {
			// A missing or unreadable file stops the app from starting.
			throw new IllegalStateException("assets/config.properties cannot be read", e);
		}
		config = new Config();
		config.theme.PrimaryBgColor = properties.getProperty("theme.PrimaryBgColor");
		config.theme.ActionBarBgColor = properties.getProperty("theme.ActionBarBgColor");
		ForumModule module = new ForumModule();
		// The module and the config get the same id because ForumStore.getModule answers only for
		// that id. A missing or non-numeric value throws NumberFormatException.
		module.id = config.forumModuleId = Long.parseLong(properties.getProperty("forum.moduleId"));
		module.url = properties.getProperty("forum.url");
		forumStore = new ForumStore(module);
		credentialStore = new CredentialStore(this);
	}
}
