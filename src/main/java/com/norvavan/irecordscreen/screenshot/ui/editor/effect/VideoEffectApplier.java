/*
 * Builds and runs an FFmpeg command that writes a copy of a video with the chosen effect applied.
 * applyEffect picks the command from the runtime class of the filter object. It reads any strength
 * from the filter and scales it into the range the FFmpeg filter expects. A LoadingDialog tracks
 * the run from the "time=" lines FFmpeg prints, and on success the view opens the new file. The
 * FFmpeg runner comes from the view's context in the constructor, and onComplete stops whatever
 * command is still running.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.effect;

import timber.log.Timber;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.sherazkhilji.videffects.BlackAndWhiteEffect;
import com.sherazkhilji.videffects.BrightnessEffect;
import com.sherazkhilji.videffects.ContrastEffect;
import com.sherazkhilji.videffects.GammaEffect;
import com.sherazkhilji.videffects.GrainEffect;
import com.sherazkhilji.videffects.GreyScaleEffect;
import com.sherazkhilji.videffects.SaturationEffect;
import com.sherazkhilji.videffects.SepiaEffect;
import com.sherazkhilji.videffects.SharpnessEffect;
import com.sherazkhilji.videffects.VignetteEffect;
import com.sherazkhilji.videffects.interfaces.ShaderInterface;
import com.norvavan.irecordscreen.screenshot.EffectFilters;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.ui.base.LoadingDialog;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;

import java.util.Locale;

/**
 * Applies the selected effect to a video with FFmpeg.
 */
public class VideoEffectApplier implements EffectContract.Presenter {

    private EffectContract.View view;
    /**
     * FFmpeg runner taken from the view's context at construction; applyEffect starts commands on
     * it and onComplete kills them.
     */
    private FFmpeg ffmpegRunner;

    public VideoEffectApplier(final EffectContract.View view) {
        this.view = view;
        this.ffmpegRunner = FFmpeg.getInstance(view.getContext());
    }

    @Override
    public void onComplete() {
        // Stops any command still running, so no callback fires into a view that is going away.
        ffmpegRunner.killRunningProcesses();
    }


