package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * The screen for the results of ARG_SEARCH_QUERY (module ARG_MODULE_ID). What it shows lies outside this forum module.
 */
public class ForumSearchActivity extends AppCompatActivity {
}
