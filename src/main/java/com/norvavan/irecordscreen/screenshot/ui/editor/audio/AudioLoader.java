/*
 * Reads the device's external audio entries from the MediaStore, sorted by title ascending, and
 * turns each one that passes a filter into an AudioClip. Each call runs a new query and returns a
 * new list. The list is empty when the query returns no cursor or no rows.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.audio;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.norvavan.irecordscreen.screenshot.model.AudioClip;

import java.util.ArrayList;

public class AudioLoader {

    public ArrayList<AudioClip> loadAudioFiles(Context context) {

        String[] selectedColumns = {MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID
        };

        // Null selection and arguments mean the query itself filters no rows; filtering happens in
        // the loop below.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selectedColumns, null, null, MediaStore.Audio.Media.TITLE + " ASC");

        ArrayList<AudioClip> audioClips = new ArrayList<>();

        //load all available audio entries from the device
        if (cursor != null) {

            // An empty cursor is closed here and the empty list is returned; the other branch
            // closes the cursor after the loop.
            if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                // Indices are looked up by the projection's own names, so each one matches its
                // entry in selectedColumns regardless of column order.
                int nameColumn = cursor.getColumnIndex(selectedColumns[0]);
                int artistColumn = cursor.getColumnIndex(selectedColumns[1]);
                int durationColumn = cursor.getColumnIndex(selectedColumns[2]);
                int pathColumn = cursor.getColumnIndex(selectedColumns[3]);
                int albumIdColumn = cursor.getColumnIndex(selectedColumns[4]);

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(nameColumn);
                    String artist = cursor.getString(artistColumn);
                    long songDuration = cursor.getLong(durationColumn);
                    String path = cursor.isNull(pathColumn) ? "" : cursor.getString(pathColumn);
                    // The DATA column holds a file path (null on newer platforms, read as "", which the
                    // length check below leaves out). It is parsed into a Uri as it stands.
                    Uri uri = Uri.parse(path);
                    final long albumId = cursor.getLong(albumIdColumn);


                    //check for commas and minimum length i.e. 5 second
                    if (songDuration > 5000 && !path.contains(",") && path.length() > 0) {
                        AudioClip audioItem = new AudioClip(name, artist, songDuration, uri, albumId);
                        audioClips.add(audioItem);
                    }
                    cursor.moveToNext();
                }

                cursor.close();
            }
        }
        return audioClips;
    }
}
