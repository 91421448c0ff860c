/*
 * The settings page shows the recording config (resolution, bitrate, audio, output location,
 * control visibility, fps, shake, countdown) and lets the user change it. Rows open
 * ResolutionSelectDialog, BitrateDialog, FpsSelectDialog or CountDownSelectDialog, or toggle a
 * switch whose state is written straight to PaperConfigStore; the location row opens a directory
 * chooser. ConfigActionImpl gets this fragment as its ConfigCallback. presenter.apply() runs once
 * the views exist and again whenever the ResultEvents watcher fires, and onConfigChanged is where
 * the views are set.
 */
package com.norvavan.irecordscreen.screenshot.ui.settings.config;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.core.config.ConfigStore;
import com.norvavan.irecordscreen.screenshot.core.config.PaperConfigStore;
import com.norvavan.irecordscreen.screenshot.core.config.RecordConfig;
import com.norvavan.irecordscreen.screenshot.event.ResultEvents;
import com.norvavan.irecordscreen.screenshot.event.impl.ResultEventImpl;
import com.norvavan.irecordscreen.screenshot.recorder.Resolution;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;
import com.norvavan.irecordscreen.screenshot.util.MediaUtils;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

public class SettingsFragment extends Fragment implements ConfigCallback, DirectoryChooserFragment.OnFragmentInteractionListener {
    @BindView(R.id.resolution_tv)
    TextView mResolutionTv;
    @BindView(R.id.quality_tv)
    TextView mQualityTv;
    @BindView(R.id.record_audio_sc)
    SwitchCompat mRecordAudioSc;
    @BindView(R.id.video_location_tv)
    TextView mVideoLocationTv;
    @BindView(R.id.show_control_sc)
    SwitchCompat mShowCtrlSc;
    @BindView(R.id.fps_tv)
    TextView mFpsTv;
    @BindView(R.id.shake_sc)
    SwitchCompat mShakeSc;
    @BindView(R.id.count_down_tv)
    TextView mCountDownTv;

    private ConfigAction presenter;
    private ResultEvents configWatcher;
    private DirectoryChooserFragment directoryChooser;

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before onCreateView, so both the result listener and onViewCreated
        // find it set.
        presenter = new ConfigActionImpl(this);

        configWatcher = new ResultEventImpl();
        configWatcher.register(this, new ResultEvents.ResultListener() {
            @Override
            public void onResult() {
                // Re-applies the config each time a result event is posted, so the labels are
                // refreshed.
                presenter.apply();
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after ButterKnife.bind in onCreateView, so the bound views exist when the config is
        // applied.
        presenter.apply();
    }

    @OnClick(R.id.rate_view)
    void clickRate() {
        String packageName = getContext().getPackageName();
        try {
            // Tries the store app's market URI first. If no activity handles it, the same details
            // page opens through the web address instead.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + packageName)));
        }
    }


    @OnClick(R.id.video_resolution_ll)
    void settingResolution() {
        new ResolutionSelectDialog(getContext()).showDialog();
    }

    @OnClick(R.id.shake_view)
    void clickShake() {
        // setChecked fires the checked-change binding, which already calls saveShakeSetting, so
        // the direct call writes the same value again. clickControl and clickAudio behave the same
        // way.
        mShakeSc.setChecked(!mShakeSc.isChecked());
        saveShakeSetting();
    }

    @OnClick(R.id.video_quality_ll)
    void settingQuality() {
        new BitrateDialog(getContext()).showDialog();
    }

    @OnClick(R.id.count_down_view)
    void clickCountDown() {
        new CountDownSelectDialog(getContext()).showDialog();
    }

    @OnClick(R.id.control_view)
    void clickControl() {
        mShowCtrlSc.setChecked(!mShowCtrlSc.isChecked());
        saveControlSetting();
    }

    @OnClick(R.id.share_view)
    void clickShare() {
        AppUtils.shareApp(getContext());
    }


    @OnClick(R.id.video_fps_ll)
    void settingFps() {
        new FpsSelectDialog(getContext()).showDialog();
    }

    @OnClick(R.id.audio_view)
    void clickAudio() {
        mRecordAudioSc.setChecked(!mRecordAudioSc.isChecked());
        saveAudioSetting();
    }

    @OnCheckedChanged(R.id.show_control_sc)
    void changeControl() {
        saveControlSetting();
    }

    @OnCheckedChanged(R.id.shake_sc)
    void changeShake() {
        saveShakeSetting();
    }

    @OnClick(R.id.location_view)
    void clickLocation() {
        // The chooser starts at FileUtils.getRootDir(), can create a folder named from the
        // new_folder string, and accepts read-only folders.
        directoryChooser = DirectoryChooserFragment.newInstance(DirectoryChooserConfig.builder()
                .newDirectoryName(getString(R.string.new_folder))
                .allowNewDirectoryNameModification(true)
                .allowReadOnlyDirectory(true)
                .initialDirectory(FileUtils.getRootDir())
                .build());
        directoryChooser.setDirectoryChooserListener(this);
        // Shown through the activity's framework fragment manager, since DirectoryChooserFragment
        // is a platform fragment and not a support one.
        directoryChooser.show(getActivity().getFragmentManager(), null);
    }


    @OnCheckedChanged(R.id.record_audio_sc)
    void changeAudio() {
        saveAudioSetting();
    }


    private void saveControlSetting() {
        // Each save method reads the stored config fresh, changes one field and writes it back, so
        // the other settings keep their stored values.
        ConfigStore store = new PaperConfigStore();
        RecordConfig config = store.getConfig();
        config.setShowTimer(mShowCtrlSc.isChecked());
        store.setConfig(config);

    }

    private void saveShakeSetting() {
        ConfigStore store = new PaperConfigStore();
        RecordConfig config = store.getConfig();
        config.setShakeEnabled(mShakeSc.isChecked());
        store.setConfig(config);

    }

    private void saveAudioSetting() {
        ConfigStore store = new PaperConfigStore();
        RecordConfig config = store.getConfig();
        config.setAudioEnabled(mRecordAudioSc.isChecked());
        store.setConfig(config);

    }

    @Override
    public void onConfigChanged(RecordConfig config) {
        Resolution resolution = config.getResolution();
        mResolutionTv.setText(resolution.toString());

        // a bitrate of 0 means automatic
        String videoQuality = config.getBitrate() == 0 ?
                getString(R.string.auto) :
                MediaUtils.formatBitrate(config.getBitrate());

        mQualityTv.setText(videoQuality);


        // setChecked calls the checked-change bindings only when the state really changes.
        // Applying a config whose flags differ from the switches therefore writes those flags back
        // through the save methods.
        mRecordAudioSc.setChecked(config.isAudioEnabled());
        mVideoLocationTv.setText(config.getOutputName());
        mShowCtrlSc.setChecked(config.isShowTimer());
        mShakeSc.setChecked(config.isShakeEnabled());
        mFpsTv.setText(MediaUtils.formatFrameRate(config.getFrameRate()));
        mCountDownTv.setText(String.valueOf(config.getCountdownSeconds()));
    }

    @Override
    public void onSelectDirectory(String dirPath) {
        // The chosen path goes to FileUtils.initDirectories before the chooser closes.
        // mVideoLocationTv is set only in onConfigChanged.
        FileUtils.initDirectories(dirPath);
        directoryChooser.dismiss();

    }

    @Override
    public void onCancelChooser() {
        directoryChooser.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate(Bundle).
        configWatcher.unregister(this);
        // Null if the location row was never tapped.
        if (directoryChooser != null) {
            directoryChooser.dismiss();
        }
    }
}
