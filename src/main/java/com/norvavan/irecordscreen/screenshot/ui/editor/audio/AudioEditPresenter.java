/*
 * Builds FFmpeg commands that mix a chosen range of an audio file into a video's soundtrack
 * between two markers. The constructor reads the video length and sets the markers to span the
 * whole video. The marker callbacks update leftOffset, rightOffset and remainingSeconds, and
 * onRangeSelected records the clip range. The volume callbacks then turn that state into the
 * filter strings. onSave picks one of three command shapes by comparing selectedSeconds with
 * remainingSeconds and checking loopEnabled. In loop mode it runs two passes: it first cuts the
 * clip to a file, then joins copies of it and mixes them with the video. Because the filters are
 * built only when a volume changes, those calls must follow the range and marker changes and come
 * before onSave.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.audio;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.ui.base.LoadingDialog;
import com.norvavan.irecordscreen.screenshot.model.AudioClip;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.util.AnalyticsLogger;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;
import com.norvavan.irecordscreen.screenshot.util.ResourceUtils;
import timber.log.Timber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioEditPresenter implements AudioEditListener {
    private AudioEditView view;
    private FFmpeg ffmpeg;
    private String outputPath;
    private String audioOutputPath;
    private String videoPath;
    private String audioSourcePath;
    private VideoInfo mediaInfo;
    /**
     * Marker positions in whole seconds of the video. The right one starts at the video length,
     * and the added audio is delayed by the left one.
     */
    private  long leftOffset;
    private  long rightOffset;
    /**
     * Video length in whole seconds, used to compute progress in the single-pass saves and in the
     * second loop pass.
     */
    private long totalSeconds;
    private  float audioVolume;
    private  float videoVolume;
    /**
     * Filter fragments rebuilt only by the volume callbacks. onSave and buildFfmpegCommand paste
     * them in as they stand, so they carry the range and offsets from the last volume change.
     */
    private  String audioFilter;
    private  String videoFilter;
    /**
     * Length of the marked video range in seconds, right marker minus left.
     */
    private  int remainingSeconds;
    private String filterGraph;
    /**
     * Command for the second loop pass, built in onSave before the first pass starts and run from
     * that pass's success callback.
     */
    private List<String> ffmpegCommand;
    private  int startSeconds;
    private  int endSeconds;
    private  boolean loopEnabled;
    /**
     * Length of the chosen audio clip in whole seconds, never below 1.
     */
    private  int selectedSeconds;
    private boolean tracking;
    private AudioClip clip;
    private boolean isLocalFile=true;
    public AudioEditPresenter(AudioEditView view, VideoInfo mediaInfo) {
        this.view = view;
        this.mediaInfo = mediaInfo;
        this.videoPath=mediaInfo.path;
        totalSeconds=readDurationSeconds(mediaInfo.path);
        // The output name is fixed when the presenter is created, so every save from this
        // presenter writes to the same path.
        outputPath = FileUtils.getRootDir() + "/"+FileUtils.createEditedFileName(".mp4");
        ffmpeg = FFmpeg.getInstance(view.getContext());
        leftOffset=0;
        rightOffset=readDurationSeconds(videoPath);
        // Shows a start of 00:00 and both the selection and the end as the full length, e.g. a
        // 95-second video gives 00:00, 01:35, 01:35.
        view.setTimeRange(formatTime(leftOffset),formatTime(rightOffset-leftOffset),formatTime(rightOffset),rightOffset);
    }
    /**
     * Splits seconds into two-digit minutes and seconds, e.g. 125 gives 02:05. Minutes above 99
     * print with more digits.
     */
    private String formatTime(long seconds) {
        long mins = seconds / 60;
        long secs = seconds % 60;
        return String.format("%02d", mins) + ":" + String.format("%02d", secs);
    }
    /**
     * Builds the second loop pass: the video as input 0, then the cut clip file as inputs 1 to N.
     * These are joined, trimmed to the range, delayed to the left marker and mixed with the
     * video's own audio. audioOutputPath, audioFilter and videoFilter must already be set.
     */
    private  void buildFfmpegCommand(String inputAudioPath){
        Log.d("please", "onSave: vaof rooif amf");
        ffmpegCommand = new ArrayList<>();

        ffmpegCommand.add("-i");

        ffmpegCommand.add(videoPath);
        // Repeat the cut audio often enough to cover the selected video range
        int audioRepeatCount=0;
        // N is the ceiling of remainingSeconds over selectedSeconds. For example, 25 over 8 leaves
        // a remainder, so 4 copies; 24 over 8 gives exactly 3.
        if(remainingSeconds%selectedSeconds!=0) {
            audioRepeatCount=(remainingSeconds/selectedSeconds)+1;
        }
        else  audioRepeatCount=remainingSeconds/selectedSeconds;
        String audioMap="";
        // Each copy is its own input, so the concat labels run from [1:a] to [N:a].
        for (int i = 0; i < audioRepeatCount; i++) {
            ffmpegCommand.add("-i");
            ffmpegCommand.add(audioOutputPath);
            audioMap+="["+(i+1)+":a]";
        }
        String audioFilterPart=audioMap+"concat=n="+audioRepeatCount+":v=0:a=1[a"+audioRepeatCount+"];";
        String trimFilter="[a"+audioRepeatCount+"]";
        // The joined audio is cut back to the range length, because the last copy can run past it.
        trimFilter+="atrim=0:"+remainingSeconds;
        if (leftOffset > 0) {
            // leftOffset is in seconds but adelay takes milliseconds, one value per channel; 3
            // seconds gives adelay=3000|3000.
            int delay = (int) (leftOffset * 1000);
            trimFilter += ",adelay=" + delay+"|"+delay;
        }
        // In loop mode audioFilter starts with a comma and ends with [a], so it continues this
        // chain and names its output [a] for the amix below.
        trimFilter+=audioFilter+";";
        audioFilterPart+=trimFilter;
        // videoFilter supplies [v0], the video's own audio at its set volume; amix combines it
        // with [a], and the result [v1] becomes the output audio.
        String complexFilter=audioFilterPart+videoFilter+";"+"[v0][a]amix=inputs=2[v1]";
        ffmpegCommand.add("-filter_complex");
        ffmpegCommand.add(complexFilter);
        ffmpegCommand.add("-map");
        ffmpegCommand.add("0:v");
        ffmpegCommand.add("-map");
        ffmpegCommand.add("[v1]");
        // The video stream is copied without re-encoding; only the mixed audio is encoded as AAC.
        ffmpegCommand.add("-c:v");
        ffmpegCommand.add("copy");
        ffmpegCommand.add("-c:a");
        ffmpegCommand.add("aac");
        ffmpegCommand.add(outputPath);
        String line = "";
        for (int i = 0; i < ffmpegCommand.size(); i++) {
            line += ffmpegCommand.get(i);
        }
        Log.d("jshdj", "setCommand: " + line);
    }
    /**
     * Reads the container duration in milliseconds and truncates it to whole seconds, e.g. 65400
     * gives 65.
     */
    private long readDurationSeconds(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(view.getContext(), Uri.parse(videoPath));
        long seconds = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        try {
            // release is declared to throw IOException, so it is caught and printed, and the
            // duration is returned either way.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return seconds;
    }

    /**
     * Chooses the command by comparing the clip length with the range length. A shorter clip is
     * either mixed once or, with loop on, cut to a file and repeated in a second pass. Otherwise
     * the clip is trimmed to the range and mixed with duration=first.
     */
    @Override
    public void onSave(){
        try {

            final LoadingDialog dialog = new LoadingDialog(view.getContext());
            String cmd[];
            if(selectedSeconds<remainingSeconds) {
                if (!loopEnabled) {
                    // A clip shorter than the range without loop plays once. amix keeps the
                    // longest input by default, so the video's audio continues alone after the
                    // clip ends.
                    filterGraph = audioFilter + ";" + videoFilter + ";[v0][a1]amix=inputs=2[a]";
                    cmd = new String[]{"-i", videoPath, "-i", audioSourcePath, "-filter_complex", filterGraph, "-map", "0:v", "-map", "[a]", "-c:v", "copy", "-c:a", "aac", outputPath};
                } else {
                    // Each save gets a new mp3 path to hold the cut clip.
                    audioOutputPath =FileUtils.getRootDir()+ "/"+FileUtils.createEditedFileName(".mp3");
                    // The second pass is built now from the current filters, and it runs only
                    // after the cut succeeds.
                    buildFfmpegCommand(audioSourcePath);
                    Log.d("h", "onSave: "+startSeconds+" "+endSeconds);
                    // The first pass copies selectedSeconds of audio starting at startSeconds into
                    // the mp3 without re-encoding, e.g. -ss 12 -t 8.
                    cmd = new String[]{"-i", audioSourcePath,"-ss",startSeconds+"","-t",selectedSeconds+"","-c:a","copy",audioOutputPath};
                }
            }
            else {
                // duration=first ends the mix with [v0], the video's audio, so the output audio
                // does not outlast the video's.
                filterGraph = audioFilter + ";" + videoFilter + ";[v0][a1]amix=inputs=2:duration=first[a]";
                cmd = new String[]{"-i", videoPath, "-i", audioSourcePath, "-filter_complex", filterGraph, "-map", "0:v", "-map", "[a]", "-c:v", "copy", "-c:a", "aac", outputPath};
            }

            // The handler drives the loading dialog and, in the loop path, starts the second pass
            // once the first succeeds.
            ffmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                @Override
                public void onStart() {
                    dialog.setMessage(ResourceUtils.getString(R.string.in_music_progress));
                    dialog.show();
                    Log.d("volumeSetting", "onStart: " + filterGraph);
                }

                @Override
                public void onSuccess(String message) {
                    Timber.d("onSuccess: " + message);
                    final LoadingDialog mixDialog = new LoadingDialog(view.getContext());
                    // The same condition that chose the cut command decides whether a second pass
                    // follows.
                    if(selectedSeconds<remainingSeconds&&loopEnabled) {
                        try {

                            ffmpeg.execute(ffmpegCommand.toArray(new String[0]), new FFmpegExecuteResponseHandler() {
                                @Override
                                public void onStart() {
                                    mixDialog.setMessage(ResourceUtils.getString(R.string.in_audio_video_progress));
                                    mixDialog.show();
                                }

                                @Override
                                public void onSuccess(String message) {


                                    // audioOutputPath is assigned only in the loop branch
                                    // and may be null in the other save paths.
                                    view.onSaveComplete(outputPath,audioOutputPath);
                                    AppUtils.showToastResource(R.string.save_success, 0, 0);
                                    AnalyticsLogger.logEvent(ResourceUtils.getString(R.string.category_add_audio_video), ResourceUtils.getString(R.string.action_process_success));
                                }
                                @Override
                                public void onFinish() {
                                    mixDialog.dismiss();
                                }

                                @Override
                                public void onProgress(String s) {
                                    if (s.indexOf("time=") != -1) {
                                        int time = AppUtils.parseTimeToSeconds(s);
                                        // Progress here is measured against the full video length,
                                        // e.g. time 30 of 120 seconds gives 25.
                                        int progress = (int)((1.0f * time / totalSeconds) * 100f);
                                        // A value of exactly 100 is shown as 99, so the bar stays
                                        // short of full until the dialog is dismissed.
                                        if (progress == 100) progress = 99;
                                        mixDialog.setProgress(progress);
                                    }
                                }

                                @Override
                                public void onFailure(String message) {
                                    AnalyticsLogger.logEventWithLabel(ResourceUtils.getString(R.string.category_add_audio_video), ResourceUtils.getString(R.string.action_process_failue), message);
                                    mixDialog.dismiss();
                                    AppUtils.showToastResource(R.string.video_error, -1, 0);

                                }

                            });
                        } catch (FFmpegCommandAlreadyRunningException e) {
                            // If a command is still running, the mix is not started and only the
                            // error toast appears.
                            e.printStackTrace();
                            AppUtils.showToastResource(R.string.video_error, -1, 0);
                        }
                    }
                    else {
                        // Single-pass saves finish here, without the success toast or analytics
                        // event that the second loop pass sends.
                        view.onSaveComplete(outputPath, audioOutputPath);
                    }
                }

                @Override
                public void onFinish() {
                    // Dismisses the first dialog whether the command succeeded or failed; the
                    // second pass shows a dialog of its own.
                    dialog.dismiss();
                }

                @Override
                public void onProgress(String s) {
                    Timber.d(s);
                    if (s.indexOf("time=") != -1) {
                        int time = AppUtils.parseTimeToSeconds(s);
                        int progress = 0;
                        // The first pass of the loop path processes only selectedSeconds, so
                        // its progress uses that length instead of the video length.
                        if(selectedSeconds<remainingSeconds&&loopEnabled){
                         progress = (int) ((1.0f * time / (selectedSeconds)) * 100f);
                        }
                        else{progress = (int) ((1.0f * time / (totalSeconds)) * 100f);}
                        if (progress == 100) progress = 99;
                        dialog.setProgress(progress);
                    }
                }

                @Override
                public void onFailure(String message) {
                    Timber.d("onFailure: " + message);
                    AnalyticsLogger.logEventWithLabel(ResourceUtils.getString(R.string.category_add_audio_video), ResourceUtils.getString(R.string.action_process_failue), message);
                    dialog.dismiss();
                    AppUtils.showToastResource(R.string.video_error, -1, 0);
                }


            });
        }
        catch (FFmpegCommandAlreadyRunningException e) {
            // Thrown when this FFmpeg instance is already running a command, so nothing is
            // started.
            AppUtils.showToastResource(R.string.video_error, -1, 0);
            e.printStackTrace();
            AnalyticsLogger.logException(e);
        }
    }

    @Override
    public void onChangeVideoVolume(float volume) {

        videoVolume=volume;
        Log.d("volume", "onChangeVideoVolume: "+videoVolume);
        // Labels the video's own audio [v0], the first amix input in every save command; e.g. 0.5
        // gives [0:a]volume=0.5[v0].
        videoFilter="[0:a]volume="+videoVolume+"[v0]";
    }

    @Override
    public void onLeftChange(int offset,boolean fromUser) {
        leftOffset=offset;
        // The range length follows both markers, e.g. left 10 and right 70 give 60, shown as 00:10
        // and 01:00.
        remainingSeconds=(int)(rightOffset-leftOffset);

        view.updateLeftMarker(offset, formatTime(offset), formatTime(rightOffset-leftOffset));
        Log.d("time", "onLeftChange: "+leftOffset);
    }
    @Override
    public void onRangeSelected(AudioClip audioClip, float startOffset, float endOffset, boolean loop) {
        clip = audioClip;
        if(clip.getSource().toString().contains(",")){
            isLocalFile=false;
        }
        else isLocalFile=true;
        // The offsets arrive in milliseconds and are truncated to whole seconds.
        startSeconds = (int) (startOffset / 1000);
        endSeconds = (int) (endOffset / 1000);
        loopEnabled = loop;
        audioSourcePath = clip.getSource().toString();
        tracking = true;

        // The range is truncated to whole seconds, e.g. 12500 to 20900 ms gives 12 to 20, so 8
        // seconds; a range within one second counts as one, so the loop count divides by it.
        selectedSeconds=Math.max(1,endSeconds-startSeconds);
        // Refreshed here so that the next volume callback and onSave see the current markers.
        remainingSeconds=(int)(rightOffset-leftOffset);
    }

    @Override
    public void release() {
        // Stops any running command and drops the FFmpeg reference. onSave calls execute on this
        // field, so it cannot be used after this.
        ffmpeg.killRunningProcesses();
        ffmpeg = null;
    }

    @Override
    public void onChangeAudioVolume(float volume) {
        audioVolume=volume;
        Log.d("volume", "onChangeAudioVolume: "+audioVolume);
        // When the cut audio is at least as long as the range, the trim length is the range length
        // so the audio stops at the right marker; onSave then mixes it with duration=first.
        if(selectedSeconds>=remainingSeconds){
            // atrim cuts the clip from startSeconds for the range length, e.g. start 12 and range
            // 6 give atrim=12:18.
            if(leftOffset == 0) {
                audioFilter = "[1]atrim=" + startSeconds + ":" + (startSeconds + remainingSeconds) + ",volume=" + audioVolume +"[a1]";
            }
            else{
                // The clip is moved to the left marker by delaying it, in milliseconds per
                // channel.
                int delay = (int)(leftOffset * 1000);

                audioFilter="[1]atrim="+startSeconds+":"+(startSeconds+remainingSeconds) + ",adelay=" + delay + "|" + delay + ",volume=" + audioVolume + "[a1]";
            }
        }
        else{
            if (!loopEnabled) {
                if (leftOffset == 0) {
                    // The whole clip is trimmed out, e.g. start 12 and 8 seconds give atrim=12:20,
                    // with adelay added when the left marker is past zero.
                    audioFilter = "[1]atrim=" + startSeconds + ":" + (startSeconds + selectedSeconds) + ",volume=" + audioVolume + "[a1]";

                } else {
                    int delay = (int) (leftOffset * 1000);

                    audioFilter = "[1]atrim=" + startSeconds + ":" + (startSeconds + selectedSeconds) + ",adelay=" + delay + "|" + delay +  ",volume=" + audioVolume + "[a1]";
                }
            } else {
                // Loop mode keeps only a tail, which buildFfmpegCommand appends to its trim chain;
                // the first pass cuts the clip instead of atrim.
                audioFilter=",volume="+audioVolume+"[a]";
            }
        }
    }

    @Override
    public void onRightChange(int offset,boolean fromUser) {
        rightOffset=offset;
        // Keeps the range length in step with the markers, as onLeftChange does.
        remainingSeconds=(int)(rightOffset-leftOffset);
        view.updateRightMarker(offset, formatTime(offset), formatTime(rightOffset-leftOffset));
        Log.d("time", "onRightChange: "+rightOffset);

    }

    @Override
    public void onTrackingStop() {
        // Clears the flag that onRangeSelected sets.
        tracking = false;
    }
}
