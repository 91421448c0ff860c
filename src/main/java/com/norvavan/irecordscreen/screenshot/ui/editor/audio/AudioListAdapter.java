/*
 * Backs a RecyclerView list of audio clips. At most one row, the one at playingPosition, shows an
 * expanded player with play/pause, loop and a range bar for picking a section. Rows never play
 * audio themselves. Each click or range change goes to the AudioActionListener with the row index
 * and the icon view to update. The adapter learns which row is playing only when
 * setPlayingPosition or resetPlayingState is called, and both rebind every row. The playing index,
 * loop flag, play/pause flag and last selected range are shared by all rows, so one row's controls
 * affect how every row is drawn on the next bind.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.audio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavan.irecordscreen.screenshot.R;
import com.norvavan.irecordscreen.screenshot.model.AudioClip;
import com.norvavan.irecordscreen.screenshot.ui.editor.RangeSeekBar;

import java.util.ArrayList;

public class AudioListAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<AudioClip> audioItems;
    private LayoutInflater inflater;
    private AudioActionListener listener;
    /**
     * -1 means no row is expanded; any other value is an index into audioItems, compared with each
     * bound position.
     */
    private int playingPosition = -1;
    /**
     * One loop flag for the whole list, not per row. Any row's loop button flips it, and it keeps
     * its value when another row starts playing.
     */
    private boolean loopEnabled;
    /**
     * Start of the last range sent for the playing row, in the units of AudioClip.getDuration
     * (milliseconds, going by the division by 1000 in bindItem). It is written on a play request
     * and on range changes of the playing row.
     */
    private int selectedStart;
    /**
     * End of that range, written together with selectedStart.
     */
    private int selectedEnd;
    private Animation slideUpAnimation;
    private int lastPosition = -1;
    /**
     * On bind, true gives every row the pause icon and false gives the play icon. It starts true
     * and changes only through setPlaying, which does not rebind.
     */
    private boolean playing = true;

    public AudioListAdapter(Context context, ArrayList<AudioClip> audioItems, AudioActionListener listener) {
        this.context = context;
        this.audioItems = audioItems;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        // Loaded once and shared; it is started on the expanded row each time that row is bound.
        slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.side_up);
    }

    // formats a number of seconds as mm:ss
    private String formatTime(int totalSeconds) {

        // Example: 125 seconds gives 2 minutes and 5 seconds, so "02:05". Minutes are not capped
        // at 59, so 6000 seconds gives "100:00".
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;

        return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }


    @Override
    public int getItemCount() {
        return audioItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createAudioViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createAudioViewHolder, so this cast holds.
        bindItem((AudioViewHolder) holder, position);
    }

    /**
     * Resets every view and every click listener of the row, so a recycled holder keeps nothing
     * from its previous index. The listeners capture index and item as they are at bind time.
     */
    public void bindItem(final AudioViewHolder holder, final int index) {
        final AudioClip item = audioItems.get(index);

        // A clip without a title hides its add button, so onItemSelected cannot be reached from
        // that row.
        if (item.getTitle() == null) {
            holder.addButtonContainer.setVisibility(View.GONE);
        } else {
            holder.addButtonContainer.setVisibility(View.VISIBLE);
        }

        if (playingPosition == index) {
            holder.playMusicLayout.setVisibility(View.VISIBLE);
            // setPlayingPosition calls notifyDataSetChanged, so the animation replays whenever the
            // list rebinds while this row is playing, not only when the row first opens.
            holder.playMusicLayout.startAnimation(slideUpAnimation);
        } else {
            holder.playMusicLayout.setVisibility(View.GONE);
        }

        //update state of icons
        if (playing) {
            holder.playPauseIcon.setBackgroundResource(R.drawable.ic_editmusic_pause);
        } else {
            holder.playPauseIcon.setBackgroundResource(R.drawable.ic_editmusic_play);
        }

        // Titles longer than 50 characters are cut to their first 50. A null title fails the
        // isEmpty check and takes the else branch, setting null text.
        if (!TextUtils.isEmpty(item.getTitle()) && item.getTitle().length() > 50) {
            holder.titleText.setText(item.getTitle().substring(0, 50));

        } else {
            holder.titleText.setText(item.getTitle());
        }

        // One tick per millisecond of duration: a 200000 ms clip gives 200000 ticks.
        holder.rangeBar.setTickCount((int) item.getDuration());
        // The bar starts over at the whole clip, so the texts do too; the duration is in milliseconds.
        holder.startTimeText.setText(formatTime(0));
        holder.endTimeText.setText(formatTime((int) (item.getDuration() / 1000)));

        //start playing this audio entry over its whole length
        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title of the row already playing does nothing; any other row
                // requests playback from 0 to its full getDuration().
                if (playingPosition != index) {
                    selectedStart = 0;
                    selectedEnd = (int) item.getDuration();
                    listener.onPlayRequested(index, selectedStart, selectedEnd, holder.playPauseIcon);
                }
            }
        });

        //play pause button clicked
        holder.playPauseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener decides whether to play or pause; the adapter's playing flag
                // changes only through setPlaying.
                listener.onPlayPauseClicked(index, holder.playPauseIcon);
            }
        });

        //toggle loop
        holder.loopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared flag is flipped first so the listener receives the new state.
                if (loopEnabled) {
                    loopEnabled = false;
                } else {
                    loopEnabled = true;
                }
                listener.onLoopChanged(loopEnabled, holder.loopIcon);
            }
        });

        //select audio button clicked
        holder.addButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemSelected(item);
            }
        });

        //selection has changed
        holder.rangeBar.setOnRangeBarChangeListener(new RangeSeekBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeValuesChanged(RangeSeekBar bar, int start, int end) {
                //only interrupt the playing music if this item is the one playing
                if (playingPosition == index) {

                    // The listener is called before the stored range is updated, with the new
                    // start and end passed directly.
                    listener.onRangeChanged(holder.rangeBar, holder.playPauseIcon, start, end);

                    selectedEnd = end;
                    selectedStart = start;
                }
                // The time texts follow the bar on every row, playing or not. Start and end arrive
                // in milliseconds, so 65500 and 130000 show as 01:05 and 02:10.
                holder.startTimeText.setText(formatTime(start / 1000));
                holder.endTimeText.setText(formatTime(end / 1000));

            }

        });
    }


    public void setPlaying(boolean playing) {
        // Only stores the flag; rows show the new icon on their next bind, for example after
        // setPlayingPosition.
        this.playing = playing;
    }

    public AudioViewHolder createAudioViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the layout's root parameters apply.
        return new AudioViewHolder(inflater.inflate(R.layout.layout_audio_item, viewGroup, false));
    }

    public void setPlayingPosition(int index) {
        // notifyDataSetChanged rebinds every row, so the old row collapses and the new one expands
        // in one pass.
        this.playingPosition = index;
        notifyDataSetChanged();
    }

    /**
     * Collapses the playing row: no row shows the player until the next play request.
     */
    public void resetPlayingState() {
        setPlayingPosition(-1);
    }

    /**
     * Holds the row's views, looked up once by id so binding does not search the view tree again.
     */
    class AudioViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        RangeSeekBar rangeBar;
        TextView startTimeText;
        TextView endTimeText;
        ImageView playPauseIcon;
        ImageView loopIcon;
        RelativeLayout loopLayout;
        LinearLayout playPauseLayout;
        LinearLayout addButtonContainer;
        LinearLayout playMusicLayout;


        public AudioViewHolder(View itemView) {
            super(itemView);

            playMusicLayout = itemView.findViewById(R.id.lin_play_music);
            loopLayout = itemView.findViewById(R.id.rel_loop);
            playPauseLayout = itemView.findViewById(R.id.lin_play_pause_music);
            titleText = itemView.findViewById(R.id.txt_song_name);
            startTimeText = itemView.findViewById(R.id.txt_music_start_time);
            endTimeText = itemView.findViewById(R.id.txt_music_end_time);
            addButtonContainer = itemView.findViewById(R.id.lin_container_add);
            playPauseIcon = itemView.findViewById(R.id.img_play_pause_music);
            loopIcon = itemView.findViewById(R.id.img_loop);
            rangeBar = itemView.findViewById(R.id.sb_select_audio);

        }
    }

    /**
     * Callbacks through which rows pass user actions to the owner. The icon views are passed along
     * so the owner can update them; the adapter changes none itself.
     */
    interface AudioActionListener {
        void onPlayRequested(int position, int start, int end, ImageView playPauseIcon);

        void onPlayPauseClicked(int position, View view);

        void onItemSelected(AudioClip item);

        void onRangeChanged(RangeSeekBar rangeSeekBar, ImageView iconPlayPause, int startValue, int endValue);

        void onLoopChanged(boolean loopOn, View icon);
    }
}
