/*
 * Opens a history item's video in VideoPlayerActivity, or shows a "can't open" toast when the item
 * has no playable URL. The view is logged to analytics before the check, so it is recorded in both
 * cases.
 */
package com.telvorix.qrcode.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.telvorix.qrcode.R;
import com.telvorix.qrcode.VideoPlayerActivity;
import com.telvorix.qrcode.models.History;

public class VideoUtil {
    public static void playVideo(Context context, History history){
        AnalyticsUtils.getInstance(context).viewItem(history);
        // Both URL getters must return non-null strings, since equals is called on them directly,
        // and an empty string means the URL is absent.
        if (history.getUrl_m3u8().equals("") && history.getUrl_mp4().equals("")) {//no playable url
            Toast.makeText(context, R.string.cant_open, Toast.LENGTH_SHORT).show();
        } else {
            Bundle b = new Bundle();

            String url;
            // The m3u8 URL wins whenever it is non-empty. If m3u8 is "" and mp4 is set, the mp4
            // URL is used.
            if (!history.getUrl_m3u8().equals("")) {
                url = history.getUrl_m3u8();
            } else {
                url = history.getUrl_mp4();
            }

            // The player receives the whole serializable History under "history" and the chosen
            // URL under "url".
            b.putSerializable("history", history);
            b.putString("url", url);

            Intent videoPlayerIntent = new Intent(context, VideoPlayerActivity.class);
            videoPlayerIntent.putExtras(b);

            context.startActivity(videoPlayerIntent);
        }
    }
}
