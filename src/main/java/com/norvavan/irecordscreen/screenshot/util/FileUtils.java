/*
 * Manages the app's output directory tree on disk. The root path is read from the stored
 * RecordConfig on each call, with Screenshot and .font folders beneath it. initDirectories saves a
 * new root, creates the folders and starts an Rx copy of the bundled font assets into the font
 * folder. The class also renames and deletes files, names them by timestamp and orders them newest
 * first.
 */
package com.norvavan.irecordscreen.screenshot.util;

import timber.log.Timber;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.norvavan.irecordscreen.screenshot.core.config.ConfigStore;
import com.norvavan.irecordscreen.screenshot.core.config.PaperConfigStore;
import com.norvavan.irecordscreen.screenshot.core.config.RecordConfig;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;

public class FileUtils {
  /**
   * Each directory getter reads the config through this store, so a root saved by initDirectories
   * shows up in later calls.
   */
  private static final ConfigStore settingsManager = new PaperConfigStore();
  /**
   * Resolved when the class loads, so AppContext.init must already have run or class
   * initialisation fails.
   */
  private static final Context appContext = AppContext.getInstance().getContext();
  /**
   * Fixed path under external storage; the getters below take their paths from the config instead.
   */
  public static final String appDir = Environment.getExternalStorageDirectory() + "/iRecorder";
  /** Newest first by last modification; files of the same time are both kept, in path order. */
  public static final Comparator<File> NEWEST_FIRST = new Comparator<File>() {
    @Override
    public int compare(File lhs, File rhs) {
      int byTime = Long.compare(rhs.lastModified(), lhs.lastModified());
      return byTime != 0 ? byTime : lhs.compareTo(rhs);
    }
  };

  /**
   * Gives the same result as getRootDir.
   */
  public static String getBaseDir() {
    return getRootDir();
  }

  public static String getRootDir() {
    RecordConfig config = settingsManager.getConfig();
    return config.getOutputName();
  }

  public static String getScreenshotDir() {
    RecordConfig config = settingsManager.getConfig();
    return config.getOutputName() + "/Screenshot";
  }

  public static String getFontDir() {
    RecordConfig config = settingsManager.getConfig();
    return config.getOutputName() + "/.font";
  }

  /**
   * File.mkdirs returns false when the directory already exists, so calling this for a tree that
   * is already in place returns false even though every folder is there.
   */
  public static boolean initDirectories(String targetDir) {
    RecordConfig config = settingsManager.getConfig();
    config.setOutputName(targetDir);
    File screenshotDir = new File(config.getOutputName() + "/Screenshot");
    File fontDir = new File(config.getOutputName() + "/.font");
    File rootDir = new File(config.getOutputName());
    boolean fontSuccess = fontDir.mkdirs();
    // Persists the new output name for later getConfig calls, the font copy's among them.
    settingsManager.setConfig(config);
    // The copy runs on the io scheduler after this method returns, so its outcome is not part of
    // the returned value.
    copyAssetsAsync("font").subscribeOn(Schedulers.io()).subscribe(result -> {
      Timber.i("Copy font success");
    }, throwable -> {
      throw new Exception(throwable);
    });
    // The font dir's mkdirs already made the root, so the root is only checked to be there.
    return screenshotDir.mkdirs() && rootDir.isDirectory() && fontSuccess;
  }

  /**
   * Renames the file at filePath into dir under newFilename and returns File.renameTo's result.
   * There is no copy fallback, so a move the filesystem refuses just returns false.
   */
  public static boolean moveFile(String dir, String filePath, String newFilename) {
    File from = new File(filePath);
    File to = new File(dir, newFilename);
    return from.renameTo(to);
  }

  /**
   * Copies each asset under path into getFontDir(), whatever path is. A listing failure emits
   * false, a copy error completes empty, and otherwise true is emitted. Nothing runs until the
   * Maybe is subscribed.
   */
  public static Maybe<Boolean> copyAssetsAsync(String path) {
    return Maybe.fromCallable(() -> {
      AssetManager assetManager = appContext.getAssets();
      String[] files;

      try {
        files = assetManager.list(path);
      } catch (IOException ex) {
        return false;
      }

      if (files != null) {
        for (String filename : files) {
          InputStream in = null;
          OutputStream out = null;
          try {
            in = assetManager.open(path + "/" + filename);
            File outFile = new File(getFontDir(), filename);

            // Files already present are left as they are. The continue still runs the finally
            // block, so the asset stream just opened gets closed.
            if (outFile.exists()) continue;

            outFile.createNewFile();
            out = new FileOutputStream(outFile);

            copyStream(in, out);
          } catch (IOException ex) {
            Timber.d(ex);
            // stops copying and completes without a value
            return null;
          } finally {
            if (in != null) {
              try {
                in.close();
              } catch (IOException ignored) {
              }
            }
            // The output is flushed and closed even after a failed copy, and errors while closing
            // are dropped.
            if (out != null) {
              try {
                out.flush();
                out.close();
              } catch (IOException ignored) {
              }
            }
          }
        }
      }

      return true;
    });
  }

  /**
   * Copies in 1,024-byte chunks until read returns -1 and closes neither stream, so callers own
   * both.
   */
  public static void copyStream(InputStream in, OutputStream out) throws IOException {
    byte[] buf = new byte[1024];
    int read;
    while ((read = in.read(buf)) != -1) {
      out.write(buf, 0, read);
    }
  }

  /**
   * Returns File.delete's result, which is false when the file is missing or cannot be removed.
   */
  public static boolean deleteFile(String filePath) {
    File file = new File(filePath);
    return file.delete();
  }

  /**
   * Names follow yyyy_MM_dd_HH_mm_ss plus the extension, which must include its own dot, e.g.
   * ".png". Two calls in the same second give the same name.
   */
  public static String createFileName(String extension) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
    String timestamp = sdf.format(Calendar.getInstance().getTime());
    return timestamp + extension;
  }

  /**
   * Uses the same timestamp pattern, with "_edited" inserted before the extension.
   */
  public static String createEditedFileName(String extension) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
    String timestamp = sdf.format(Calendar.getInstance().getTime());
    return timestamp + "_edited" + extension;
  }
}
