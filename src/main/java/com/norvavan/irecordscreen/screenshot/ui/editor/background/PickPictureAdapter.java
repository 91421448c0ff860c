/*
 * Lists images picked from the device as thumbnails, each loaded with Glide from its
 * ParcelableText path. Tapping a thumbnail ends the hosting PickPictureActivity and returns the
 * path under the "image" extra with result code 1111. BackgroundPresenterImpl.handleResult reads
 * that same extra key.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.background;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.model.ParcelableText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class PickPictureAdapter extends RecyclerView.Adapter<PickPictureAdapter.PickPictureViewHolder> {
    private List<ParcelableText> pickedImages;
    private Context context;

    /**
     * context must be the PickPictureActivity, because the click handler casts it in order to set
     * the result and finish.
     */
    public PickPictureAdapter(Context context, ArrayList<ParcelableText> pickedImages){
        this.context = context;
        this.pickedImages = pickedImages;
    }

    @Override
    public PickPictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pick_image, parent, false);
        return new PickPictureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PickPictureViewHolder holder, int position) {
        // path is captured at bind time, so each click returns the path of the row it was bound
        // to.
        final String path = pickedImages.get(position).path;
        Glide.with(context).asBitmap()
                .load(new File(path))
                .into(holder.imageView);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity finishes right after setResult, so the caller receives result code
                // 1111 with this path under "image".
                Intent returnIntent = new Intent();
                returnIntent.putExtra("image",path);
                ((PickPictureActivity) context).setResult(1111,returnIntent);
                ((PickPictureActivity) context).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return pickedImages.size();
    }

    public class PickPictureViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        public PickPictureViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.img);
        }
    }
}
