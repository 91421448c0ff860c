/*
 * ButterKnife binding for SettingsFragment. The constructor finds each required view in the
 * inflated layout and assigns the eight label and switch fields. It wires three checked-change
 * listeners (audio, control and shake switches) and ten debounced row click listeners to the
 * fragment's handler methods, keeping each wired view in a field. unbind reverses this once: it
 * nulls the fragment's fields, removes every listener it added and drops its own view references.
 */
package com.norvavan.irecordscreen.screenshot.ui.settings.config;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvavan.irecordscreen.screenshot.R;

public class SettingsFragment_ViewBinding implements Unbinder {
    private SettingsFragment target;

    /**
     * Kept only so unbind can remove the listeners attached to these views. The three switches
     * appear both here and as fragment fields.
     */
    private View recordAudioView;
    private View showControlView;
    private View shakeSwitchView;
    private View resolutionView;
    private View qualityView;
    private View fpsView;
    private View audioView;
    private View controlView;
    private View locationView;
    private View rateView;
    private View shareView;
    private View shakeRowView;
    private View countDownView;

    public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails with an error naming the field when the id is missing or
        // the view has another type, so a layout change shows up at bind time.
        target.mResolutionTv = Utils.findRequiredViewAsType(source, R.id.resolution_tv, "field 'mResolutionTv'", TextView.class);
        target.mQualityTv = Utils.findRequiredViewAsType(source, R.id.quality_tv, "field 'mQualityTv'", TextView.class);
        // A switch that carries a listener is looked up once and then cast, so one view serves
        // both the field and the listener.
        view = Utils.findRequiredView(source, R.id.record_audio_sc, "field 'mRecordAudioSc' and method 'changeAudio'");
        target.mRecordAudioSc = Utils.castView(view, R.id.record_audio_sc, "field 'mRecordAudioSc'", SwitchCompat.class);
        recordAudioView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.changeAudio();
            }
        });
        target.mVideoLocationTv = Utils.findRequiredViewAsType(source, R.id.video_location_tv, "field 'mVideoLocationTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.show_control_sc, "field 'mShowCtrlSc' and method 'changeControl'");
        target.mShowCtrlSc = Utils.castView(view, R.id.show_control_sc, "field 'mShowCtrlSc'", SwitchCompat.class);
        showControlView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.changeControl();
            }
        });
        target.mFpsTv = Utils.findRequiredViewAsType(source, R.id.fps_tv, "field 'mFpsTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.shake_sc, "field 'mShakeSc' and method 'changeShake'");
        target.mShakeSc = Utils.castView(view, R.id.shake_sc, "field 'mShakeSc'", SwitchCompat.class);
        shakeSwitchView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.changeShake();
            }
        });
        target.mCountDownTv = Utils.findRequiredViewAsType(source, R.id.count_down_tv, "field 'mCountDownTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.video_resolution_ll, "method 'settingResolution'");
        resolutionView = view;
        // DebouncingOnClickListener drops clicks that arrive before the main thread re-enables it
        // after a handled click, so a fast double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.settingResolution();
            }
        });
        view = Utils.findRequiredView(source, R.id.video_quality_ll, "method 'settingQuality'");
        qualityView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.settingQuality();
            }
        });
        view = Utils.findRequiredView(source, R.id.video_fps_ll, "method 'settingFps'");
        fpsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.settingFps();
            }
        });
        view = Utils.findRequiredView(source, R.id.audio_view, "method 'clickAudio'");
        audioView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAudio();
            }
        });
        view = Utils.findRequiredView(source, R.id.control_view, "method 'clickControl'");
        controlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickControl();
            }
        });
        view = Utils.findRequiredView(source, R.id.location_view, "method 'clickLocation'");
        locationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickLocation();
            }
        });
        view = Utils.findRequiredView(source, R.id.rate_view, "method 'clickRate'");
        rateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickRate();
            }
        });
        view = Utils.findRequiredView(source, R.id.share_view, "method 'clickShare'");
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickShare();
            }
        });
        // The shake row and the shake switch are separate views; tapping the row toggles the
        // switch via clickShake.
        view = Utils.findRequiredView(source, R.id.shake_view, "method 'clickShake'");
        shakeRowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickShake();
            }
        });
        view = Utils.findRequiredView(source, R.id.count_down_view, "method 'clickCountDown'");
        countDownView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCountDown();
            }
        });
    }

    @Override
    public void unbind() {
        SettingsFragment target = this.target;
        // Bindings can be cleared only once; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, fragment code that touches these fields gets a NullPointerException. That
        // includes onConfigChanged if a result event arrives later.
        target.mResolutionTv = null;
        target.mQualityTv = null;
        target.mRecordAudioSc = null;
        target.mVideoLocationTv = null;
        target.mShowCtrlSc = null;
        target.mFpsTv = null;
        target.mShakeSc = null;
        target.mCountDownTv = null;

        ((CompoundButton) recordAudioView).setOnCheckedChangeListener(null);
        recordAudioView = null;
        ((CompoundButton) showControlView).setOnCheckedChangeListener(null);
        showControlView = null;
        ((CompoundButton) shakeSwitchView).setOnCheckedChangeListener(null);
        shakeSwitchView = null;
        // The ten row views lose their debounced click listeners the same way; plain View needs no
        // cast.
        resolutionView.setOnClickListener(null);
        resolutionView = null;
        qualityView.setOnClickListener(null);
        qualityView = null;
        fpsView.setOnClickListener(null);
        fpsView = null;
        audioView.setOnClickListener(null);
        audioView = null;
        controlView.setOnClickListener(null);
        controlView = null;
        locationView.setOnClickListener(null);
        locationView = null;
        rateView.setOnClickListener(null);
        rateView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        shakeRowView.setOnClickListener(null);
        shakeRowView = null;
        countDownView.setOnClickListener(null);
        countDownView = null;
    }
}
