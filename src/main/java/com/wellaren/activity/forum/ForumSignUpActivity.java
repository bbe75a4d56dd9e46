package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * The screen for the sign-up form, started for request code 7 (module ARG_MODULE_ID). What it shows lies outside this forum module.
 */
public class ForumSignUpActivity extends AppCompatActivity {
}
