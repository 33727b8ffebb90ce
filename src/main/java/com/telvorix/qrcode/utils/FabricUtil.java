/*
 * Implements the Analytics interface on top of Fabric's Answers, turning each event into a named
 * custom event, or a content-view event, carrying the item id and content name. getInstance sets
 * up Fabric with Answers and Crashlytics once and keeps the Answers handle in a static field. Each
 * method that logs checks that field and does nothing while it is null. Content names come from
 * the History using mContext, which each getInstance call replaces.
 */
package com.telvorix.qrcode.utils;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.telvorix.qrcode.models.History;

import io.fabric.sdk.android.Fabric;

public class FabricUtil implements AnalyticsUtils.Analytics {
    /**
     * Set on every getInstance call, after the first-time setup, and used to resolve content
     * names.
     */
    private static Context mContext;
    public static FabricUtil instance = null;
    private static Answers answers;

    public static FabricUtil getInstance(Context context) {
        if(instance == null) {
            instance = new FabricUtil();

            Fabric.with(context, new Answers());
            FabricUtil.enableCrashlytics();
            FabricUtil.answers = Answers.getInstance();

            enableCrashlytics();
        }

        mContext = context;

        return instance;
    }

    /**
     * Uses the static mContext, so it registers with whichever context was stored last.
     */
    public static void enableCrashlytics() {
        Fabric.with(mContext, new Crashlytics());
    }

    @Override
    public void foundItem(History history) {
        if(answers != null) {
            answers.logCustom(new CustomEvent("Found Content")
                    .putCustomAttribute(AnalyticsUtils.getParamItemId(), history.getId())
                    .putCustomAttribute(AnalyticsUtils.getParamItemName(), history.getContentName(mContext)));
        }

    }

    @Override
    public void viewItem(History history) {
        if(answers != null) {
            // Uses Answers' built-in content-view event rather than a custom one, carrying the
            // content name and item id.
            answers.logContentView(new ContentViewEvent()
                    .putContentName(history.getContentName(mContext))
                    .putContentId(history.getId()));
        }
    }

    @Override
    public void deleteItem(History history) {
        if (answers != null) {
            answers.logCustom(new CustomEvent("Delete Content")
                    .putCustomAttribute(AnalyticsUtils.getParamItemId(), history.getId())
                    .putCustomAttribute(AnalyticsUtils.getParamItemName(), history.getContentName(mContext)));
        }
    }

    @Override
    public void clickButton(String buttonName) {
        if (answers != null) {
            // The button name is stored under the click-button event name, which serves as its
            // attribute key.
            answers.logCustom(new CustomEvent("Click Button")
                    .putCustomAttribute(AnalyticsUtils.getEventClickButton(), buttonName));
        }
    }

    @Override
    public void crashReport(String tag, String msg, Exception e) {
        
    }

    @Override
    public void errorReport(String tag, String msg) {
        if (answers != null) {
            // Tag and message are joined with one space; for example, tag "CameraUtil" and message
            // "Response code = 500" give "CameraUtil Response code = 500".
            answers.logCustom(new CustomEvent("Error")
                    .putCustomAttribute(AnalyticsUtils.getEventError(), tag + " " + msg));
        }
    }

    @Override
    public void viewItemComplete(History history) {
        if (answers != null) {
            answers.logCustom(new CustomEvent("View Content Complete")
                    .putCustomAttribute(AnalyticsUtils.getParamItemId(), history.getId())
                    .putCustomAttribute(AnalyticsUtils.getParamItemName(), history.getContentName(mContext)));
        }
    }

    @Override
    public void viewScreen(String screenName) {
        if (answers != null) {
            answers.logCustom(new CustomEvent("View Screen")
                    .putCustomAttribute(AnalyticsUtils.getParamScreenName(), screenName));
        }
    }
}
