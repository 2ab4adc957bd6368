/*
 * Shows one row per UltiYtDownItem in a RecyclerView, with its size, resolution, button text and
 * fps, and reports taps on a row, its download view or its cut view to one OnItemClickListener as
 * adapter positions. onCreateViewHolder hands the listener to each holder as it is built, so
 * setOnItemClickListner must be called before the list is first laid out. For each new holder, the
 * static MainActivity.playlist_yt flag decides whether the cut controls appear.
 * ChangeItemWithStatus lets download code mark rows by download id and asks the view to redraw
 * them.
 */
package zalsanex.com.VideoDownloader;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class UltiYtDownAdapter extends RecyclerView.Adapter<UltiYtDownAdapter.UltiYtDownViewHolder> {
    /**
     * Held by reference, not copied, so the caller sees status changes made here. Changes the
     * caller makes to the list must be followed by a notify call.
     */
    private ArrayList<UltiYtDownItem> multiYtDown;
    private OnItemClickListener mListener;
    public interface OnItemClickListener {
        void onItemClick(int position);
        void onDownloadClick(int position);
        void onDownloadCuttingClick(int position);
    }
    /**
     * Holders that already exist keep the listener they were built with, which is null if this
     * runs after layout, so taps on them are ignored.
     */
    public void setOnItemClickListner(OnItemClickListener listener){
        mListener =listener;
    }
    public static class UltiYtDownViewHolder extends RecyclerView.ViewHolder{
        public TextView mFileSize;
        public TextView mFps;
        public View download_view;
        public ImageView schere;
        public View cut_view;
        public Boolean but;
        public TextView undercut;
        public TextView mFileResolution;
        public TextView mbtnDownloaded;
        public ProgressBar mFileProgress;
        public TextView mFileProgressStatus;
        public TextView mFileProgressSize;

        public UltiYtDownViewHolder(View itemView, final OnItemClickListener listener){
            super(itemView);
            mFileSize = itemView.findViewById(R.id.size);
            mFileResolution = itemView.findViewById(R.id.file_resolution);
            mbtnDownloaded = itemView.findViewById(R.id.btn_downloaded);
            schere= itemView.findViewById(R.id.imageIconn);
            download_view= itemView.findViewById(R.id.viet);
            cut_view = itemView.findViewById(R.id.viett);
            undercut=itemView.findViewById(R.id.undercut);
            // Read once when the holder is built, so a recycled holder keeps this visibility even
            // if the flag changes later.
            if(MainActivity.playlist_yt){cut_view.setVisibility(View.GONE);schere.setVisibility(View.GONE);undercut.setVisibility(View.GONE);}
            else{cut_view.setVisibility(View.VISIBLE);schere.setVisibility(View.VISIBLE);undercut.setVisibility(View.VISIBLE);}
            mFps = itemView.findViewById(R.id.fps);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener !=null){
                        // NO_POSITION is returned while the row is being removed or before a
                        // pending layout finishes, and the check keeps the listener from receiving
                        // -1.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });
            download_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener !=null){
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onDownloadClick(position);
                        }
                    }
                }
            });
            cut_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener !=null){
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onDownloadCuttingClick(position);
                        }
                    }
                }
            });
        }
    }
    public UltiYtDownAdapter(ArrayList<UltiYtDownItem> ultiYtDownList){
        multiYtDown =ultiYtDownList;
    }

    @Override
    public UltiYtDownViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.utytdown_item,parent,false);
        return new UltiYtDownViewHolder(v,mListener);
    }

    @Override
    public void onBindViewHolder(UltiYtDownViewHolder holder, int position) {
        UltiYtDownItem currentItem = multiYtDown.get(position);
        holder.mFileSize.setText(currentItem.getSize());
        holder.mFileResolution.setText(currentItem.getResolution());
        holder.mbtnDownloaded.setText(currentItem.getTextOfButton());
        holder.mFps.setText(currentItem.getFps());
    }
    /**
     * Walks the whole list with a parallel index and sets the status of every item whose download
     * id matches, not just the first. For example, ids [5, 7, 5] with downloadId 5 update
     * positions 0 and 2 and return true. No match returns false and notifies nothing.
     */
    public boolean ChangeItemWithStatus(String status, long downloadId){
        int position = 0;
        boolean hasSucceded = false;
        for (UltiYtDownItem item: multiYtDown ) {
            if (downloadId == item.getDownloadId()){
                //change this item
                multiYtDown.get(position).setStatus(status);
                notifyItemChanged(position);
                hasSucceded = true;
            }
            // Incremented for every item, matched or not, so it stays equal to the index of the
            // current item.
            ++position;
        }
        return hasSucceded;
    }
    @Override
    public int getItemCount() {
        return multiYtDown.size();
    }

}
