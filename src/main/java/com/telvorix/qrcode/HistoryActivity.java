/*
 * Shows the saved history through HistoryFragment, under an action bar whose Up goes back to
 * the scanner. A tap plays an item and a long press deletes it. Opened with no "history" extra
 * while a video was still playing, it plays that video again, and VideoPlayerActivity seeks to
 * the saved position.
 */
package com.telvorix.qrcode;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.telvorix.qrcode.manager.PrefManager;
import com.telvorix.qrcode.models.History;
import com.telvorix.qrcode.utils.ActionBarUtils;
import com.telvorix.qrcode.utils.AnalyticsUtils;
import com.telvorix.qrcode.utils.VideoUtil;

public class HistoryActivity extends AppCompatActivity implements HistoryFragment.OnListFragmentInteractionListener {

    String TAG = HistoryActivity.class.getSimpleName();

    AnalyticsUtils analyticsUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analyticsUtils = AnalyticsUtils.getInstance(this);

        setContentView(R.layout.activity_history);
        ActionBarUtils.showBackButtonWithTitle(this, getString(R.string.history));

        // Resume path: the scanner opens this screen with no extra while a video was playing.
        if (getIntent().getExtras() == null && PrefManager.isPlayingVideo(this)) {
            History playingHistory = PrefManager.getPlayingHistory(this);
            if (playingHistory != null) {
                VideoUtil.playVideo(this, playingHistory);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        analyticsUtils.logScreen(TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            analyticsUtils.clickBackToScanBtn();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListFragmentInteraction(History history) {
        VideoUtil.playVideo(this, history);
    }

    @Override
    public void onListFragmentLongClick(History history) {
        HistoryFragment.getInstance().deleteHistory(history);
    }
}
