/*
 * Turns raw numbers into short display text. Elapsed milliseconds become at most the two largest
 * leading time units, and byte counts become one-decimal sizes with decimal or binary unit
 * prefixes.
 */
package com.norvavan.irecordscreen.screenshot.format;

public class FormatUtils {
  /**
   * Shows only the two leading units, each padded to two digits. 90,061,000 ms (1 d 1 h 1 m 1 s)
   * gives "01d 01h " and 3,725,000 ms gives "01h 02m ", both with a trailing space; 65,000 ms
   * gives "01m 05s".
   */
  public static String formatElapsedTime(long elapsedMillis) {
    boolean daysMarker = false;
    boolean hoursMarker = false;
    StringBuffer displayTime = new StringBuffer();
    long elapsedTime = elapsedMillis;
    String timeRemainFormatted = null;
    // Anything under one second, negatives included, skips every unit and gives "0s".
    if (elapsedTime >= 1000) {
      long numDays = elapsedTime / (1000 * 60 * 60 * 24);
      if (numDays > 0) {
        daysMarker = true;
        elapsedTime -= numDays * 1000 * 60 * 60 * 24;
        displayTime.append(numDays < 10 ? "0" + numDays : numDays).append("d ");
      }
      long numHours = elapsedTime / (1000 * 60 * 60);
      if (numHours > 0) {
        hoursMarker = true;
        elapsedTime -= numHours * (1000 * 60 * 60);
        displayTime.append(numHours < 10 ? "0" + numHours : numHours).append("h ");
      }
      // Once days are shown the smaller units are dropped, and a zero hour count is filled in as
      // "00h", so 86,400,000 ms gives "01d 00h".
      if (daysMarker) {
        timeRemainFormatted = displayTime.toString() + (numHours > 0 ? "" : "00h");
      } else {
        long numMinutes = elapsedTime / (1000 * 60);
        if (numMinutes > 0) {
          elapsedTime -= numMinutes * (1000 * 60);
          displayTime.append(numMinutes < 10 ? "0" + numMinutes : numMinutes).append("m ");
        }
        // With hours shown, seconds are dropped and a zero minute count becomes "00m".
        if (hoursMarker) {
          timeRemainFormatted = displayTime.toString() + (numMinutes > 0 ? "" : "00m");
        } else {
          long numSeconds = elapsedTime / 1000;
          if (numSeconds > 0) {
            displayTime.append(numSeconds < 10 ? "0" + numSeconds : numSeconds).append("s");
          }
          // Without days or hours, a zero seconds part becomes "00s", e.g. 60,000 ms gives "01m
          // 00s".
          timeRemainFormatted = displayTime.toString() + (numSeconds > 0 ? "" : "00s");
        }
      }
    } else {
      timeRemainFormatted = "0s";
    }
    return timeRemainFormatted;
  }

  /**
   * Sizes below one unit stay in plain bytes, e.g. 999 in decimal gives "999 B". String.format
   * uses the default locale, so the decimal separator may be a comma.
   */
  public static String formatFileSize(long size, boolean isBinary) {
    int bytesUnit = isBinary ? 1024 : 1000;
    if (size < bytesUnit) {
      return size + " B";
    }
    // This is the whole number of unit steps; e.g. 1536 with base 1024 gives exp 1 and "1.5 KiB".
    int exp = (int) (Math.log(size) / Math.log(bytesUnit));

    // The prefix letter is taken at exp-1, and the binary form adds "i": 1,500,000 in decimal
    // gives exp 2 and "1.5 MB".
    return String.format("%.1f %sB",
            size / Math.pow(bytesUnit, exp),
            (isBinary ? "KMGTPE" : "kMGTPE").charAt(exp-1) + (isBinary ? "i" : ""));
  }
}
