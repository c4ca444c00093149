/*
 * Drives a RecyclerView list of audio files in which one row at a time owns a MediaPlayer. Tapping
 * a row's play button creates, pauses or resumes that player, and a Handler message reposted every
 * 100 ms moves the row's seek bar. The player, the selected adapter position and the holder
 * showing it are shared state: resetHolder and updateHolder keep that holder's controls in line
 * with the player, and stopPlayback releases the player and clears the selection when a clip ends
 * or stopPlayer is called. Each row also opens a popup that shares the file through a FileProvider
 * URI, or deletes it and broadcasts a reload request.
 */
package com.brarifen.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import the.hexcoders.whatsdelete.R;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> implements Handler.Callback {
    /**
     * Read by index alongside files: onBindViewHolder takes items at the row position and paints
     * the row as selected when that entry is in selectedItems, so items must hold at least as many
     * entries as files.
     */
    public List<File> items;
    public List<File> selectedItems;
    /**
     * The single live player, or null when nothing is loaded, after stopPlayback released it, or
     * when MediaPlayer.create failed.
     */
    private MediaPlayer mediaPlayer;
    private List<File> files;
    private Context context;
    private Handler handler;
    /**
     * Holder that currently shows the selected row and receives the handler's seek-bar updates;
     * cleared when its view is recycled, and set again when that position is bound.
     */
    private AudioViewHolder selectedHolder;
    /**
     * Adapter position of the row that owns the player, or -1 when no row does; compared against
     * getAdapterPosition on taps and against the bind position.
     */
    private int selectedPosition;

    /**
     * Row views, plus tap and drag listeners that route into the adapter's shared playback state.
     */
    class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
        SeekBar sbSeekbar;

        ImageView ivPlayPause, ivDeleteShare, ivHiddenEye;

        TextView tvDate;

        FrameLayout llListItem;

        AudioViewHolder(View view) {
            super(view);
            ivPlayPause = view.findViewById(R.id.iv_play_pause);
            ivPlayPause.setOnClickListener(this);
            sbSeekbar = view.findViewById(R.id.sb_seekbar);
            ivHiddenEye = view.findViewById(R.id.iv_hidden_eye);
            CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.iv_circle);
            tvDate = view.findViewById(R.id.tv_date);
            ivDeleteShare = view.findViewById(R.id.iv_delete_share);
            llListItem = view.findViewById(R.id.ll_listitem);
            sbSeekbar.setOnSeekBarChangeListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap on the row that already owns the player toggles pause and start on the same
            // instance instead of creating a new one.
            if (getAdapterPosition() == selectedPosition) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer.start();
                    }
                }
            } else {
                // A different row was tapped. The old holder's controls are reset and the old
                // player is released before playAudio overwrites the field, so the previous
                // instance is freed rather than dropped.
                selectedPosition = getAdapterPosition();
                if (mediaPlayer != null) {
                    if (selectedHolder != null) {
                        resetHolder(selectedHolder);
                    }
                    mediaPlayer.release();
                }
                selectedHolder = this;
                playAudio(files.get(selectedPosition).getAbsolutePath());
            }
            // MediaPlayer.create returns null for a file it cannot prepare; then no row owns a
            // player and the row stays idle.
            if (mediaPlayer != null) {
                updateHolder(selectedHolder);
            } else {
                selectedPosition = -1;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // updateHolder and handleMessage call setProgress, which also fires this callback with
            // fromUser false; the check keeps those updates from seeking the player back to its
            // own position.
            if (fromUser) {
                mediaPlayer.seekTo(progress);
            }
        }
    }

    /**
     * Starts with no selected row. Handler(this) is bound to the creating thread's looper and
     * delivers its messages to handleMessage on that thread.
     */
    public AudioAdapter(Context context, List<File> files, List<File> items, List<File> selectedItems) {
        this.context = context;
        this.files = files;
        selectedPosition = -1;
        this.items = items;
        this.selectedItems = selectedItems;
        handler = new Handler(this);
    }

    /**
     * Both actions pause any playing audio first and act on the file at the position captured when
     * the row was bound; menu ids other than delete and share are consumed and do nothing.
     */
    private void showPopupMenu(ImageView imageView, final int position) {
        PopupMenu popupMenu = new PopupMenu(context, imageView);
        popupMenu.getMenuInflater().inflate(R.menu.mymenu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                if (itemId != R.id.nav_delete) {
                    if (itemId != R.id.nav_share) {
                        return true;
                    }
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    File file = files.get(position);
                    // The URI authority is the package name with a fixed suffix appended, and the
                    // read-grant flag lets the receiving app open the file behind the URI.
                    Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".my.package.name.provider", file);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("audio/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // If starting the chooser throws, the exception is dropped and the click is
                    // still reported as handled.
                    try {
                        context.startActivity(Intent.createChooser(intent, "Share Voice Notes"));
                        return true;
                    } catch (Exception unused) {
                        return true;
                    }
                } else {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    File file = files.get(position);
                    // Success is judged by calling exists again after delete, so the toast reports
                    // the file's actual state on disk.
                    if (file.exists()) {
                        file.delete();
                    }
                    Toast.makeText(context, file.exists() ? "Audio file could not be deleted." : "Audio file deleted Successfully.", Toast.LENGTH_SHORT).show();
                    // files is not edited here; the broadcast is what prompts a reload of the
                    // list.
                    sendReloadBroadcast();
                    return true;
                }
            }
        });
        popupMenu.show();
    }

    /**
     * Builds a prepared player for the file URI and starts it; when the clip finishes,
     * stopPlayback resets the row and releases the player. If create fails, mediaPlayer stays
     * null, and onClick checks for that.
     */
    private void playAudio(String path) {
        mediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(path)));
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    stopPlayback();
                }
            });
            mediaPlayer.start();
        }
    }

    /**
     * Only the selected holder has a seek-bar update queued, so only it cancels pending messages;
     * every idle row gets a disabled bar at zero and the play icon.
     */
    private void resetHolder(AudioViewHolder audioViewHolder) {
        if (audioViewHolder == selectedHolder) {
            handler.removeMessages(1845);
        }
        audioViewHolder.sbSeekbar.setEnabled(false);
        audioViewHolder.sbSeekbar.setProgress(0);
        audioViewHolder.ivPlayPause.setImageResource(R.drawable.svg_play_icon_new);
    }

    /**
     * Requires a non-null mediaPlayer. The bar's range is the duration in milliseconds: a 40000 ms
     * clip at 10000 ms shows a quarter filled. While playing, one update is queued for 100 ms
     * later and the pause icon shows; otherwise queued updates are removed, so the bar stays at
     * the paused position.
     */
    private void updateHolder(AudioViewHolder audioViewHolder) {
        audioViewHolder.sbSeekbar.setMax(mediaPlayer.getDuration());
        audioViewHolder.sbSeekbar.setProgress(mediaPlayer.getCurrentPosition());
        audioViewHolder.sbSeekbar.setEnabled(true);
        if (mediaPlayer.isPlaying()) {
            handler.sendEmptyMessageDelayed(1845, 100);
            audioViewHolder.ivPlayPause.setImageResource(R.drawable.svg_pause_icon_new);
            return;
        }
        handler.removeMessages(1845);
        audioViewHolder.ivPlayPause.setImageResource(R.drawable.svg_play_icon_new);
    }

    // Creates the row view holder.
    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new AudioViewHolder(LayoutInflater.from(context).inflate(R.layout.rowforaudioactivity, viewGroup, false));
    }

    private void sendReloadBroadcast() {
        // Sends a fixed action string so listeners reload the data after a delete.
        context.sendBroadcast(new Intent("the.hexcoders.whatsdelete_reload_data"));
    }

    @Override
    public void onViewRecycled(AudioViewHolder audioViewHolder) {
        super.onViewRecycled(audioViewHolder);
        // A holder showing the playing row gives up its controls when recycled, while playback
        // itself continues; the next bind of that position makes a new holder the target.
        if (selectedPosition == audioViewHolder.getAdapterPosition()) {
            resetHolder(audioViewHolder);
            selectedHolder = null;
        }
    }

    // Number of rows.
    @Override
    public int getItemCount() {
        // The row count comes from files, not from items.
        return files.size();
    }

    // Binds a file to its row.
    @Override
    @SuppressLint("SimpleDateFormat")
    public void onBindViewHolder(final AudioViewHolder audioViewHolder, @SuppressLint("RecyclerView") int position) {
        // Holders are reused across positions, so every bind resets the controls. The exception is
        // the position that owns the player, whose holder becomes the target for seek-bar updates.
        if (position == selectedPosition) {
            selectedHolder = audioViewHolder;
            updateHolder(audioViewHolder);
        } else {
            resetHolder(audioViewHolder);
        }
        final File file = files.get(position);
        audioViewHolder.ivDeleteShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value at bind time, so the menu acts on whatever file held this
                // index when the row was bound.
                showPopupMenu(audioViewHolder.ivDeleteShare, position);
            }
        });
        // Files under the hidden audio folder get the eye marker.
        if (file.getPath().contains("/WhatsDelete/.WhatsDelete Audio")) {
            audioViewHolder.ivHiddenEye.setVisibility(View.VISIBLE);
        } else {
            audioViewHolder.ivHiddenEye.setVisibility(View.GONE);
        }
        try {
            // Shows lastModified as a month-abbreviated date with a 12-hour time and AM/PM marker;
            // if formatting throws, the text left by a previous bind remains.
            audioViewHolder.tvDate.setText(new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aaa").format(new Date(file.lastModified())));
        } catch (Exception unused) {
        }
        // Position-indexed lookup into items, tested against selectedItems, chooses between the
        // selected and normal background colours.
        audioViewHolder.llListItem.setBackgroundColor(ContextCompat.getColor(context, selectedItems.contains(items.get(position)) ? R.color.list_item_selected_state : R.color.list_item_normal_state));
    }

    /**
     * Public way to end playback, for example when the hosting screen goes away; it does nothing
     * if no player exists.
     */
    public void stopPlayer() {
        if (mediaPlayer != null) {
            stopPlayback();
        }
    }

    /**
     * Order matters here. The controls are reset while selectedHolder is still set, so queued
     * updates are removed. Then the player is released and set to null so later checks see no
     * player, and finally the selection goes back to -1. selectedHolder itself stays assigned.
     */
    private void stopPlayback() {
        if (selectedHolder != null) {
            resetHolder(selectedHolder);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        selectedPosition = -1;
    }

    // Keeps the seek bar in step with playback while it is running.
    @Override
    public boolean handleMessage(Message message) {
        // Messages with other codes are left to default handling by returning false.
        if (message.what != 1845) {
            return false;
        }
        // Reads the live position and requeues itself, forming a 100 ms loop. resetHolder on the
        // selected holder, or updateHolder's paused branch, breaks the loop by removing the queued
        // message.
        selectedHolder.sbSeekbar.setProgress(mediaPlayer.getCurrentPosition());
        handler.sendEmptyMessageDelayed(1845, 100);
        return true;
    }
}
