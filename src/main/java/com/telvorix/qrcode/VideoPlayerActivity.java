/*
 * Plays a video URL from the intent extras full screen in an EMVideoView. onResume marks a video
 * as playing and stores its History in PrefManager, onPause saves the position, and initVideoView
 * seeks back to that position when the flag is still set for the same History. Completion and back
 * press clear the flag. Playback starts from onPrepared, and any player error is named, reported,
 * shown in a toast, and ends the activity.
 */
package com.telvorix.qrcode;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.devbrackets.android.exomedia.EMVideoView;
import com.devbrackets.android.exomedia.listener.EMVideoViewControlsCallback;
import com.telvorix.qrcode.manager.PrefManager;
import com.telvorix.qrcode.models.History;
import com.telvorix.qrcode.utils.ActionBarUtils;
import com.telvorix.qrcode.utils.AnalyticsUtils;

public class VideoPlayerActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener {

    EMVideoView emVideoView;
    String url;
    private FullScreenListener fullScreenListener;




    /**
     * Records that onStop paused active playback, so onStart resumes only in that case and not
     * after a user pause.
     */
    protected boolean pausedInOnStop = false;
    String TAG = this.getClass().getSimpleName();

    History history;

    AnalyticsUtils analyticsUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analyticsUtils = AnalyticsUtils.getInstance(this);

        setContentView(R.layout.activity_video_player);

        ActionBarUtils.showBackButton(this);
        // Orientation follows the sensor while playing; onDestroy switches it to NOSENSOR.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        Bundle b = getIntent().getExtras();
        if(b!=null){

            // Both values are read before initVideoView, which parses url.
            url =  b.getString("url", "");
            history = (History)b.getSerializable("history");
        }

        initVideoView();
    }



    void initVideoView(){
        emVideoView = (EMVideoView) findViewById(R.id.video_view);



        // The prepared listener is attached before the URI is set, so preparing the source reaches
        // onPrepared, which starts playback.
        emVideoView.setOnPreparedListener(this);
        emVideoView.setVideoURI(Uri.parse(url));

        fullScreenListener = new FullScreenListener();

        EMVideoViewControlsCallback callback = new DefaultControlsCallback();

        emVideoView.setVideoViewControlsCallback(callback);
        // Logs every info event and returns true to mark it as handled.
        emVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "OnInfo what = " + what + " extra = " + extra);
                return true;
            }
        });

        emVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clearing the flag means a later launch will not seek back into this video.
                PrefManager.setIsPlayingVideo(VideoPlayerActivity.this, false);

                analyticsUtils.viewItemComplete(history);

                finish();


            }
        });
        emVideoView.setOnErrorListener(new ErrorListener());

        // Restores the position saved by onPause when the playing flag from an earlier session is
        // still set for this same video.
        History playingHistory = PrefManager.getPlayingHistory(this);
        if (PrefManager.isPlayingVideo(this) && playingHistory != null
                && playingHistory.getJsonString().equals(history.getJsonString())) {
            emVideoView.seekTo(PrefManager.getCurrentPosition(this));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume; BaseQRCaptureActivity's persistable onCreate reads this flag.
        PrefManager.setIsPlayingVideo(this, true);
        PrefManager.setPlayingHistory(this,  history);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The current position is narrowed to int for storage in PrefManager.
        PrefManager.setCurrentPosition(this, (int) emVideoView.getCurrentPosition());
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only active playback is paused here, so onStart leaves a video that the user paused
        // alone.
        if (emVideoView.isPlaying()) {
            pausedInOnStop = true;
            emVideoView.pause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (pausedInOnStop) {
            emVideoView.start();
            pausedInOnStop = false;
        }

        analyticsUtils.logScreen(TAG);
        goFullscreen();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        exitFullscreen();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }


    private void goFullscreen() {
        setUiFlags(true);

    }

    private void exitFullscreen() {
        setUiFlags(false);
    }

    /**
     * Applies the flags only on API 14 and later, and re-registers the visibility listener on each
     * call.
     */
    private void setUiFlags(boolean fullscreen) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            final View decorView = getWindow().getDecorView();
            if (decorView != null) {
                decorView.setSystemUiVisibility(fullscreen ? getFullscreenUiFlags() : View.SYSTEM_UI_FLAG_VISIBLE);
                decorView.setOnSystemUiVisibilityChangeListener(fullScreenListener);
            }
        }
    }

    private int getFullscreenUiFlags() {
        // Low profile and hidden navigation apply on every level; API 16 and later add stable,
        // fullscreen and hide-navigation layout flags plus the fullscreen flag, so content draws
        // behind the hidden bars.
        int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        return flags;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            analyticsUtils.clickBackToHistoryBtn();

            // The Up button behaves like back, which also clears the playing flag.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The superclass finishes the activity first; the playing flag is cleared afterward.
        super.onBackPressed();

        PrefManager.setIsPlayingVideo(this, false);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        emVideoView.start();
    }

    /**
     * Attached to the decor view each time setUiFlags runs.
     */
    private class FullScreenListener implements View.OnSystemUiVisibilityChangeListener {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            /**
             * Shows the video controls whenever the system bars leave fullscreen mode.
             */
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                emVideoView.showDefaultControls();
            }
        }
    }


    /**
     * Every method returns false, so none of these control events is marked as handled here; the
     * callback only adds analytics and re-enters fullscreen when the controls hide.
     */
    private class DefaultControlsCallback implements EMVideoViewControlsCallback {

        @Override
        public boolean onPlayPauseClicked() {

            // Logs pause when the video is playing at the time of the click and play otherwise.
            if (emVideoView.isPlaying()){
                analyticsUtils.clickPauseBtn();
            }else{
                analyticsUtils.clickPlayBtn();
            }

            return false;
        }

        @Override
        public boolean onPreviousClicked() {
            return false;
        }

        @Override
        public boolean onNextClicked() {
            return false;
        }

        @Override
        public boolean onControlsShown() {
            return false;
        }

        @Override
        public boolean onControlsHidden() {
            goFullscreen();
            return false;
        }
    }

    /**
     * Maps the what code to a constant name, with unlisted codes reported as "undefine error". It
     * reports the URL and codes, shows a toast and finishes. Returning true marks the error as
     * handled, so MediaPlayer does not go on to call the completion listener.
     */
    private class ErrorListener implements MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            String errorString;
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_IO:
                    errorString = "MEDIA_ERROR_IO";
                    break;
                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    errorString = "MEDIA_ERROR_MALFORMED";
                    break;
                case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                    errorString = "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";
                    break;
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    errorString = "MEDIA_ERROR_SERVER_DIED";
                    break;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    errorString = "MEDIA_ERROR_TIMED_OUT";
                    break;
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    errorString = "MEDIA_ERROR_UNSUPPORTED";
                    break;
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    errorString = "MEDIA_ERROR_UNKNOWN";
                    break;
                default:
                    errorString = "undefine error";
                    break;
            }

            analyticsUtils.errorReport(TAG,"URL= "+ url + " what = " + errorString + "(" + what +") extra = " + extra);

            Toast.makeText(VideoPlayerActivity.this, "Error :" + errorString, Toast.LENGTH_SHORT).show();
            finish();
            return true;
        }
    }
}
