/*
 * Sets up the support action bar of an AppCompatActivity, passed in as a Context, so that it shows
 * the small app icon and an up arrow. It can also set a title first.
 */
package com.telvorix.qrcode.utils;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.telvorix.qrcode.R;

public class ActionBarUtils {

    /**
     * The context must be an AppCompatActivity whose support action bar exists.
     */
    public static void showBackButton(Context context) {
        ActionBar ab = ((AppCompatActivity)context).getSupportActionBar();
        ab.setIcon(R.drawable.icon_small);
        ab.setDisplayShowHomeEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    public static void showBackButtonWithTitle(Context context, String title) {
        ActionBar ab = ((AppCompatActivity)context).getSupportActionBar();
        ab.setTitle(title);
        showBackButton(context);
    }
}
