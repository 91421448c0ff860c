/*
 * Callback for files added, renamed or removed in a directory, and for a file's URL, MIME type,
 * size, thumbnail, duration and type.
 */
package com.norvavan.irecordscreen.screenshot.format;

public interface FileListener {
    void onFileAdded(String directory, String filename);
    void onFileRenamed(String directory, String oldFilename, String newFilename);
    void onFileRemoved(String directory, String filename);
    void onFileDetailsReady(String url, String mimeType, long size, String thumbnailPath, long duration, int fileType);
}
