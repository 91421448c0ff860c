package com.norvavan.irecordscreen.screenshot.ui.settings.image;

import android.os.Bundle;
import android.support.v4.a.i;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mindorks.placeholderview.PlaceHolderView;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.model.ParcelableText;
import com.norvavan.irecordscreen.screenshot.ui.settings.NoDataPlaceholder;
import com.norvavan.irecordscreen.screenshot.ui.settings.ProgressPlaceholder;

import java.util.List;

public class ImageFragment extends i implements ImageListView {
    private ProgressPlaceholder resolver;
    private ImageListPresenter presenter;
    @BindView(R.id.image_rv)
    PlaceHolderView mImageRv;

    public ImageFragment() {
        // Required empty public constructor
    }

    public static ImageFragment newInstance() {
        ImageFragment fragment = new ImageFragment();
        fragment.g(new Bundle());
        return fragment;
    }

    /**
     * Removes every row, shows the progress placeholder, then reloads. showImages removes that
     * placeholder again before it adds results.
     */
    private void refreshImages() {
        for (Object obj : mImageRv.getAllViewResolvers()) {
            mImageRv.b(obj);
        }
        mImageRv.a(resolver);
        presenter.load(l());
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Both fields must be set before refreshImages runs, because it uses resolver and
        // presenter.
        resolver = new ProgressPlaceholder();
        presenter = new ImageListPresenterImpl(this);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
    }

    @Override
    public void showImages(List<ParcelableText> images) {
        // Removes the progress placeholder added in refreshImages. An empty list shows the
        // no-image placeholder instead of rows.
        mImageRv.b(resolver);
        if (images.isEmpty()) {
            mImageRv.a(new NoDataPlaceholder(a(R.string.no_image)));
        } else {
            for (ParcelableText item : images) {
                mImageRv.a(new ImageItemHolder(mImageRv, item));
            }
        }
    }

    @Override
    public void v() {
        // Each call rebuilds the whole list from disk.
        super.v();
        refreshImages();
    }

    @Override
    public void x() {
        super.x();
    }
}
