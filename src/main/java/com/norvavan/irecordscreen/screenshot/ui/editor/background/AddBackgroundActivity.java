/*
 * Screen for putting a background picture behind a video. It plays the video passed in the "data"
 * extra, lists candidate backgrounds in a horizontal strip and previews the chosen one over the
 * video area. Loading, saving and playback work go to a BackgroundPresenter built from the same
 * video data, which calls back into the activity's overridden view methods. selectedIndex ties the
 * preview to an entry in backgroundItems; showItems and the delete button both reset it to -1, and
 * saving requires it to be set. In on-device mode the first entry opens a picture picker, and
 * every activity result is passed to the presenter.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.background;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.ui.base.BaseToolbarActivity;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.ui.player.SurfaceVideoView;
import com.norvavan.irecordscreen.screenshot.ui.player.VideoPlayerActivity;
import com.norvavan.irecordscreen.screenshot.util.AnalyticsLogger;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class AddBackgroundActivity extends BaseToolbarActivity implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        SeekBar.OnSeekBarChangeListener, BackgroundView, BackgroundItemListener {
    @BindView(R.id.img_bg)
    ImageView mImageBg;
    @BindView(R.id.video_view)
    SurfaceVideoView mVideoView;
    @BindView(R.id.play_bt)
    ImageView mBtnPlayPause;
    @BindView(R.id.video_sb)
    SeekBar mSbTime;
    @BindView(R.id.fullscreen_bt)
    ImageView mBtnFullscreen;
    @BindView(R.id.btn_recommended)
    Button mBtnRecommended;
    @BindView(R.id.btn_on_device)
    Button mBtnOnDevice;
    @BindView(R.id.rcv_image)
    RecyclerView mRcvImage;
    @BindView(R.id.btn_delete_bg)
    ImageButton mBtnDeleteBg;

    /**
     * The video from the "data" extra; it is handed to the presenter, and its path opens the
     * fullscreen player.
     */
    private VideoInfo mediaData;
    private ArrayList<BackgroundItem> backgroundItems;
    private BackgroundAdapter pictureAdapter;
    private BackgroundPresenter presenter;
    /**
     * -1 means nothing is chosen; otherwise this is an index into backgroundItems.
     */
    private int selectedIndex = -1;
    /**
     * True after the on-device tab is chosen and false after the recommended one; it decides
     * whether position 0 opens the picker.
     */
    private boolean onDeviceMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Obtain extras if there are any
        mediaData = getIntent().getParcelableExtra("data");

        backgroundItems = new ArrayList<>();

        // The recommended tab starts highlighted, matching onDeviceMode starting false.
        mBtnRecommended.setTextColor(getResources().getColor(R.color.seekbar_rec));

        mRcvImage.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter gets this same list object, so showItems refills it in place and then only
        // needs to notify.
        pictureAdapter = new BackgroundAdapter(this, backgroundItems);
        pictureAdapter.setListener(this);
        mRcvImage.setAdapter(pictureAdapter);

        presenter = new BackgroundPresenterImpl(this, mediaData);
    }

    @Override
    public void onItemSelected(int position, BackgroundItem item) {
        // In on-device mode, position 0 (or below) launches the picker with request code 1111
        // instead of selecting. Example: in that mode a tap at position 2 selects, while a tap at
        // 0 opens the picker and its result arrives in onActivityResult.
        if (onDeviceMode && position <= 0) {
            Intent intent = new Intent(AddBackgroundActivity.this, PickPictureActivity.class);
            startActivityForResult(intent, 1111);
        } else {
            selectedIndex = position;
            mImageBg.setVisibility(View.VISIBLE);
            // Bundled entries load by resource id; the others load as a bitmap from the file at
            // item.path.
            if (item.isResource) {
                Glide.with(this)
                        .load(item.resourceId)
                        .into(mImageBg);
            } else {
                Glide.with(this)
                        .asBitmap()
                        .load(new File(item.path))
                        .into(mImageBg);
            }
            // The delete button is visible only while a background preview is shown.
            mBtnDeleteBg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onVideoSourceSet(long duration, Uri uri) {
        mVideoView.setOnCompletionListener(this);
        // The bar's range is the duration cast to int, in the same units that onTick reads from
        // getCurrentPosition and onStopTrackingTouch passes to seekTo.
        mSbTime.setMax((int) duration);
        mSbTime.setOnSeekBarChangeListener(this);
        mVideoView.setVideoURI(uri);
        // Playback begins in onPrepared, which calls playVideo.
        mVideoView.setOnPreparedListener(this);

    }

    @Override
    public void onVideoExported(String url) {
        // The exported video opens in the player and this screen finishes, so going back does not
        // return here.
        Intent intent = new Intent(AddBackgroundActivity.this, VideoPlayerActivity.class);
        intent.putExtra("video_url", url);
        startActivity(intent);
        finish();
    }

    @Override
    public void showItems(ArrayList<BackgroundItem> items) {
        if (backgroundItems == null) {
            backgroundItems = new ArrayList<>();
        }
        // A refilled list drops the pick, as the delete button does, so no old index points into it.
        clickBtnDeleteBg();
        backgroundItems.clear();
        backgroundItems.addAll(items);
        pictureAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the pick without touching the list. It hides the preview and delete button, clears
     * the adapter's selection and sets selectedIndex to -1; after that, saving only shows a toast.
     */
    @OnClick
    void clickBtnDeleteBg(){
        mBtnDeleteBg.setVisibility(View.GONE);
        pictureAdapter.resetSelection();
        mImageBg.setVisibility(View.GONE);
        selectedIndex = -1;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_backround_video;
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
    public void onTick() {
        // Only moves the bar; onProgressChanged ignores the change, so no seek follows.
        mSbTime.setProgress(mVideoView.getCurrentPosition());
    }

    /**
     * Starts the video, resumes the presenter and shows the pause icon; pauseVideo reverses the
     * same three steps.
     */
    void playVideo() {
        mVideoView.start();
        presenter.resumePlayback();
        mBtnPlayPause.setImageDrawable(getDrawable(R.drawable.pause));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded whatever their code; the presenter receives the request code and
        // the data only.
        presenter.handleResult(requestCode, data);
    }

    @Override
    public void onBackPressed() {
        // The analytics event is logged after super.onBackPressed has started finishing the
        // activity.
        super.onBackPressed();
        AnalyticsLogger.logEventWithLabel(getString(R.string.category_add_background_video),
                getString(R.string.action_click_back_video),
                getString(R.string.lable_dont_save_video));
    }

    @OnClick
    public void onBtnFullscreenClicked() {

        Intent intent = new Intent(AddBackgroundActivity.this, VideoPlayerActivity.class);
        intent.putExtra("video_url", mediaData.path);

        startActivity(intent);
    }

    @OnClick
    public void onBtnOnDeviceClicked() {
        // Switches tabs, then calls the presenter through handleResult with request code 0 and no
        // data, the same entry point used for picker results.
        onDeviceMode = true;
        mBtnRecommended.setTextColor(getResources().getColor(R.color.trim_title));
        mBtnOnDevice.setTextColor(getResources().getColor(R.color.seekbar_rec));
        presenter.handleResult(0, null);
    }

    @OnClick
    public void onBtnRecommendedClicked() {
        // Switches back to the recommended tab and asks the presenter to load the recommended
        // items.
        onDeviceMode = false;
        mBtnOnDevice.setTextColor(getResources().getColor(R.color.trim_title));
        mBtnRecommended.setTextColor(getResources().getColor(R.color.seekbar_rec));
        presenter.loadRecommended();
    }

    @OnClick
    void onClickPlayPause() {
        // Toggles on the video view's actual playing state, not on a stored flag.
        if (mVideoView.isPlaying()) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // When playback ends, the icon returns to play; a later tap starts the video again through
        // playVideo.
        presenter.onPlaybackCompleted();
        mBtnPlayPause.setImageDrawable(getDrawable(R.drawable.play));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released before the video view.
        presenter.release();
        mVideoView.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isProcessed;
        if (item.getItemId() == R.id.btn_save) {
            // selectedIndex points into backgroundItems; showItems resets it when the list is
            // refilled.
            if (selectedIndex > -1) {
                // Playback is paused before saving, and the icon is updated to match.
                if (mVideoView != null && mVideoView.isPlaying()) {
                    mVideoView.pause();
                    mBtnPlayPause.setImageDrawable(getDrawable(R.drawable.play));
                }
                AnalyticsLogger.logEventWithLabel(getString(R.string.category_add_background_video),
                        getString(R.string.action_click_save_video),
                        getString(R.string.label_save_cut_video));
                // The presenter receives the entry at selectedIndex; the check above guarantees
                // the index is not -1.
                presenter.saveBackground(backgroundItems.get(selectedIndex));
            } else {
                AppUtils.showToastResource(R.string.mss_not_choose_background, 2, 0);
            }
            isProcessed = true;
        } else {
            isProcessed = super.onOptionsItemSelected(item);
        }
        return isProcessed;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // suspend is called on the view before pauseVideo pauses it and tells the presenter.
        mVideoView.suspend();
        pauseVideo();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        playVideo();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Dragging pauses the presenter but not the video view; on release the video seeks to the
        // chosen position and the presenter resumes.
        presenter.pausePlayback();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mVideoView.seekTo(seekBar.getProgress());
        presenter.resumePlayback();
    }

    void pauseVideo() {
        mVideoView.pause();
        presenter.pausePlayback();
        mBtnPlayPause.setImageDrawable(getDrawable(R.drawable.play));
    }
}
