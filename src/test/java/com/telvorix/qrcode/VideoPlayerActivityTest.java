/*
 * Tests VideoPlayerActivity as reached from the history screen. play opens a HistoryActivity,
 * hands a History parsed from JSON to VideoUtil.playVideo and builds the player from the intent
 * that call started. The listeners stored on the shadow VideoView are fired by hand to play the
 * media player's part in preparing, finishing or failing. PrefManager is read back to check the
 * saved playing state, item and position. The history JSON fixtures come from HistoryActivityTest.
 */
package com.telvorix.qrcode;

import android.content.Intent;
import android.media.MediaPlayer;

import com.telvorix.qrcode.manager.PrefManager;
import com.telvorix.qrcode.models.History;
import com.telvorix.qrcode.utils.VideoUtil;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing a video.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    static ActivityController<VideoPlayerActivity> play(String historyJson) throws JSONException {
        HistoryActivity from = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        VideoUtil.playVideo(from, new History(historyJson));
        // This intent is null when playVideo refuses an item, so play only suits items that have a
        // URL.
        Intent started = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(VideoPlayerActivity.class, started).setup();
    }

    @Test
    public void playsM3u8SavesPositionOnPauseAndClosesOnCompletion() throws JSONException {
        ActivityController<VideoPlayerActivity> controller = play(HistoryActivityTest.HARBOUR);
        VideoPlayerActivity player = controller.get();
        ShadowVideoView video = shadowOf(player.emVideoView);
        // The HARBOUR fixture is expected to carry this m3u8 URL, so changing either breaks this
        // check.
        assertEquals("https://media.qrcontent.example/h1.m3u8", video.getVideoURIString());

        // Firing onPrepared with a null player is expected to start playback and record the item
        // as the one playing.
        video.getOnPreparedListener().onPrepared(null);
        assertTrue(player.emVideoView.isPlaying());
        assertTrue(PrefManager.isPlayingVideo(player));
        assertEquals("h1", PrefManager.getPlayingHistory(player).getId());

        // The 15000 ms seek position is expected to be saved unchanged when the activity pauses.
        player.emVideoView.seekTo(15000);
        controller.pause();
        assertEquals(15000, PrefManager.getCurrentPosition(player));

        controller.resume();
        // Completion is fired after resume; it must clear the playing flag and close the player.
        video.getOnCompletionListener().onCompletion(null);
        assertFalse(PrefManager.isPlayingVideo(player));
        assertTrue(player.isFinishing());
    }

    @Test
    public void itemWithoutUrlCantBeOpened() throws JSONException {
        HistoryActivity from = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // The JSON has an id and a name but no URL, so nothing may be started and only the
        // cant_open toast appears.
        VideoUtil.playVideo(from, new History("{\"id\":\"x\",\"contentName\":\"No video\"}"));
        assertNull(shadowOf(from).getNextStartedActivity());
        assertEquals(from.getString(R.string.cant_open), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerErrorShowsToastAndCloses() throws JSONException {
        VideoPlayerActivity player = play(HistoryActivityTest.CITY).get();
        // The toast is expected to read "Error :" followed by the error constant's name; the extra
        // code 0 does not appear.
        shadowOf(player.emVideoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals("Error :MEDIA_ERROR_SERVER_DIED", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }
}
