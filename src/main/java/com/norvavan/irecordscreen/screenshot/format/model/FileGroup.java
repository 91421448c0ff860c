/*
 * Holds a name and the list of FileEntry items filed under it.
 */
package com.norvavan.irecordscreen.screenshot.format.model;

import java.util.List;

public class FileGroup {
  public String name;
  public List<FileEntry> items;
}
