/*
 * Sends each analytics event to three backends: FireBaseUtil, FabricUtil and GoogleAnalyticsUtils,
 * which share the Analytics interface declared here. It also holds the event and parameter names
 * that those backends read through the static getters. getInstance must run before any instance
 * method or crashReport, because the backend references are static and are assigned only on its
 * first call. Button clicks go through named wrappers, each passing a fixed button name to one
 * private dispatcher. Crash reports reach only FireBaseUtil, and error reports reach FireBaseUtil
 * and FabricUtil.
 */
package com.telvorix.qrcode.utils;

import android.content.Context;

import com.telvorix.qrcode.models.History;

public class AnalyticsUtils {

    public static AnalyticsUtils instance;
    private static FireBaseUtil fireBase;
    private static FabricUtil fabric;
    private static GoogleAnalyticsUtils google;
    public static String DEBUG = "debug_";

    public static String EVENT_VIEW_ITEM = "view_item";
    public static String EVENT_FOUND_ITEM = "found_item";
    public static String EVENT_VIEW_SCREEN = "view_screen";
    public static String EVENT_DELETE_ITEM = "delete_item";
    public static String EVENT_CLICK_BUTTON = "click_button";
    public static String EVENT_ERROR = "error";
    public static String EVENT_VIEW_ITEM_COMPLETE = "view_item_complete";

    public static String PARAM_ITEM_ID = "item_id";
    public static String PARAM_ITEM_NAME = "item_name";
    public static String PARAM_SCREEN_NAME = "screen_name";
    public static String PARAM_BUTTON_NAME = "button_name";
    public static String PARAM_TAG = "tag";
    public static String PARAM_ERROR_MSG = "tag";

    public static String HISTORY_BUTTON_NAME = "button_history";
    public static String BACK_TO_SCAN_BUTTON_NAME = "button_back_to_scan";
    public static String BACK_TO_HISTORY_BUTTON_NAME = "button_back_to_history";
    public static String PLAY_BUTTON_NAME = "button_play";
    public static String PAUSE_BUTTON_NAME = "button_pause";
    public static String RETRY_BUTTON_NAME = "button_retry";

    /**
     * Only the first call builds the backends, using the context given then; later calls return
     * the same instance and ignore their context.
     */
    public static AnalyticsUtils getInstance(Context context) {
        if(instance == null) {
            instance = new AnalyticsUtils();

            fireBase = FireBaseUtil.getInstance(context);
            fabric = FabricUtil.getInstance(context);
            google = GoogleAnalyticsUtils.getInstance(context);
        }
        return instance;
    }

    /**
     * The forwarding methods below call the matching methods of this interface on each backend.
     */
    public interface Analytics {
        void viewScreen(String screenName);

        void foundItem(History history);

        void viewItem(History history);

        void viewItemComplete(History history);

        void deleteItem(History history);

        void clickButton(String buttonName);

        void crashReport(String tag, String msg, Exception e);

        void errorReport(String tag, String msg);
    }

    /**
     * Calls the three backends in turn; an exception thrown by one stops the calls to the backends
     * after it.
     */
    public void logScreen(String screenName) {
        fireBase.viewScreen(screenName);
        google.viewScreen(screenName);
        fabric.viewScreen(screenName);
    }

    public void foundItem(History history) {
        fireBase.foundItem(history);
        fabric.foundItem(history);
        google.foundItem(history);
    }

    public void viewItem(History history) {
        fireBase.viewItem(history);
        fabric.viewItem(history);
        google.viewItem(history);
    }

    public void viewItemComplete(History history) {
        fireBase.viewItemComplete(history);
        fabric.viewItemComplete(history);
        google.viewItemComplete(history);
    }

    public void deleteItem(History history) {
        fireBase.deleteItem(history);
        fabric.deleteItem(history);
        google.deleteItem(history);
    }

    public void clickHistoryBtn() {
        clickButton(HISTORY_BUTTON_NAME);
    }

    public void clickBackToScanBtn() {
        clickButton(BACK_TO_SCAN_BUTTON_NAME);
    }

    public void clickBackToHistoryBtn() {
        clickButton(BACK_TO_HISTORY_BUTTON_NAME);
    }

    public void clickPlayBtn() {
        clickButton(PLAY_BUTTON_NAME);
    }

    public void clickPauseBtn() {
        clickButton(PAUSE_BUTTON_NAME);
    }

    public void clickRetryBtn() {
        clickButton(RETRY_BUTTON_NAME);
    }

    /**
     * Shared by the click wrappers above, so each click reaches all three backends with its fixed
     * button name.
     */
    private void clickButton(String buttonName) {
        fireBase.clickButton(buttonName);
        google.clickButton(buttonName);
        fabric.clickButton(buttonName);
    }

    /**
     * Static, unlike its neighbours, and forwards only to FireBaseUtil. It still needs getInstance
     * to have run first, or the fireBase field is null.
     */
    public static void crashReport(String tag, String msg, Exception e) {
        fireBase.crashReport(tag, msg, e);
    }
    /**
     * Goes to FireBaseUtil and FabricUtil only; GoogleAnalyticsUtils gets no error reports from
     * here.
     */
    public void errorReport(String tag, String msg) {
        fireBase.errorReport(tag, msg);
        fabric.errorReport(tag, msg);
    }

    /**
     * Prefix that most getters below put in front of their names; getParamTag, getEventError and
     * getParamErrorMsg return their constants without it.
     */
    public static String getDEBUGString() {
        return "";
    }

    public static String getEventViewItem() {
        return getDEBUGString() + EVENT_VIEW_ITEM;
    }
    public static String getParamItemId() {
        return getDEBUGString() + PARAM_ITEM_ID;
    }

    public static String getParamItemName() {
        return getDEBUGString() + PARAM_ITEM_NAME;
    }

    public static String getEventViewScreen() {
        return getDEBUGString() + EVENT_VIEW_SCREEN;
    }

    public static String getParamScreenName() {
        return getDEBUGString() + PARAM_SCREEN_NAME;
    }

    public static String getEventDeleteItem() {
        return getDEBUGString() + EVENT_DELETE_ITEM;
    }

    public static String getEventFoundItem() {
        return getDEBUGString() + EVENT_FOUND_ITEM;
    }

    public static String getEventClickButton() { return getDEBUGString() + EVENT_CLICK_BUTTON; }

    public static String getParamButtonName() { return getDEBUGString() + PARAM_BUTTON_NAME; }

    public static String getParamTag() {
        return PARAM_TAG;
    }

    public static String getEventError() {
        return EVENT_ERROR;
    }

    public static String getParamErrorMsg() {
        return PARAM_ERROR_MSG;
    }

    public static String getEventViewItemComplete() {
        return getDEBUGString() + EVENT_VIEW_ITEM_COMPLETE;
    }

}
