package com.norvavan.irecordscreen.screenshot.ui.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import timber.log.Timber;

import com.screen.display.util.DisplayUtils;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.util.MediaUtils;

import java.io.IOException;

/**
 * Plays videoInfo.path into a TextureView. The MediaPlayer is created only in the surface
 * callback, because it needs a Surface to draw into.
 */
public class VideoPlayerFragment extends Fragment implements MediaPlayer.OnPreparedListener, TextureView.SurfaceTextureListener {

    @BindView(R.id.video_view)
    TextureView mVideoView;
    MediaPlayer mediaPlayer;
    private int savedPosition;
    @BindView(R.id.play_bt)
    ImageView mPlayBt;
    @BindView(R.id.video_sb)
    SeekBar mVideoSb;
    private PlayerController playerController;
    private Surface surface;

    VideoInfo videoInfo;

    /**
     * The player for one video, read back from the "data" argument in onCreate.
     */
    public static VideoPlayerFragment newInstance(VideoInfo videoInfo) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", videoInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pauses playback (and its progress polling) when playing.
     */
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            playerController.togglePlayPause();
    }

    public void seekTo(int positionMs) {
        if (mediaPlayer != null)
            mediaPlayer.seekTo(positionMs);
    }

    /**
     * Moves the seek bar, whose max is in milliseconds, to the given second.
     */
    public void updateProgress(int seconds) {
        mVideoSb.setProgress(seconds * 1000);
    }

    public void startProgressUpdates() {
        playerController.startProgressUpdates();
    }

    public void stopProgressUpdates() {
        playerController.stopProgressUpdates();
    }

    /**
     * Sizes the video view to keep the clip's aspect ratio. Portrait clips keep a fixed height and
     * get a derived width. Other clips take the full screen width and get a derived height.
     */
    private void adjustVideoSize() {
        Pair<Integer, Integer> videoSize = MediaUtils.getVideoDimensions(getContext(), videoInfo.path);
        // This is the height budget for portrait clips, after the effect list and toolbar heights
        // are subtracted.
        int height = DisplayUtils.getScreenSize(getContext()).second - DisplayUtils.getNavigationBarHeight(getContext()) - getResources().getDimensionPixelSize(R.dimen.effect_list_height) - getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mVideoView.getLayoutParams();
        // Both branches multiply by 1f first so the ratio is computed in float; integer division
        // would turn 720/1280 into 0. In the portrait case, first=720, second=1280 and a height of 1000
        // give a width of 562.
        if (videoInfo.height > videoInfo.width) {
            // portrait
            layoutParams.width = (int) (1f * videoSize.first / videoSize.second * height);
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            // With second=720, first=1280 and a screen width of 1080, the height is 607 (607.5 truncated).
            layoutParams.height = (int) (1f * videoSize.second / videoSize.first * width);
        }
        mVideoView.requestLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.e("onCreate");
        View v = inflater.inflate(R.layout.fragment_video_preview, container, false);
        ButterKnife.bind(this, v);
        // Runs after binding because it writes into mVideoView's layout params.
        adjustVideoSize();
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored state wins over the arguments bundle. Both use the "data" key that onSaveInstanceState() writes.
        if (savedInstanceState != null) {
            videoInfo = savedInstanceState.getParcelable("data");
        } else {
            videoInfo = getArguments().getParcelable("data");
        }
        playerController = new PlayerController(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Timber.e("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // The player is not built here; it waits for the texture to become available.
        mVideoView.setSurfaceTextureListener(this);
    }

    @OnClick(R.id.fullscreen_bt)
    void clickFullScreen() {
        // Opens the full-screen player with the path under "video_url", the same key PreviewDialog
        // uses.
        Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
        intent.putExtra("video_url", videoInfo.path);
        startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("data", videoInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The position saved here is what the resume path seeks back to. Any failure, including no
        // player yet, is only logged.
        try {
            savedPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            mPlayBt.setImageDrawable(getContext().getDrawable(R.drawable.play));
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
        Timber.e("onStop");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        playerController.setupPlayer();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Timber.e("onSurfaceTextureAvailable");
        // A new Surface wraps each texture handed over, and the one before is released. An existing
        // player is only re-pointed to it, so its playback state is kept.
        if (this.surface != null)
            this.surface.release();
        this.surface = new Surface(surfaceTexture);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(videoInfo.path);
                mediaPlayer.setSurface(this.surface);
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } catch (IOException e) {
                e.printStackTrace();
                // A file that can't be read leaves no player, so play and seek find none.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } else {
            mediaPlayer.setSurface(this.surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture; a new one comes through
        // onSurfaceTextureAvailable.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @OnClick(R.id.play_bt)
    void toggleVideo() {
        if (mediaPlayer != null)
            playerController.togglePlayPause();
    }

    @Override
    public void onResume() {
        Timber.e("onResume");
        super.onResume();
        // Re-attaches only when the view, its texture and the player all exist, using a fresh
        // Surface built from the current texture in place of the one before.
        if (mVideoView != null && mVideoView.isAvailable() && mediaPlayer != null) {
            Timber.e("setSurface1");
            surface.release();
            surface = new Surface(mVideoView.getSurfaceTexture());
            mediaPlayer.setSurface(surface);
            // Seeks back to the saved position only when not already playing.
            if (!mediaPlayer.isPlaying() && savedPosition != -1)
                mediaPlayer.seekTo(savedPosition);
        }

    }

    @Override
    public void onDestroy() {
        Timber.e("onDestroy");
        super.onDestroy();
        // Progress polling stops before the player is released, because the runnable reads its
        // position every 100 ms.
        playerController.stopProgressUpdates();
        try {
            mediaPlayer.stop();
            mediaPlayer.release();
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
    }
}
