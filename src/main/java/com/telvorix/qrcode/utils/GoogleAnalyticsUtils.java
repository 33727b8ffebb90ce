/*
 * Sends the same app events to a Google Analytics Tracker. The first getInstance call takes the
 * default tracker from the application, turns on advertising ID collection, and keeps the tracker
 * and the context in static fields. Item events go through getHistoryMap, which uses the event
 * name as both category and action. Button clicks use the same pattern with the button name as
 * label. Screen views set the tracker's screen name and then send a screen-view hit.
 */
package com.telvorix.qrcode.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telvorix.qrcode.AnalyticsApplication;
import com.telvorix.qrcode.models.History;

import java.util.Map;

public class GoogleAnalyticsUtils implements AnalyticsUtils.Analytics {

    static GoogleAnalyticsUtils instance;
    static Context mContext;
    static Tracker mTracker;

    public static GoogleAnalyticsUtils getInstance(Context context) {
        if (instance == null) {
            mContext = context;
            instance = new GoogleAnalyticsUtils();
            // The context passed to the first call must be an Activity whose application is an
            // AnalyticsApplication, otherwise the casts throw ClassCastException.
            AnalyticsApplication application = (AnalyticsApplication) ((Activity) context).getApplication();
            mTracker = application.getDefaultTracker();
            mTracker.enableAdvertisingIdCollection(true);
        }

        return instance;
    }

    @Override
    public void foundItem(History history) {
        mTracker.send(getHistoryMap(AnalyticsUtils.getEventFoundItem(), AnalyticsUtils.getEventFoundItem(), history));
    }

    @Override
    public void viewItem(History history) {
        mTracker.send(getHistoryMap(AnalyticsUtils.getEventViewItem(), AnalyticsUtils.getEventViewItem(), history));
    }

    @Override
    public void viewScreen(String screenName) {
        // The screen name is set on the tracker itself, so it stays in place for hits sent later
        // until another screen name replaces it.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void deleteItem(History history) {
        mTracker.send(getHistoryMap(AnalyticsUtils.getEventDeleteItem(), AnalyticsUtils.getEventDeleteItem(), history));
    }

    @Override
    public void clickButton(String buttonName) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(AnalyticsUtils.getEventClickButton())
                .setAction(AnalyticsUtils.getEventClickButton())
                .setLabel(buttonName)
                .build());
    }

    @Override
    public void crashReport(String tag, String msg, Exception e) {

    }

    @Override
    public void errorReport(String tag, String msg) {

    }

    @Override
    public void viewItemComplete(History history) {
        mTracker.send(getHistoryMap(AnalyticsUtils.getEventViewItemComplete(), AnalyticsUtils.getEventViewItemComplete(), history));
    }

    /**
     * Builds an event hit that uses the item's content name as label, without the 30-character cut
     * the Firebase path applies, and adds its id as a custom "id" field.
     */
    Map<String, String> getHistoryMap(String cat, String event, History history) {
        return new HitBuilders.EventBuilder()
                .setCategory(cat)
                .setAction(event)
                .setLabel(history.getContentName(mContext))
                .set("id", history.getId())
                .build();
    }
}
