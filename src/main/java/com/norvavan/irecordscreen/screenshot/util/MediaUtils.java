/*
 * Media helpers for recording settings and finished files. They give text for bitrate, frame rate
 * and durations, compute a raw bitrate from frame rate and resolution, probe the microphone live,
 * and read a video's size and audio-track flag through MediaMetadataRetriever. Each retriever and
 * recorder is released in a finally block, and the metadata reads turn failures into null or
 * false.
 */
package com.norvavan.irecordscreen.screenshot.util;

import timber.log.Timber;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.support.v4.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class MediaUtils {
  /**
   * Divides by one million and rounds half up to a whole number: 62,208,000 gives "62 Mbps", and
   * anything under 500,000 gives "0 Mbps".
   */
  @SuppressLint("DefaultLocale")
  public static String formatBitrate(int bitrate) {
    float bitrateMbs = bitrate / 1000000F;
    return String.format("%.0f Mbps", bitrateMbs);
  }
  public static String formatFrameRate(int frameRate) {
    return frameRate + " fps";
  }

  public static int computeBitrate(int frameRate, int width, int height) {
    // This is an int product that wraps past Integer.MAX_VALUE; e.g. 30 × 1920 × 1080 = 62,208,000.
    return frameRate * width * height;
  }

  /**
   * Under an hour the result is mm:ss whatever showSeconds says, e.g. 125 gives "02:05". From an
   * hour on, 3,725 gives "01:02:05", or "01:02" when showSeconds is false. Hours are never folded
   * into days.
   */
  @SuppressLint("DefaultLocale")
  public static String formatDuration(long durationSeconds, boolean showSeconds) {
    String duration;
    long hours = TimeUnit.SECONDS.toHours(durationSeconds);
    long minutes;
    long seconds;

    if (hours == 0) {
      minutes = TimeUnit.SECONDS.toMinutes(durationSeconds);
      seconds = durationSeconds - (minutes * 60);
    } else {
      minutes = TimeUnit.SECONDS.toMinutes(durationSeconds - (hours * 60 * 60));
      seconds = durationSeconds - (hours * 60 * 60) - (minutes * 60);
    }

    if (hours == 0) {
      duration = String.format("%02d:%02d", minutes, seconds);
    } else if (showSeconds) {
      duration = String.format("%02d:%02d:%02d", hours, minutes, seconds);
    } else {
      duration = String.format("%02d:%02d", hours, minutes);
    }

    return duration;
  }

  /**
   * Probes the microphone by opening a mono 44.1 kHz recorder with a 44,100-byte buffer, starting
   * it, and checking that it reached the recording state.
   */
  public static boolean canRecordAudio() {
    AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_DEFAULT, 44100);
    boolean readyForRecording = true;

    try {
      // A fresh recorder should report stopped. Any other state marks the probe failed, though the
      // start is still tried.
      if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
        readyForRecording = false;
      }

      audioRecord.startRecording();

      // If the start did not reach the recording state, the microphone is treated as unavailable.
      if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
        audioRecord.stop();
        readyForRecording = false;
      }

      audioRecord.stop();
    } catch (IllegalStateException e) {
      // An uninitialized recorder (the microphone refused) cannot start.
      readyForRecording = false;
    } finally {
      // Release runs on every path inside the try, so the probe never keeps hold of the
      // microphone.
      audioRecord.release();
    }

    return readyForRecording;
  }

  /**
   * Returns null when the file cannot be read or either dimension is missing, since
   * Integer.parseInt throws on null and the catch swallows it. Width and height are as stored in
   * the metadata.
   */
  public static Pair<Integer, Integer> getVideoDimensions(Context context, String filePath) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    Integer width = null;
    Integer height = null;
    Pair<Integer, Integer> dimensions = null;

    try {
      retriever.setDataSource(context, Uri.fromFile(new File(filePath)));
      width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
      height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
      dimensions = new Pair<>(width, height);
    } catch (RuntimeException ex) {
      Timber.d(ex);
    } finally {
      try {
        retriever.release();
      } catch (IOException ignored) {
      }
    }
    return dimensions;
  }


  /**
   * True only when the HAS_AUDIO metadata equals "yes". A missing value makes equals throw on
   * null, and the catch turns that into false.
   */
  public static boolean hasAudioTrack(String filePath) {
    boolean result = false;
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(filePath);
      String audioHasTrack = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
      result = audioHasTrack.equals("yes");
    } catch (RuntimeException ex) {
      // Ignore ex
    } finally {
      try {
        retriever.release();
      } catch (IOException ignored) {
      }
    }
    return result;
  }
}
