/*
 * Binds ListDownloads entries to rows of name and size and turns button taps into
 * ItemClickDownload calls. Click listeners are set once per holder in onCreateViewHolder and read
 * the name shown in the row at tap time, so a recycled holder reports the file it currently shows.
 * Because the adapter keeps the caller's list, the caller has to notify it after changing that
 * list for the rows to follow.
 */
package zalsanex.com.VideoDownloader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A row a downloaded file, with open, share and delete controls that hand the row's file name to the
 * screen. It shows the caller's list directly.
 */
public class ListDownloadsAdapter extends RecyclerView.Adapter<ListDownloadsAdapter.ListDownloadsViewHolder> {
    private Context mContext;
    private ArrayList<ListDownloads> mDownloads;
    private ItemClickDownload mListener;

    public ListDownloadsAdapter(Context context, ArrayList<ListDownloads> downloads, ItemClickDownload listener) {
        mContext = context;
        mDownloads = downloads;
        mListener = listener;
    }

    public static class ListDownloadsViewHolder extends RecyclerView.ViewHolder {
        public TextView mName;
        public TextView mSize;
        public Button mOpen;
        public Button mShare;
        public Button mDelete;

        public ListDownloadsViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.downloadName);
            mSize = itemView.findViewById(R.id.downloadSize);
            mOpen = itemView.findViewById(R.id.openDownload);
            mShare = itemView.findViewById(R.id.shareDownload);
            mDelete = itemView.findViewById(R.id.deleteDownload);
        }
    }

    @Override
    public ListDownloadsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.list_downloads_item, parent, false);
        ListDownloadsViewHolder holder = new ListDownloadsViewHolder(v);
        // The name is read from the TextView when tapped rather than captured here, which keeps a
        // recycled holder pointing at its current file.
        holder.mOpen.setOnClickListener(view -> mListener.openFile(holder.mName.getText().toString()));
        holder.mShare.setOnClickListener(view -> mListener.onShareClick(holder.mName.getText().toString()));
        holder.mDelete.setOnClickListener(view -> {
            // The position is looked up at tap time; NO_POSITION means the row is being removed or
            // not yet laid out, and the tap is then ignored.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // The adapter position fills both integer arguments of deleteVideoClick.
                mListener.deleteVideoClick(holder.mName.getText().toString(), position, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ListDownloadsViewHolder holder, int position) {
        ListDownloads current = mDownloads.get(position);
        holder.mName.setText(current.getName());
        holder.mSize.setText(current.getSize());
    }

    @Override
    public int getItemCount() {
        return mDownloads.size();
    }
}
