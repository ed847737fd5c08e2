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
    FileListAdapter(List<Video>   cl,VideoChooser vc) {
        this.fileList=cl;
        this.vc=vc;
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }
    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
         View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.file_view, viewGroup, false);
         VideoViewHolder pvh = new VideoViewHolder(v,vc);
         return pvh;
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cv;
        TextView personName;
        TextView personAge;
        ImageView personPhoto;
        ImageView menuButton;
        VideoChooser vc;
        View v;
        VideoViewHolder(View itemView,VideoChooser vc) {
            super(itemView);
            this.vc=vc;
            v=itemView;
            cv = (CardView)itemView.findViewById(R.id.cv);
            personName = (TextView)itemView.findViewById(R.id.name);
            personAge = (TextView)itemView.findViewById(R.id.size);
            personPhoto = (ImageView)itemView.findViewById(R.id.icon);
            menuButton = (ImageView)itemView.findViewById(R.id.Menu);
            menuButton.setOnClickListener(this);
        };

        @Override
        public void onClick(View view) {
            Log.i("onClick", "More clicked");
            PopupMenu popup = new PopupMenu( vc,menuButton );
            popup.getMenuInflater().inflate(R.menu.menu_popup, popup.getMenu());
            popup.setOnMenuItemClickListener(
                    new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            vc.longClicked(v,item.getItemId());
                            return true;
                        }
                    }
            );
            popup.show();
        }
    }
    class MyOnClickListener implements    View.OnLongClickListener {
        MyOnClickListener() {
        }
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    @Override
    public void onBindViewHolder(VideoViewHolder personViewHolder, int i) {
        personViewHolder.personName.setText(new File(fileList.get(i).getPath()).getName());
        personViewHolder.personAge.setText(fileList.get(i).getDurationString());
        Bitmap bmp=getThumpnail(fileList.get(i).getPath());
        if (bmp != null) {
            personViewHolder.personPhoto.setBackgroundResource(0);
            personViewHolder.personPhoto.setImageBitmap(bmp);
        } else {
            personViewHolder.personPhoto.setImageDrawable(null);
            personViewHolder.personPhoto.setBackgroundResource(Util.getIcon(fileList.get(i).getPath()));
        }
    }
    private Bitmap getThumpnail(String path) {

        return Util.thumbs.get(path);
    }
}
