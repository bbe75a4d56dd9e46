/*
 * Hosts the forum account screen: onCreate hands over to onSignOut, which puts a fresh account
 * fragment for the configured module into the content view through show. Other activities reuse
 * show, so each forum screen gets the themed action bar and gets its module id as the fragment
 * argument ARG_MODULE_ID.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.statistics.ForumAccountFragment;

/**
 * The launcher: shows the account screen of the configured forum module.
 */
public class MainActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs on every creation, recreation included, so a fragment the system restored is
		// replaced by a new one.
		onSignOut();
	}

	/** Shows a new account screen, which loads the module's state afresh. */
	public void onSignOut() {
		show(this, new ForumAccountFragment(), ((ApplicationContext) getApplicationContext()).config.forumModuleId);
	}

	/** Colours the action bar with the theme's ActionBarBgColor and shows the fragment for the module. */
	public static void show(AppCompatActivity activity, Fragment fragment, long moduleId) {
		try {
			String color = ((ApplicationContext) activity.getApplicationContext()).config.theme.ActionBarBgColor;
			activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID", moduleId);
		fragment.setArguments(arguments);
		activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}
}
