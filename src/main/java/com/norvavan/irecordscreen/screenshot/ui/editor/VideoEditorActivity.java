/*
 * Editor hub for one recorded video: it shows the video in a player fragment and offers eight
 * buttons, each opening a separate editing screen. The VideoInfo arrives as the "data" extra of
 * the launching intent and is kept across recreation under the same key in the saved state. It is
 * forwarded unchanged as the "data" extra to whichever editor is opened. Button clicks reach the
 * annotated methods through VideoEditorActivity_ViewBinding.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.util.AnalyticsLogger;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.ui.base.BaseToolbarActivity;
import com.norvavan.irecordscreen.screenshot.ui.editor.audio.AudioVideoActivity;
import com.norvavan.irecordscreen.screenshot.ui.editor.background.AddBackgroundActivity;
import com.norvavan.irecordscreen.screenshot.ui.editor.crop.CropVideoActivity;
import com.norvavan.irecordscreen.screenshot.ui.editor.effect.EffectActivity;
import com.norvavan.irecordscreen.screenshot.ui.editor.rotate.RotateVideoActivity;
import com.norvavan.irecordscreen.screenshot.ui.editor.speed.SpeedVideoActivity;
import com.norvavan.irecordscreen.screenshot.ui.editor.subtitle.AddSubActivity;
import com.norvavan.irecordscreen.screenshot.ui.editor.trim.TrimVideoActivity;
import com.norvavan.irecordscreen.screenshot.ui.player.VideoPlayerFragment;

public class VideoEditorActivity extends BaseToolbarActivity {
    /**
     * Only these three buttons are kept as fields; the other buttons are bound for clicks only.
     */
    @BindView(R.id.btn_trim_video)
    LinearLayout mBtnTrimVideo;
    @BindView(R.id.btn_add_subtitle)
    LinearLayout mBtnAddSubtitle;
    @BindView(R.id.btn_rotate_video)
    LinearLayout mBtnRotateVideo;
    private VideoPlayerFragment playerFragment;
    private VideoInfo videoInfo;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_video_editor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh launch the video comes from the intent, and after recreation it comes from
        // the bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            // If the extra is missing, videoInfo is null and is handed to the player fragment as
            // null.
            videoInfo = getIntent().getParcelableExtra("data");
        } else {
            videoInfo = savedInstanceState.getParcelable("data");
        }
        playerFragment = VideoPlayerFragment.newInstance(videoInfo);
        // replace swaps out any player fragment already in the container, including one the
        // fragment manager restored after recreation, so only the new instance remains.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, playerFragment)
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the video for onCreate after recreation, under the same key the launching intent
        // uses.
        outState.putParcelable("data", videoInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Toolbar getToolbar() {
        // No toolbar is supplied to the base activity.
        return null;
    }

    @OnClick(R.id.btn_trim_video)
    void clickTrimVideo() {
        // Every editor button logs an event in the Edit_Video category named after its action,
        // then opens its screen with the video as the "data" extra.
        AnalyticsLogger.logEvent("Edit_Video", "Trim_Video");
        Intent intent = new Intent(VideoEditorActivity.this, TrimVideoActivity.class);
        intent.putExtra("data", videoInfo);
        startActivity(intent);
    }

    @OnClick(R.id.btn_add_subtitle)
    void clickAddSubtitle() {
        AnalyticsLogger.logEvent("Edit_Video", "Add_Subtitle");
        Intent intent = new Intent(VideoEditorActivity.this, AddSubActivity.class);
        intent.putExtra("data", videoInfo);
        startActivity(intent);
    }

    @OnClick(R.id.btn_rotate_video)
    void clickRotateVideo() {
        AnalyticsLogger.logEvent("Edit_Video", "Rotate_Video");
        Intent intent = new Intent(VideoEditorActivity.this, RotateVideoActivity.class);
        intent.putExtra("data", videoInfo);
        startActivity(intent);
    }

    @OnClick(R.id.btn_crop_video)
    void clickCropVideo() {
        AnalyticsLogger.logEvent("Edit_Video", "Crop_Video");
        Intent intent = new Intent(VideoEditorActivity.this, CropVideoActivity.class);
        intent.putExtra("data", videoInfo);
        startActivity(intent);
    }

    @OnClick(R.id.btn_add_background)
    void clickAddBackgroundVideo() {
        // Only landscape videos are refused: 1920x1080 shows the toast and logs nothing, while
        // 1080x1920 or a square 720x720 passes through.
        if (videoInfo.width > videoInfo.height) {
            AppUtils.showToastResource(R.string.not_support_horizontal_video, 2, Toast.LENGTH_SHORT);
            return;
        }
        AnalyticsLogger.logEvent("Edit_Video", "Add_Background");
        Intent intent = new Intent(VideoEditorActivity.this, AddBackgroundActivity.class);
        intent.putExtra("data", videoInfo);
        startActivity(intent);
    }

    @OnClick(R.id.btn_add_audio)
    void clickAddAudio() {
        AnalyticsLogger.logEvent("Edit_Video", "Add_Audio");
        Intent intent = new Intent(VideoEditorActivity.this, AudioVideoActivity.class);
        intent.putExtra("data", videoInfo);
        startActivity(intent);
    }

    @OnClick(R.id.btn_change_speed)
    void clickChangeSpeed() {
        AnalyticsLogger.logEvent("Edit_Video", "Change_Speed");
        Intent intent = new Intent(VideoEditorActivity.this, SpeedVideoActivity.class);
        intent.putExtra("data", videoInfo);
        startActivity(intent);
    }

    @OnClick(R.id.btn_add_effect)
    void clickEffect() {
        AnalyticsLogger.logEvent("Edit_Video", "Add_Effect");
        Intent intent = new Intent(VideoEditorActivity.this, EffectActivity.class);
        intent.putExtra("data", videoInfo);
        startActivity(intent);
    }

    @Override
    public boolean isHomeUpEnabled() {
        return true;
    }
}
