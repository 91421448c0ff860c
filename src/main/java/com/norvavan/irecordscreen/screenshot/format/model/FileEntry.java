package com.norvavan.irecordscreen.screenshot.format.model;

/**
 * Plain holder of one file's path, name, URL, type, thumbnail and size.
 */
public class FileEntry {
  public String path;
  public String name;
  public String url;
  public String mimeType;
  public String thumbnailPath;
  public long size;
}
