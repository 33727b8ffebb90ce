/*
 * Stand-in for ExoMedia's EMVideoView (no served ExoMedia version has it): an
 * android.widget.VideoView whose default controls are an android.widget.MediaController. A
 * play/pause press goes through the callback's onPlayPauseClicked before the video is toggled,
 * and showing or hiding the controls reaches onControlsShown and onControlsHidden.
 */
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

import com.devbrackets.android.exomedia.listener.EMVideoViewControlsCallback;

public class EMVideoView extends VideoView {
    private EMVideoViewControlsCallback controlsCallback;
    private MediaController controls;

    public EMVideoView(Context context) {
        super(context);
    }

    public EMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EMVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoViewControlsCallback(EMVideoViewControlsCallback callback) {
        controlsCallback = callback;
    }

    public void showDefaultControls() {
        if (controls == null) {
            // The default controls here are the platform MediaController, whereas ExoMedia draws
            // its own control views.
            controls = new MediaController(getContext()) {
                @Override
                public void show(int timeout) {
                    super.show(timeout);
                    if (controlsCallback != null) {
                        controlsCallback.onControlsShown();
                    }
                }

                @Override
                public void hide() {
                    super.hide();
                    if (controlsCallback != null) {
                        controlsCallback.onControlsHidden();
                    }
                }
            };
            controls.setMediaPlayer(new ControlledPlayer());
            controls.setAnchorView(this);
        }
        controls.show();
    }

    /**
     * The player the controls drive: this view, with play and pause asking the callback first.
     */
    private class ControlledPlayer implements MediaController.MediaPlayerControl {
        private boolean handledByCallback() {
            return controlsCallback != null && controlsCallback.onPlayPauseClicked();
        }

        @Override
        public void start() {
            if (!handledByCallback()) {
                EMVideoView.this.start();
            }
        }

        @Override
        public void pause() {
            if (!handledByCallback()) {
                EMVideoView.this.pause();
            }
        }

        @Override
        public int getDuration() {
            return EMVideoView.this.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return EMVideoView.this.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            EMVideoView.this.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            return EMVideoView.this.isPlaying();
        }

        @Override
        public int getBufferPercentage() {
            return EMVideoView.this.getBufferPercentage();
        }

        @Override
        public boolean canPause() {
            return EMVideoView.this.canPause();
        }

        @Override
        public boolean canSeekBackward() {
            return EMVideoView.this.canSeekBackward();
        }

        @Override
        public boolean canSeekForward() {
            return EMVideoView.this.canSeekForward();
        }

        @Override
        public int getAudioSessionId() {
            return EMVideoView.this.getAudioSessionId();
        }
    }
}
