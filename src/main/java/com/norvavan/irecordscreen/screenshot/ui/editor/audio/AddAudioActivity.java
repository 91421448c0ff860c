/*
 * Lists audio clips in a RecyclerView, previews a chosen clip with a single MediaPlayer, and
 * returns the clip with its trim range and loop flag to the caller. The adapter drives it through
 * AudioActionListener callbacks. onPlayRequested loads a clip and stores its range, onRangeChanged
 * moves the range markers, and onItemSelected packs the result and finishes. A Runnable polled
 * every 100 ms keeps playback inside the range. leftProgress, rightProgress and userAdjusting are
 * shared by these callbacks, so the range returned depends on whether the markers moved after the
 * last play request.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.ui.base.BaseToolbarActivity;
import com.norvavan.irecordscreen.screenshot.model.AudioClip;
import com.norvavan.irecordscreen.screenshot.ui.editor.RangeSeekBar;

import java.io.IOException;
import java.util.ArrayList;

public class AddAudioActivity extends BaseToolbarActivity
        implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, AudioListAdapter.AudioActionListener {

    @BindView(R.id.rcv_list_audio)
    RecyclerView mRcvSongList;

    /**
     * Clips from AudioLoader followed by one blank AudioClip added in onCreate; adapter positions
     * index into this list.
     */
    private ArrayList<AudioClip> songs;
    private AudioListAdapter songAdapter;
    private AudioManager audioManager;
    private AudioLoader songLoader;
    private Handler handler;
    private Runnable progressChecker;
    private ImageView playButtonView;
    private AudioClip selectedSong;
    private boolean loopEnabled;
    /**
     * Range markers in MediaPlayer milliseconds, compared with getCurrentPosition and passed to
     * seekTo.
     */
    private int leftProgress;
    private int rightProgress;
    /**
     * True once the markers have moved since the last play request; onItemSelected then keeps them
     * instead of using the whole clip.
     */
    private boolean userAdjusting;
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        songLoader = new AudioLoader();
        songs = songLoader.loadAudioFiles(this);
        songs.add(new AudioClip());
        songAdapter = new AudioListAdapter(this, songs, this);
        mRcvSongList.setAdapter(songAdapter);
        mRcvSongList.setLayoutManager(new LinearLayoutManager(this));

        handler = new Handler();
        // Jumps back to the left marker once playback passes the right marker
        progressChecker = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    int currentPos = mediaPlayer.getCurrentPosition();
                    // Example: with markers 2000 and 5000, a position of 5080 gives 80 > 0, so
                    // playback returns to 2000; exactly 5000 does not trigger a seek.
                    if (currentPos - rightProgress > 0) {
                        mediaPlayer.seekTo(leftProgress);
                    }
                }
                // Reposts itself every 100 ms even while mediaPlayer is null, so it keeps running
                // until removeCallbacks in onStop or onDestroy.
                handler.postDelayed(this, 100);
            }
        };

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(progressChecker);
        // The player is made lazily in onPlayRequested, so it only exists after a first play
        // request.
        if (mediaPlayer != null)
            mediaPlayer.release();
        audioManager.abandonAudioFocus(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_list_audio;
    }

    @Override
    public Toolbar getToolbar() {
        return null;
    }

    @Override
    public boolean isHomeUpEnabled() {
        return true;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Rewinds to the left marker so the next start replays the range; playButtonView is the
        // icon from the latest onPlayRequested.
        mediaPlayer.seekTo(leftProgress);
        playButtonView.setBackgroundResource(R.drawable.ic_editmusic_play);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback and the range checker start only when focus is granted; otherwise the prepared
        // player is left unstarted.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mediaPlayer.start();
            handler.postDelayed(progressChecker, 100);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(progressChecker);
        if (mediaPlayer != null) {
            // The player is paused, not released, so it can be reused, and the adapter rows lose
            // their playing state.
            mediaPlayer.pause();
            songAdapter.setPlaying(false);
            songAdapter.resetPlayingState();
        }
    }

    @Override
    public void onPlayRequested(int position, int fromProgress, int toProgress, ImageView playPauseIcon) {

        // A new play request takes the range the row reports and clears userAdjusting.
        userAdjusting = false;
        leftProgress = fromProgress;
        rightProgress = toProgress;
        songAdapter.setPlayingPosition(position);
        songAdapter.setPlaying(true);
        playButtonView = playPauseIcon;

        AudioClip audioClip = songs.get(position);
        // One player is reused: reset returns it to the idle state so setDataSource can take the
        // new clip.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        } else {
            mediaPlayer = new MediaPlayer();
        }

        try {
            mediaPlayer.setDataSource(this, audioClip.getPath());
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } catch (IOException e) {
            // A failed load is printed; the player goes back to idle and no row stays marked as
            // playing.
            e.printStackTrace();
            mediaPlayer.reset();
            songAdapter.resetPlayingState();
        }
    }

    @Override
    public void onPlayPauseClicked(int position, View imgView) {

        // Needs a prior onPlayRequested, since mediaPlayer is created there; the icon swaps to
        // match the new state.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            imgView.setBackgroundResource(R.drawable.ic_editmusic_play);
        } else {
            mediaPlayer.start();
            imgView.setBackgroundResource(R.drawable.ic_editmusic_pause);
        }
    }

    @Override
    public void onItemSelected(AudioClip audioClip) {

        selectedSong = audioClip;
        // Without marker moves the range is the whole clip; for example, a duration of 183000
        // gives 0..183000.
        if (!userAdjusting) {
            leftProgress = 0;
            rightProgress = (int) selectedSong.getDuration();
        }
        Log.d("gg", "onClickAdd: " + leftProgress);
        Intent intent = new Intent();
        intent.putExtra("song selected", selectedSong);
        intent.putExtra("left progress", leftProgress);
        intent.putExtra("right progress", rightProgress);
        intent.putExtra("is loop", loopEnabled);
        // Result code 21 and these extra keys are what AudioVideoActivity.onActivityResult reads.
        setResult(21, intent);
        finish();
    }

    @Override
    public void onRangeChanged(RangeSeekBar seekBar, ImageView playPauseIcon, int leftValue, int rightValue) {

        userAdjusting = true;
        Log.d("change", "onSeekBarChangeProgress: ");
        // Which marker moved is inferred from the stored left value. With stored left 1000, a
        // callback of (1000, 4000) only sets the right marker to 4000, while (1500, 4000) moves
        // left to 1500 and seeks the preview there.
        if (leftProgress != leftValue) {
            leftProgress = leftValue;
            mediaPlayer.seekTo(leftProgress);
        } else {
            rightProgress = rightValue;
        }
    }

    @Override
    public void onLoopChanged(boolean isLooped, View view) {

        // The flag goes back to the caller as "is loop"; here it only changes the checkbox icon.
        loopEnabled = isLooped;
        if (isLooped) {
            view.setBackgroundResource(R.drawable.ic_checkloop_p);
        } else {
            view.setBackgroundResource(R.drawable.ic_checkloop_n);
        }
    }
}
