/*
 * Stores app state in the default shared preferences through static helpers: a history list kept
 * as one JSON string per index plus a count, the history item that is playing, a playing flag and
 * a position. saveHistoryList writes the count and the entries in one edit, and
 * getSavedHistoryList reads back that many indexed keys, so both must use the same "history_" +
 * index key form.
 */
package com.telvorix.qrcode.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telvorix.qrcode.models.History;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PrefManager {
    static String TAG = "PrefManager";
    static String HISTORY_COUNT = "history_count";
    static String HISTORY = "history";
    static String PLAYING_HISTORY = "playing_history";
    static String IS_PLAYING_VIDEO = "is_playing_video";
    static String CURRENT_POSITION = "current_postion";

    static SharedPreferences getPreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static List<History> getSavedHistoryList(Context context) {
        int history_count = getPreference(context).getInt(HISTORY_COUNT, 0);
        List<History> historys = new ArrayList<History>();
        for (int i = 0; i < history_count; i++) {
            // A missing or malformed entry throws JSONException in the History constructor and is
            // skipped, so the returned list can be shorter than the stored count.
            String history_json = getPreference(context).getString(HISTORY + "_" + i, "");
            try {
                History history = new History(history_json);
                historys.add(history);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return historys;
    }

    public static void saveHistoryList(Context context, List<History> historys) {
        SharedPreferences.Editor edt = getPreference(context).edit();
        // Writing a shorter list leaves older keys past the new size in storage; they are never
        // read because loading stops at this count.
        edt.putInt(HISTORY_COUNT, historys.size());
        for (int i = 0; i < historys.size(); i++) {
            History history = historys.get(i);
            Log.d(TAG, "save " + history.getJsonString());
            edt.putString(HISTORY + "_" + i, history.getJsonString());
        }
        // commit writes synchronously, so the list is stored before the method returns.
        edt.commit();
    }


    public static boolean isPlayingVideo(Context context) {
        return getPreference(context).getBoolean(IS_PLAYING_VIDEO, false);
    }

    public static void setIsPlayingVideo(Context context, boolean is_playing) {
        getPreference(context).edit().putBoolean(IS_PLAYING_VIDEO, is_playing).commit();
    }

    public static void setPlayingHistory(Context context, History history) {
        getPreference(context).edit().putString(PLAYING_HISTORY, history.getJsonString()).commit();
    }

    public static History getPlayingHistory(Context context) {
        History history = null;
        try {
            // With nothing stored, the empty default fails to parse and null is returned.
            String jsonString = getPreference(context).getString(PLAYING_HISTORY, "");
            history = new History(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return history;
    }

    public static void setCurrentPosition(Context context, int position) {
        getPreference(context).edit().putInt(CURRENT_POSITION, position).commit();
    }
    public static int getCurrentPosition(Context context) {
        return getPreference(context).getInt(CURRENT_POSITION, 0);
    }
}
