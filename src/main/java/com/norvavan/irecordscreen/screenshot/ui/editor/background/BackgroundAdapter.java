/*
 * Shows background choices as image rows in a RecyclerView and tracks one selected row.
 * onBindViewHolder loads each image with Glide, either from a drawable id or from a file, and sets
 * the row's selection mark. A click informs the BackgroundItemListener, asks the previously
 * selected row to rebind, and marks the clicked row. selectedPosition is the only selection state
 * and resetSelection clears it. The entry whose path is "from device" can become selected but
 * never shows the mark.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.background;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norvavan.irecordscreen.screenshot.R;

import java.io.File;
import java.util.List;

class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {
    /**
     * -1 means no row is selected; onBindViewHolder compares each bound position against this
     * value.
     */
    private int selectedPosition = -1;
    private List<BackgroundItem> items;
    private Context context;
    private BackgroundItemListener listener;
    public BackgroundAdapter(Context context, List<BackgroundItem> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_image_background, parent, false);
        return new BackgroundViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BackgroundViewHolder holder, final int position) {
        final BackgroundItem item = items.get(position);
        // Only an entry whose path is exactly "from device" counts; items with a null path never
        // match.
        final boolean fromDevice = item.path!=null?item.path.equals("from device"):false;
        // Resource items load by drawable id; every other item needs a non-null path, because a
        // File is built from it.
        if(item.isResource) {
            Glide.with(context).load(item.resourceId).into(holder.backgroundImage);
        }else{
            Glide.with(context).asBitmap().load(new File(item.path)).into(holder.backgroundImage);
        }

        // A recycled holder may still show the mark from another row, so it is hidden unless this
        // is the selected position, which shows it.
        if(fromDevice || (selectedPosition != position && holder.selectedMark.getVisibility() == View.VISIBLE)){
            holder.selectedMark.setVisibility(View.GONE);
        } else if(selectedPosition == position){
            holder.selectedMark.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setListener must have been called before the first click, since listener is used
                // here without a check.
                listener.onItemSelected(position, item);
                if(selectedPosition!=-1) {
                    // The rebind runs after this handler returns, when selectedPosition already
                    // holds the new row, so onBindViewHolder then hides the old row's mark.
                    notifyItemChanged(selectedPosition);
                }

                if(!fromDevice) {
                    holder.selectedMark.setVisibility(View.VISIBLE);
                }

                // This is set even for the "from device" entry, so clicking it still clears the
                // previous row's mark.
                selectedPosition = position;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(BackgroundItemListener listener) {
        this.listener = listener;
    }

    public class BackgroundViewHolder extends RecyclerView.ViewHolder {

        private ImageView backgroundImage;
        private ImageView selectedMark;
        public BackgroundViewHolder(View view) {
            super(view);
            backgroundImage = view.findViewById(R.id.img_background);
            selectedMark = view.findViewById(R.id.img_choose);
        }
    }

    public void resetSelection(){
        // As in the click handler, the rebind happens after selectedPosition becomes -1 below, so
        // the old row's mark is hidden.
        if(selectedPosition != -1) {
            notifyItemChanged(selectedPosition);
        }
        selectedPosition = -1;
    }

}
