/*
 * Each test seeds the saved history, the playing flag, the playing item or the position through
 * PrefManager. It then builds activities with Robolectric and reads what they started from the
 * shadow's queue of started intents. The scanner flows reuse QRCaptureZXINGActivityTest's helpers
 * to start the scanner, feed it a result and press a dialog button.
 */
package com.telvorix.qrcode;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telvorix.qrcode.manager.PrefManager;
import com.telvorix.qrcode.models.History;
import com.telvorix.qrcode.utils.DialogUtil;
import com.telvorix.qrcode.utils.VideoUtil;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The history screen, opening scanned content and resuming a video.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /**
     * A full item with both links, a duration in seconds and a creation time in UTC.
     */
    static final String HARBOUR = "{\"id\":\"h1\",\"contentName\":\"Harbour at Dawn\",\"duration\":125,"
            + "\"author\":\"Mira Sato\",\"createdAt\":\"2017-03-14T08:30:00Z\","
            + "\"url_mp4\":\"https://media.qrcontent.example/h1.mp4\",\"url_m3u8\":\"https://media.qrcontent.example/h1.m3u8\"}";
    /**
     * A minimal item with no duration, author or creation time and only an m3u8 link. Its row is
     * where the author line is hidden.
     */
    static final String CITY = "{\"id\":\"c1\",\"contentName\":\"City Lights\","
            + "\"url_m3u8\":\"https://media.qrcontent.example/c1.m3u8\"}";

    @Before
    public void setUp() {
        // The loading dialog is held in a static field that outlives each test's activities.
        // Nulling it here makes each test start with none.
        DialogUtil.loadingProgressDialog = null;
    }

    /**
     * Items are saved in argument order, and the screen lists them in that order, with the first
     * argument in the first row.
     */
    static void save(String... items) throws JSONException {
        History[] histories = new History[items.length];
        for (int i = 0; i < items.length; i++) {
            histories[i] = new History(items[i]);
        }
        PrefManager.saveHistoryList(RuntimeEnvironment.getApplication(), Arrays.asList(histories));
    }

    /**
     * Each call takes one intent off the queue. The assertion fails if that intent is not for the
     * video player; otherwise the url extra is returned.
     */
    static String startedUrl(android.app.Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("url");
    }

    @Test
    public void listsSavedItemsPlaysOnTapDeletesOnLongPress() throws JSONException {
        save(HARBOUR, CITY);
        TimeZone zone = TimeZone.getDefault();
        // The zone is changed only around setup, when the rows are bound, and restored in finally
        // so later tests use the usual zone. Tokyo is nine hours ahead of UTC, so 08:30 is shown
        // as 17:30.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        HistoryActivity activity;
        try {
            activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        } finally {
            TimeZone.setDefault(zone);
        }
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        assertEquals(View.GONE, activity.findViewById(R.id.no_history_tv).getVisibility());
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("Harbour at Dawn", ((TextView) first.findViewById(R.id.name)).getText().toString());
        // The creation time is given in UTC and shown in the device's zone.
        assertEquals("Uploaded : 14 March 2017 at 17:30:00", ((TextView) first.findViewById(R.id.time)).getText().toString());
        // A duration of 125 seconds is shown as two minutes and five seconds.
        assertEquals("2:05", ((TextView) first.findViewById(R.id.duration)).getText().toString());
        assertEquals("Author : Mira Sato", ((TextView) first.findViewById(R.id.author)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.author).getVisibility());

        first.performClick();
        // When both links are present, the m3u8 link is the one played.
        assertEquals("https://media.qrcontent.example/h1.m3u8", startedUrl(activity));

        first.performLongClick();
        // The main looper is idled so any posted list update runs before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        List<History> saved = PrefManager.getSavedHistoryList(activity);
        assertEquals(1, saved.size());
        // The long-pressed first item is also gone from storage, leaving only the second.
        assertEquals("c1", saved.get(0).getId());

        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting the last item shows the empty-history text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_history_tv).getVisibility());
    }

    @Test
    public void openInConfirmDialogPutsItemFirstReplacingSameIdAndPlaysIt() throws JSONException {
        // An mp4 link has no id, so it replaces the saved entry with no id.
        save(CITY, "{\"contentName\":\"old link\",\"url_mp4\":\"https://media.qrcontent.example/old.mp4\"}");
        // Scanning CLIP opens a confirm dialog. Its positive button saves the item and opens the
        // history screen.
        QRCaptureZXINGActivity scanner = QRCaptureZXINGActivityTest.startScanner();
        scanner.handleResult(QRCaptureZXINGActivityTest.result(QRCaptureZXINGActivityTest.CLIP));
        QRCaptureZXINGActivityTest.press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        Intent open = shadowOf(scanner).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), open.getComponent().getClassName());
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, open).setup().get();

        // Two items were saved, one new item is added, and the id-less entry is replaced, which
        // leaves two: the new item first and then the city item.
        List<History> saved = PrefManager.getSavedHistoryList(activity);
        assertEquals(2, saved.size());
        assertEquals("harbour-at-dawn", saved.get(0).contentName);
        assertEquals("c1", saved.get(1).getId());
        // The history screen, built from the scanner's intent, plays the scanned link.
        assertEquals(QRCaptureZXINGActivityTest.CLIP, startedUrl(activity));
    }

    @Test
    public void scannerRecreatedWhilePlayingResumesTheVideo() throws JSONException {
        // Seeds a video that was at position 42000 when the scanner went away.
        PrefManager.setIsPlayingVideo(RuntimeEnvironment.getApplication(), true);
        PrefManager.setPlayingHistory(RuntimeEnvironment.getApplication(), new History(HARBOUR));
        PrefManager.setCurrentPosition(RuntimeEnvironment.getApplication(), 42000);

        ActivityController<QRCaptureZXINGActivity> controller = Robolectric.buildActivity(QRCaptureZXINGActivity.class);
        // Calls the two-argument onCreate with a null saved state, so the scanner runs its create
        // path outside the controller's lifecycle.
        ShadowInstrumentation.getInstrumentation().callActivityOnCreate(controller.get(), null, new PersistableBundle());
        Intent history = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        // No extras: the history screen's resume path depends on exactly that.
        assertNull(history.getExtras());

        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, history).setup().get();
        Intent video = shadowOf(activity).getNextStartedActivity();
        // The resumed item plays through its m3u8 link.
        assertEquals("https://media.qrcontent.example/h1.m3u8", video.getStringExtra("url"));

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, video).setup().get();
        // The player seeks to the saved position.
        assertEquals(42000, player.emVideoView.getCurrentPosition());
    }

    @Test
    public void otherVideoAfterAnInterruptedOneStartsFromTheBeginning() throws JSONException {
        // Built with no extras while nothing is playing yet, so no video starts on create.
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        PrefManager.setIsPlayingVideo(activity, true);
        PrefManager.setPlayingHistory(activity, new History(HARBOUR));
        PrefManager.setCurrentPosition(activity, 42000);

        // CITY is not the item that the saved position belongs to.
        VideoUtil.playVideo(activity, new History(CITY));
        Intent video = shadowOf(activity).getNextStartedActivity();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, video).setup().get();
        // The saved 42000 applies only to the interrupted item, so this video starts at 0.
        assertEquals(0, player.emVideoView.getCurrentPosition());
    }
}
