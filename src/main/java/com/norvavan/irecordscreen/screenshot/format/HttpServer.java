/*
 * Serves a fixed list of file entries over HTTP with NanoHTTPD. serve() sends "/" to listPage,
 * which builds an HTML table, and sends "/download/<n>" through find to download, which streams
 * the file at that position. Every link on the page is built from a list position, and find
 * resolves that same position. This works because the list is copied once at construction and
 * never changed afterwards. Any other path, a bad index, or a file that cannot be opened gets the
 * same plain-text 404.
 */
package com.norvavan.irecordscreen.screenshot.format;

import android.content.Context;
import android.text.TextUtils;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.format.model.FileEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;
import timber.log.Timber;

/**
 * Serves the files it was given: a page at "/" lists them, "/download/<index>" streams one of them
 * as an attachment. Nothing outside the list is served. start() (NanoHTTPD's) throws an IOException
 * when the port is taken. The listener is not used.
 */
public class HttpServer extends NanoHTTPD {

  private static final String DOWNLOAD = "/download/";

  private final Context context;
  private final List<FileEntry> files;

  public HttpServer(Context context, FileListener listener, List<FileEntry> files, int port) {
    super(port);
    this.context = context;
    // The copy keeps the positions used in the page's links from shifting if the caller later
    // changes its own list.
    this.files = new ArrayList<>(files);
  }

  @Override
  public Response serve(IHTTPSession session) {
    String uri = session.getUri();
    // Only an exact "/" gets the page. Paths such as "/index.html" fall through to the 404.
    if ("/".equals(uri)) {
      return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", listPage());
    }
    if (uri.startsWith(DOWNLOAD)) {
      // The text after the prefix is the index; for example "/download/3" passes "3".
      FileEntry entry = find(uri.substring(DOWNLOAD.length()));
      if (entry != null) {
        return download(entry);
      }
    }
    return newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not found");
  }

  /**
   * Returns null for text that is not an integer and for an index outside the list. For example,
   * with two files, "2" and "-1" give null, and "abc" throws NumberFormatException, which is
   * caught and also gives null.
   */
  private FileEntry find(String index) {
    try {
      int i = Integer.parseInt(index);
      return i >= 0 && i < files.size() ? files.get(i) : null;
    } catch (NumberFormatException e) {
      return null;
    }
  }

  private Response download(FileEntry entry) {
    File file = new File(entry.path);
    try {
      // The MIME type comes from NanoHTTPD's extension map. The length sent is the file size at
      // the moment of the request.
      Response response = newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
              new FileInputStream(file), file.length());
      // Double quotes are removed so a name cannot close the quoted filename early; for example
      // a"b.mp4 is sent as ab.mp4.
      response.addHeader("Content-Disposition", "attachment; filename=\"" + file.getName().replace("\"", "") + "\"");
      return response;
    } catch (IOException e) {
      Timber.e(e, "Cannot open %s", entry.path);
      return newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not found");
    }
  }

  private String listPage() {
    // The app name is HTML-encoded once and used as both the page title and the heading.
    String title = TextUtils.htmlEncode(context.getString(R.string.app_name));
    StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
            .append(title).append("</title></head><body><h1>").append(title).append("</h1><table>")
            .append("<tr><th>Name</th><th>Size</th><th>Date</th><th>Type</th></tr>");
    for (int i = 0; i < files.size(); i++) {
      FileEntry entry = files.get(i);
      // The link carries the row's position i, which is exactly what find looks up. Text cells are
      // HTML-encoded, and a null type gives an empty cell.
      page.append("<tr><td><a href=\"").append(DOWNLOAD).append(i).append("\">")
              .append(TextUtils.htmlEncode(entry.name)).append("</a></td><td>")
              .append(TextUtils.htmlEncode(entry.sizeText)).append("</td><td>")
              .append(TextUtils.htmlEncode(entry.date)).append("</td><td>")
              .append(entry.type == null ? "" : TextUtils.htmlEncode(entry.type)).append("</td></tr>");
    }
    return page.append("</table></body></html>").toString();
  }
}
