package com.norvavan.irecordscreen.screenshot.format.model;

/**
 * Plain holder of one file's path, name, size text, date, type and size.
 */
public class FileEntry {
  public String path;
  public String name;
  public String sizeText;
  public String date;
  public String type;
  public long size;
}