    /**
     * Picks one command by checking the filter's class in a fixed order and stopping at the first
     * match; a filter of any other class leaves the command null, so nothing runs and no dialog
     * appears.
     */
    public void applyEffect(final VideoInfo video, ShaderInterface filter) {
        // A fresh output name under the app's root directory; every branch writes there, and the
        // same path is handed to the player on success.
        final String outputPath = FileUtils.getRootDir() + "/" +
                FileUtils.createEditedFileName(".mp4");
        String[] cmdFFmpeg = null;
        if (filter instanceof BlackAndWhiteEffect) {//grey
            cmdFFmpeg = new String[]{
                    "-y", "-i", video.path,
                    "-strict", "experimental",
                    "-vf", "hue=s=0",
                    "-c:a", "copy",
                    outputPath
            };
        } else if (filter instanceof SepiaEffect) {//sepia
            // Mixes the colour channels with a fixed matrix; "0:a?" maps audio only when the input
            // has an audio stream, so a silent video does not make the command fail.
            cmdFFmpeg = new String[]{
                    "-y", "-i", video.path,
                    "-strict", "experimental",
                    "-filter_complex",
                    "[0:v]colorchannelmixer=" +
                            ".393:.769:.189:0:" +
                            ".349:.686:.168:0:" +
                            ".272:.534:.131" +
                            "[v0]",
                    "-map", "[v0]", "-map", "0:a?", "-c:v", "mpeg4", "-vsync", "2", "-preset", "ultrafast",
                    outputPath
            };
        } else if (filter instanceof ContrastEffect) {//contrast
            // The filter value goes into eq as it stands, with one decimal, e.g. 1.5 gives
            // "eq=contrast=1.5"; Locale.US keeps the decimal point a dot in every locale.
            final float contrast = ((ContrastEffect) filter).getValue();
            cmdFFmpeg = new String[]{
                    "-y", "-i", video.path,
                    "-strict", "experimental",
                    "-vf", String.format(Locale.US, "eq=contrast=%.1f", contrast),
                    "-c:a", "copy",
                    outputPath
            };
        } else if (filter instanceof GrainEffect) {//noise
            cmdFFmpeg = new String[]{
                    "-i", video.path,
                    "-vf", "noise=alls=50:allf=t",
                    "-c:v", "libx264", "-preset", "ultrafast",
                    "-c:a", "copy",
                    outputPath
            };
        } else if (filter instanceof VignetteEffect) {//vignette
            // The filter value is turned into a vignette angle, e.g. 0.5 gives PI * 0.25 = 0.785,
            // written as "vignette=0.8".
            final double angle = Math.PI * (((VignetteEffect) filter).getValue() * 0.5f);
            cmdFFmpeg = new String[]{
                    "-i", video.path,
                    "-vf", String.format(Locale.US, "vignette=%.1f", angle),
                    "-c:v", "libx264", "-preset", "ultrafast",
                    "-c:a", "copy",
                    outputPath
            };
        } else if (filter instanceof GreyScaleEffect) {//grey channel mix
            cmdFFmpeg = new String[]{
                    "-y", "-i", video.path,
                    "-strict", "experimental",
                    "-filter_complex",
                    "[0:v]colorchannelmixer=" +
                            ".3:.4:.3:0:" +
                            ".3:.4:.3:0:" +
                            ".3:.4:.3" +
                            "[v0]",
                    "-map", "[v0]", "-map", "0:a?", "-c:v", "mpeg4", "-vsync", "2", "-preset", "ultrafast",
                    outputPath
            };
        } else if (filter instanceof GammaEffect) {//gamma
            // Scales the value by five, e.g. 0.5 becomes "gammaval(2.5)" and 0.005 becomes 0.025,
            // which is raised to 0.1 below.
            float gamma = ((GammaEffect) filter).getValue() * 5.0f;
            // Values that the one-decimal format would show as 0.0 become 0.1, the smallest it can
            // show.
            if (gamma < 0.05f) {
                gamma = 0.1f;
            }
            cmdFFmpeg = new String[]{
                    "-i", video.path,
                    "-vf", String.format(Locale.US, "lutyuv=y=gammaval(%.1f)", gamma),
                    "-c:v", "libx264", "-preset", "ultrafast",
                    "-c:a", "copy",
                    outputPath
            };
        } else if (filter instanceof SaturationEffect) {//saturation
            // Shifts the value up by one, e.g. 0.5 gives "eq=saturation=1.5".
            float saturation = ((SaturationEffect) filter).getValue() + 1.0f;
            cmdFFmpeg = new String[]{
                    "-i", video.path,
                    "-vf", String.format(Locale.US, "eq=saturation=%.1f", saturation),
                    "-c:v", "libx264", "-preset", "ultrafast",
                    "-c:a", "copy",
                    outputPath
            };
        } else if (filter instanceof BrightnessEffect) {//brightness
            // Shifts the value down by one, e.g. 1.2 gives "eq=brightness=0.2" and 0.7 gives -0.3.
            final float brightness = ((BrightnessEffect) filter).getValue() - 1.0f;
            cmdFFmpeg = new String[]{
                    "-i", video.path,
                    "-vf", String.format(Locale.US, "eq=brightness=%.1f", brightness),
                    "-c:v", "libx264", "-preset", "ultrafast",
                    "-c:a", "copy",
                    outputPath
            };
        } else if (filter instanceof GaussianBlurShader) {//blur
            cmdFFmpeg = new String[]{
                    "-i", video.path,
                    "-vf", "boxblur=5:1",
                    "-c:v", "libx264", "-preset", "ultrafast",
                    "-c:a", "copy", "-vsync", "2", "-preset", "ultrafast",
                    outputPath
            };
        } else if (filter instanceof SharpnessEffect) {//sharpness
            // Scales the value by 1.5, e.g. 1.0 gives "unsharp=luma_amount=1.5".
            final float sharpness = ((SharpnessEffect) filter).getValue() * 1.5f;
            cmdFFmpeg = new String[]{
                    "-i", video.path,
                    "-vf", String.format(Locale.US, "unsharp=luma_amount=%.1f", sharpness),
                    "-c:v", "libx264", "-preset", "ultrafast",
                    "-c:a", "copy", "-vsync", "2", "-preset", "ultrafast",
                    outputPath
            };
        } else if (filter instanceof LensCorrectionShader) {//lens correct
            cmdFFmpeg = new String[]{
                    "-i", video.path,
                    "-vf", "lenscorrection=k1=-0.56:k2=0.3",
                    "-c:a", "copy", "-vsync", "2", "-preset", "ultrafast",
                    outputPath
            };
        }

        // Only a matched filter gets a dialog and a run.
        if (cmdFFmpeg != null) {
            final LoadingDialog loadingDialog = new LoadingDialog(view.getContext());
            loadingDialog.show();
            try {
                // The handler's callbacks drive the dialog: onProgress moves it, onFinish closes
                // it, and onSuccess and onFailure report the result.
                ffmpegRunner.execute(cmdFFmpeg, new FFmpegExecuteResponseHandler() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String s) {
                        view.openVideoPlayer(outputPath);
                        AppUtils.showToastResource(R.string.save_success, 0, 0);
                    }

                    @Override
                    public void onProgress(String s) {
                        Timber.i(s); // log
                        // Only lines carrying "time=" give a position to measure against the
                        // video's duration.
                        int pos = s.indexOf("time=");
                        if (pos != -1) {
                            // Elapsed seconds over duration as a percentage, e.g. 30 of 60 gives
                            // 50; a zero duration gives Infinity, which the int cast turns into
                            // Integer.MAX_VALUE and the next line caps.
                            int progress = (int) (AppUtils.parseTimeToSeconds(s) * 1.0f / video.duration * 100.0f);
                            // Held at 99 so the bar never shows done before onFinish closes the
                            // dialog.
                            if (progress >= 100 ) progress = 99;
                            loadingDialog.setProgress(progress);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success or failure, so the dialog is closed either way.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(String s) {
                        Timber.e(s); // log
                        AppUtils.showToastResource(R.string.video_error, -1, 0);
                    }
                });
            } catch (FFmpegCommandAlreadyRunningException e) {
                // Raised when another FFmpeg command is already running; the dialog is dismissed
                // here too, because it was shown before execute.
                e.printStackTrace();
                loadingDialog.dismiss();
                AppUtils.showToastResource(R.string.video_error, -1, 0);
            }
        }
    }

    public void loadEffects(){
        // Hands the view the shared effect list from EffectFilters to show.
        view.showEffects(EffectFilters.effects);
    }
}
