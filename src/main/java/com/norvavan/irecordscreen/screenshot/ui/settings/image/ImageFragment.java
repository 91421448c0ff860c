/*
 * Shows the screenshot list in a PlaceHolderView and drives its loading through an
 * ImageListPresenter. onCreate makes the progress placeholder and the presenter, and onCreateView
 * binds the list view. Every onResume clears the list, shows the progress placeholder and starts a
 * load. The presenter later calls showImages, which swaps the progress placeholder for one
 * ImageItemHolder per image, or for a no-data placeholder. onDestroy tells the presenter to
 * finish.
 */
package com.norvavan.irecordscreen.screenshot.ui.settings.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class ImageFragment extends Fragment implements ImageListView {
    private ProgressPlaceholder progressPlaceholder;
    private ImageListPresenter presenter;
    @BindView(R.id.image_rv)
    PlaceHolderView mImageRv;

    public ImageFragment() {
        // Required empty public constructor
    }

    public static ImageFragment newInstance() {
        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Removes every entry, placeholder or holder alike, so repeated resumes never stack old rows,
     * then shows progress until the result arrives.
     */
    private void refreshImages() {
        for (Object obj : mImageRv.getAllViewResolvers()) {
            mImageRv.removeView(obj);
        }
        mImageRv.addView(progressPlaceholder);
        presenter.load(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields must be set before refreshImages runs, because it uses progressPlaceholder
        // and presenter.
        progressPlaceholder = new ProgressPlaceholder();
        presenter = new ImageListPresenterImpl(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void showImages(List<ParcelableText> images) {
        mImageRv.removeView(progressPlaceholder);
        // An empty list, which also arrives when loading fails, shows a single no-data placeholder
        // instead of rows.
        if (images.isEmpty()) {
            mImageRv.addView(new NoDataPlaceholder(getString(R.string.no_image)));
        } else {
            for (ParcelableText item : images) {
                mImageRv.addView(new ImageItemHolder(mImageRv, item));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up files added, renamed or deleted while the fragment was
        // hidden, such as after returning from the image viewer.
        refreshImages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load still running must not call back into this fragment.
        presenter.onComplete();
    }
}
