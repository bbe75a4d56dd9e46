package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * The screen for a member's profile, given as ARG_USER_NAME and ARG_USER_ID (module ARG_MODULE_ID). What it shows lies outside this forum module.
 */
public class ForumProfileActivity extends AppCompatActivity {
}
