// Stand-in for the VidEffects library (com.sherazkhilji.videffects, not served): the real view
// renders the video through a GL shader; this one has no GL renderer and only shows the video.
package com.sherazkhilji.videffects.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.sherazkhilji.videffects.interfaces.ShaderInterface;

import java.io.IOException;

/**
 * Shows a MediaPlayer's video on this view's surface. The effect given to init() is kept but not
 * drawn. Like the real view, the player is prepared and started once it is
 * set up; here that happens on onResume() after init().
 *
 * GLSurfaceView's own surface and lifecycle callbacks need a renderer, so they are replaced.
 */
public class VideoSurfaceView extends GLSurfaceView {

    private MediaPlayer mediaPlayer;
    private ShaderInterface shader;
    private MediaPlayer startedPlayer;
    private boolean surfaceReady;

    public VideoSurfaceView(Context context) {
        super(context);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the player to show and the effect (null for none). The same player may be given again
     * with another effect.
     */
    public void init(MediaPlayer mediaPlayer, ShaderInterface shader) {
        this.shader = shader;
        if (this.mediaPlayer != mediaPlayer) {
            this.mediaPlayer = mediaPlayer;
            if (surfaceReady) {
                attachDisplay();
            }
        }
    }

    /** Prepares and starts the player the first time after it was given to init(). */
    @Override
    public void onResume() {
        if (mediaPlayer == null || startedPlayer == mediaPlayer) {
            return;
        }
        startedPlayer = mediaPlayer;
        try {
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException | IllegalStateException e) {
            android.util.Log.e("VideoSurfaceView", "cannot play the video", e);
        }
    }

    @Override
    public void onPause() {
        // No GL thread to pause.
    }

    private void attachDisplay() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.setDisplay(surfaceReady ? getHolder() : null);
        } catch (IllegalStateException | IllegalArgumentException e) {
            // The player was released already.
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        attachDisplay();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        attachDisplay();
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
    }

    @Override
    public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
        finishDrawing.run();
    }
}
