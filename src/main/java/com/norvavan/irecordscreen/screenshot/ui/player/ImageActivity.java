package com.norvavan.irecordscreen.screenshot.ui.player;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.ui.base.BaseToolbarActivity;

import java.io.File;

/**
 * Shows the screenshot at the "data" extra (an absolute path) under a toolbar titled with its file
 * name; the toolbar's up arrow closes it like back.
 */
public class ImageActivity extends BaseToolbarActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_image;
    }

    @Override
    public Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    public boolean isHomeUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getIntent().getStringExtra("data"));
        setTitle(file.getName());
        Glide.with(this).load(file).into((ImageView) findViewById(R.id.image_view));
    }
}
