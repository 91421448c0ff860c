package com.norvavan.irecordscreen.screenshot.ui.editor.background;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.ui.base.BaseToolbarActivity;
import com.norvavan.irecordscreen.screenshot.model.ParcelableText;

import java.util.ArrayList;

/**
 * Shows device images in a three-column grid. Each entry's path holds the image's file path.
 */
public class PickPictureActivity extends BaseToolbarActivity {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private PickPictureAdapter imageAdapter;
    private ArrayList<ParcelableText> images;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_pick_picture;
    }

    @Override
    public Toolbar getToolbar() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = new ArrayList<>();
        recyclerView = findViewById(R.id.rcv);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        imageAdapter = new PickPictureAdapter(this, images);
        recyclerView.setAdapter(imageAdapter);
        progressBar = findViewById(R.id.progress);
    }

    @Override
    public boolean isHomeUpEnabled() {
        return true;
    }

    @Override
    protected void onResume() {
        // Images reload on every resume, on a new thread. The progress bar stays visible until the
        // load finishes.
        super.onResume();
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadImages();
            }
        }).start();
    }

    private void loadImages() {
        // The rows are read into a list of this load's own; the shown list is replaced by it on the
        // UI thread, so repeated resumes do not duplicate entries.
        final ArrayList<ParcelableText> found = new ArrayList<>();
        final Cursor cursor = PickPictureActivity.this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
                null, null, null);
        // With no cursor or no rows, the list stays empty.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String filePath = cursor.getString(dataColumn);
                // Newer platforms may list an image without a file path; it can't be shown or used.
                if (filePath == null) continue;
                ParcelableText file = new ParcelableText();
                file.path = filePath;
                found.add(file);
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        // The list update, the adapter refresh and hiding the progress bar must run on the UI
        // thread. This step runs even when nothing was found.
        PickPictureActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                images.clear();
                images.addAll(found);
                imageAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
