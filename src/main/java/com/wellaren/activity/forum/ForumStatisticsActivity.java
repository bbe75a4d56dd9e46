/*
 * Opens the statistics fragment for the module id in its intent, through the same show path as the
 * account screen.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.activity.MainActivity;
import com.wellaren.forum.statistics.ForumStatisticsFragment;

/**
 * Shows the statistics of the module given as ARG_MODULE_ID.
 */
public class ForumStatisticsActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra reads as module id 0.
		MainActivity.show(this, new ForumStatisticsFragment(), getIntent().getLongExtra("ARG_MODULE_ID", 0));
	}
}
