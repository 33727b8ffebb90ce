/*
 * Sends the app's analytics events to Firebase Analytics and its crash reports to Firebase Crash
 * through the AnalyticsUtils.Analytics interface. The first getInstance call stores the context
 * and the analytics instance in static fields, and every method shares them. Item events share a
 * bundle built by getItemBundle, which holds the item id and a shortened name. Other events put
 * their own parameters into a fresh bundle. Event and parameter names come from AnalyticsUtils
 * getters.
 */
package com.telvorix.qrcode.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.telvorix.qrcode.models.History;

public class FireBaseUtil implements AnalyticsUtils.Analytics {
    public static FireBaseUtil       instance;
    private static Context mContext;

    private static FirebaseAnalytics mFirebaseAnalytics;
    private static String            TAG = "FireBaseUtil";

    /**
     * Only the first call sets mContext and mFirebaseAnalytics. Later calls return the same
     * instance and ignore the context they pass.
     */
    public static FireBaseUtil getInstance(Context context) {
        if (instance == null) {
            mContext = context;
            instance = new FireBaseUtil();
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        return instance;
    }

    /**
     * Needs getInstance to have run first, because the item name is resolved through the stored
     * mContext.
     */
    static Bundle getItemBundle(History history) {
        String itemName = history.getContentName(mContext);
        // Names longer than 30 characters are cut to 30 with "..." added. A 35-character name
        // becomes 30 characters plus "...", 33 in total, while a 30-character name stays
        // unchanged.
        if (itemName.length() > 30) {
            itemName = itemName.substring(0, 30) + "...";
        }
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_ID, history.getId());
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        return b;
    }

    @Override
    public void foundItem(History history) {
        Bundle b = getItemBundle(history);
        mFirebaseAnalytics.logEvent(AnalyticsUtils.getEventFoundItem(), b);
    }

    @Override
    public void clickButton(String buttonName) {
        Bundle b = new Bundle();
        b.putString(AnalyticsUtils.getParamButtonName(), buttonName);
        mFirebaseAnalytics.logEvent(AnalyticsUtils.getEventClickButton(), b);
    }

    @Override
    public void crashReport(String tag, String msg, Exception e) {
        // Puts the message into Firebase Crash's log at INFO level before reporting the exception,
        // so both reach the crash service.
        FirebaseCrash.logcat(Log.INFO, tag, msg);
        FirebaseCrash.report(e);
    }

    @Override
    public void errorReport(String tag, String msg) {

        // Unlike crashReport, this records the error as an ordinary analytics event that carries
        // the tag and message as parameters.
        Bundle b = new Bundle();

        b.putString(AnalyticsUtils.getParamTag(), tag);
        b.putString(AnalyticsUtils.getParamErrorMsg(), msg);
        mFirebaseAnalytics.logEvent(AnalyticsUtils.getEventError(), b);
    }

    @Override
    public void viewItemComplete(History history) {
        Bundle b = getItemBundle(history);
        mFirebaseAnalytics.logEvent(AnalyticsUtils.getEventViewItemComplete(), b);
    }

    @Override
    public void viewItem(History history) {
        Bundle b = getItemBundle(history);
        mFirebaseAnalytics.logEvent(AnalyticsUtils.getEventViewItem(), b);
    }

    @Override
    public void viewScreen(String screenName) {
        Bundle b = new Bundle();
        b.putString(AnalyticsUtils.getParamScreenName(), screenName);
        mFirebaseAnalytics.logEvent(AnalyticsUtils.getEventViewScreen(), b);
    }

    @Override
    public void deleteItem(History history) {
        Bundle b = getItemBundle(history);
        mFirebaseAnalytics.logEvent(AnalyticsUtils.getEventDeleteItem(), b);
    }
}
