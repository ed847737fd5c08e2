/*
 * Binds a list of Video entries to RecyclerView cards that show file name, duration and either a
 * cached thumbnail or a type icon. Each card's overflow button opens a popup menu, and the chosen
 * item id is forwarded, together with the card's view, to the VideoChooser given at construction.
 * Thumbnails come from the shared Util.thumbs cache, which ThumbLoader's thread fills, so a row
 * bound again later can show a picture it lacked before.
 */
package com.alpha.playnow;

import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.VideoViewHolder> {
    private List<Video> fileList = new ArrayList<Video>();
    VideoChooser vc;
    private LayoutInflater mInflater;
    /**
     * Keeps the caller's list itself rather than a copy, so the initial empty ArrayList is
     * replaced and the caller's later changes are what gets displayed.
     */
    FileListAdapter(List<Video>   cl,VideoChooser vc) {
        this.fileList=cl;
        this.vc=vc;
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }
    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
         View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.file_view, viewGroup, false);
         return new VideoViewHolder(v,vc);
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cv;
        TextView fileName;
        TextView duration;
        ImageView icon;
        ImageView menuButton;
        VideoChooser vc;
        View v;
        VideoViewHolder(View itemView,VideoChooser vc) {
            super(itemView);
            this.vc=vc;
            v=itemView;
            cv = itemView.findViewById(R.id.cv);
            fileName = itemView.findViewById(R.id.name);
            duration = itemView.findViewById(R.id.size);
            icon = itemView.findViewById(R.id.icon);
            menuButton = itemView.findViewById(R.id.Menu);
            menuButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Log.i("onClick", "More clicked");
            // The VideoChooser is passed as the popup's Context, with the button as its anchor.
            PopupMenu popup = new PopupMenu( vc,menuButton );
            popup.getMenuInflater().inflate(R.menu.menu_popup, popup.getMenu());
            popup.setOnMenuItemClickListener(
                    new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            // Passes the whole card view rather than an adapter position, along
                            // with the chosen menu id.
                            vc.menuItemClicked(v,item.getItemId());
                            return true;
                        }
                    }
            );
            popup.show();
        }
    }
    class MyOnLongClickListener implements    View.OnLongClickListener {
        MyOnLongClickListener() {
        }
        @Override
        public boolean onLongClick(View v) {
            // Returning false reports the long press as not consumed.
            return false;
        }
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        holder.fileName.setText(new File(fileList.get(position).getPath()).getName());
        holder.duration.setText(fileList.get(position).getDurationString());
        Bitmap bmp=getThumbnail(fileList.get(position).getPath());
        // Holders are recycled, so each branch clears what the other sets: a found bitmap removes
        // the icon background, and a missing one clears any bitmap left from a previous row before
        // showing the type icon for the path.
        if (bmp != null) {
            holder.icon.setBackgroundResource(0);
            holder.icon.setImageBitmap(bmp);
        } else {
            holder.icon.setImageDrawable(null);
            holder.icon.setBackgroundResource(Util.getIcon(fileList.get(position).getPath()));
        }
    }
    private Bitmap getThumbnail(String path) {

        return Util.thumbs.get(path);
    }
}
