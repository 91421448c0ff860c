/*
 * Writes a new MP4 that places a source video over a chosen still image, using the FFmpeg library.
 * The constructor reads the video's duration, passes it to the BackgroundView and fills the list
 * with five bundled backgrounds. handleResult replaces that list with a device-picker entry, a
 * newly picked image and earlier picks kept in PaperConfigStore. saveBackground scales the chosen
 * image to a 16:9 frame, writes it as a JPEG and runs FFmpeg, showing progress in a LoadingDialog.
 * tickRunnable calls view.onTick every 100 ms from resumePlayback until pausePlayback,
 * onPlaybackCompleted or release removes it.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.background;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.core.config.PaperConfigStore;
import com.norvavan.irecordscreen.screenshot.ui.base.LoadingDialog;
import com.norvavan.irecordscreen.screenshot.model.VideoInfo;
import com.norvavan.irecordscreen.screenshot.util.AnalyticsLogger;
import com.norvavan.irecordscreen.screenshot.util.AppUtils;
import com.norvavan.irecordscreen.screenshot.util.FileUtils;
import com.norvavan.irecordscreen.screenshot.util.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BackgroundPresenterImpl implements BackgroundPresenter{
    private BackgroundView view;
    private Handler handler;
    private VideoInfo videoInfo;
    private long startTime;
    private Context context;
    private FFmpeg ffmpeg;
    private String outputPath;
    private long remainingDuration;
    private long sourceDuration;
    private ArrayList<BackgroundItem> items;

    /**
     * The runnable re-posts itself before calling onTick, so ticks continue until removeCallbacks
     * is called with this runnable.
     */
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(tickRunnable, 100);
            view.onTick();
        }
    };

    /**
     * view must be an AddBackgroundActivity because it is cast to one for the Context. context is
     * set first since readDuration and FFmpeg.getInstance use it, and items is created before
     * loadRecommended fills it.
     */
    public BackgroundPresenterImpl(BackgroundView view, VideoInfo video) {
        this.videoInfo = video;
        this.view = view;
        context = (AddBackgroundActivity) view;
        // The output name is chosen once here, so every export from this presenter writes to the
        // same path.
        outputPath = FileUtils.getRootDir() +"/"+ FileUtils.createEditedFileName(".mp4");
        ffmpeg = FFmpeg.getInstance(context);
        startTime = 0;
        sourceDuration = readDuration(videoInfo.path);
        view.onVideoSourceSet(sourceDuration, Uri.parse(video.path));
        handler = new Handler();
        items = new ArrayList<>();
        loadRecommended();
    }

    /**
     * Returns the METADATA_KEY_DURATION value, which is in milliseconds, parsed as a long.
     */
    private long readDuration(String source) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(context, Uri.parse(source));
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); //in milliseconds
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Long.parseLong(duration);
    }

    @Override
    public void onPlaybackCompleted() {
        handler.removeCallbacks(tickRunnable);
    }

    /**
     * requestCode is not used. The list is rebuilt from scratch: the device-picker entry, then the
     * picked image if data is present, then stored paths newest first without the picked one.
     * Example: stored [a, b, c] and a new pick of b give items device, b, c, a, and the store
     * becomes [a, c, b].
     */
    @Override
    public void handleResult(int requestCode, Intent data) {
        items.clear();
        BackgroundItem backItem = new BackgroundItem(R.drawable.img_addbackground, true);
        // BackgroundAdapter checks for this exact path to keep the selection mark off this entry.
        backItem.path = "from device";
        items.add(backItem);

        // path stays empty when data is null, so the store is not reordered below.
        String path ="";
        if(data != null){
            path = data.getStringExtra("image");
            Log.e("imagePath", path);
            backItem = new BackgroundItem();
            backItem.path = path;
            items.add(backItem);
        }

        PaperConfigStore configStore = new PaperConfigStore();
        ArrayList<String> bg = configStore.getBackgrounds();
        if(bg.size()>0){
            // The loop walks from the end because the newest path is appended last.
            for(int i = bg.size()-1;i>=0;i--){
                // The image just picked is listed above already.
                if(bg.get(i).equals(path)) continue;
                backItem = new BackgroundItem();
                backItem.path = bg.get(i);
                items.add(backItem);
            }
        }

        if(!TextUtils.isEmpty(path)){
            // Picked again, it is stored once, as the newest.
            bg.remove(path);
            bg.add(path);
        }
        configStore.setBackgrounds(bg);
        view.showItems(items);
    }

    @Override
    public void saveBackground(BackgroundItem item) {
        Bitmap bgBitmap;
        if(item.isResource) {
            bgBitmap = BitmapFactory.decodeResource(context.getResources(), item.resourceId);
        }else{
            bgBitmap = BitmapFactory.decodeFile(item.path);
        }
        int outputHeight = videoInfo.height;
        // Example: a height of 1000 gives 1777 after the cast; 1777 % 16 is 1, so 15 is added to
        // reach 1792.
        int outputWidth = (int) (outputHeight*16/9f);
        // round the width up to a multiple of 16
        if(outputWidth%16 != 0){
            outputWidth +=(16-outputWidth%16);
        }
        bgBitmap = Bitmap.createScaledBitmap(bgBitmap,outputWidth,outputHeight, false);
        // displayWidth keeps the bitmap's width. Frames wider than 1152 are scaled to 1152x640 by
        // the second filter. Example: 1792 exceeds 1152, so that branch runs.
        int displayWidth = outputWidth;
        if(outputWidth > 1152){
            outputWidth = 1152;
            outputHeight = 640;
        }

        // tmpPath set here is only a fallback, used when a cache temp file cannot be created.
        File imageBackgroundDir = new File(FileUtils.getBaseDir() + "/ImageBackground");
        if (!imageBackgroundDir.exists()) {
            imageBackgroundDir.mkdir();
        }
        String tmpPath = imageBackgroundDir.getPath()+"/tmp.jpg";
        try {
            File f =  File.createTempFile("tmp",".jpg",context.getCacheDir());
            tmpPath = f.getPath();
        } catch (IOException e) {
            Log.e("error create tmp file",e.getMessage());
        }

        Log.e("pathTmg", tmpPath);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmpPath);
            bgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.e("error", e.getMessage());
            // Without the JPEG there is no background input, so FFmpeg is not run.
            return;
        }
        remainingDuration = sourceDuration - startTime;
        final LoadingDialog loadingDialog = new LoadingDialog(context);
        try {
            String[] command;
            // For frames up to 1152 wide, the image loops as input 0 and the video is overlaid
            // centred horizontally at the top. shortest=1 ends the output with the video, and
            // audio is copied.
            if(displayWidth<=1152){
                String filter = "\'overlay\'=(W-w)/2:0:shortest=1";
                command = new String[]{"-loop", "1", "-i", tmpPath, "-i",
                        videoInfo.path,
                        "-filter_complex",filter,
                        "-preset", "ultrafast", "-c:a", "copy","-vsync","2",
                        outputPath};
            }else{
                // For wider frames, the video is centred both ways, then the whole frame is scaled
                // to 1152x640. The "?" in each map makes that stream optional, so a video without
                // audio still encodes.
                String filter = "[0]overlay=(W-w)/2:(H-h)/2:shortest=1[w];[w]scale="+outputWidth+":"+outputHeight+"[v]";
                command = new String[]{"-loop", "1", "-i", tmpPath, "-i",
                        videoInfo.path,
                        "-filter_complex",filter,
                        "-map","[v]?",
                        "-map","1:a?",
                        "-preset", "ultrafast", "-c:a", "copy","-vsync","2",
                        outputPath};
            }

            // If another FFmpeg command is still running, execute throws and this export is
            // skipped; only a stack trace is logged.
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.w("onStart", "Ffmpeg start");
                    loadingDialog.show();
                }

                @Override
                public void onSuccess(String message) {
                    Log.w("onSuccess", "FFmpeg success: "+message);
                    AnalyticsLogger.logEvent(ResourceUtils.getString(R.string.category_add_background_video), ResourceUtils.getString(R.string.action_process_success));
                    AppUtils.showToastResource(R.string.save_success, 0, Toast.LENGTH_SHORT);
                    view.onVideoExported(outputPath);
                }

                @Override
                public void onFinish() {
                    // onFinish dismisses the dialog after either onSuccess or onFailure.
                    loadingDialog.dismiss();
                    Log.w("error", "FFmpeg finish");
                }

                @Override
                public void onProgress(String message) {
                    Log.w("onProgress", message);
                    if(message.indexOf("time=") !=-1) {
                        // Progress is the time= value over videoInfo.duration as a percentage,
                        // held at 99 so the dialog closes only through onFinish. Example: 30 over
                        // 60 gives 50.
                        float currentDuration = AppUtils.parseTimeToSeconds(message);
                        int progress = (int) (currentDuration * 1.0f / videoInfo.duration * 100);
                        if(progress>=100){
                            progress = 99;
                        }
                        loadingDialog.setProgress(progress);
                    }
                }

                @Override
                public void onFailure(String message) {
                    Log.w("onFailure","FFmpeg failure: "+message);
                    AnalyticsLogger.logEventWithLabel(ResourceUtils.getString(R.string.category_add_background_video), ResourceUtils.getString(R.string.action_process_failue), message);
                    AppUtils.showToastResource(R.string.video_error, -1, 0);
                }

            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pausePlayback() {
        handler.removeCallbacks(tickRunnable);
    }

    @Override
    public void resumePlayback() {
        // Starts the tick chain, which pausePlayback, onPlaybackCompleted and release stop.
        handler.post(tickRunnable);
    }

    @Override
    public void release() {
        // handler is already null after an earlier release, so a second call only clears ffmpeg.
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
            handler = null;
        }
        ffmpeg = null;
    }

    @Override
    public void loadRecommended(){
        items.clear();
        BackgroundItem temp = new BackgroundItem(R.drawable.bground_blur_0004_bg01, true);
        items.add(temp);

        temp = new BackgroundItem(R.drawable.bground_blur_0003_bg02, true);
        items.add(temp);

        temp = new BackgroundItem(R.drawable.bground_blur_0002_bg03, true);
        items.add(temp);

        temp = new BackgroundItem(R.drawable.bground_blur_0001_bg04, true);
        items.add(temp);

        temp = new BackgroundItem(R.drawable.bground_blur_0000_bg05, true);
        items.add(temp);

        view.showItems(items);
    }

}
