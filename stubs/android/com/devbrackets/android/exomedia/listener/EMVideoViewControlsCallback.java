/*
 * Stand-in for ExoMedia's EMVideoViewControlsCallback (no served ExoMedia version has it):
 * told of presses on the video controls and of the controls showing and hiding. A method that
 * returns true has handled the event itself.
 */
package com.devbrackets.android.exomedia.listener;

public interface EMVideoViewControlsCallback {
    boolean onPlayPauseClicked();

    boolean onPreviousClicked();

    boolean onNextClicked();

    boolean onControlsShown();

    boolean onControlsHidden();
}
