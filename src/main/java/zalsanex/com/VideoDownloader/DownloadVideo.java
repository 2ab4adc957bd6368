/*
 * Turns each received URL into a DownloadManager request and a row in its list, then updates that
 * row's status when the system broadcasts that a download finished. displayReceivedData enqueues
 * the request and stores the returned download id on the new item. The receiver registered in
 * onCreate looks that id up again and hands Done or Failed to the adapter by id. The list, the
 * adapter and the receiver are fields shared by these steps, and the receiver stays registered
 * from onCreate until onDestroy.
 */
package zalsanex.com.VideoDownloader;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The "Downloads" tab: hands each file it receives to DownloadManager, into the app's
 * ultimate-yt-downloader folder, and lists the downloads with their state.
 */
public class DownloadVideo extends Fragment {
    /**
     * Rows in the order they were enqueued; the binding override below reads each row's status
     * from here by position.
     */
    private ArrayList<UltiYtDownItem> downloads = new ArrayList<>();
    /**
     * Reuses the format-row adapter for download rows by overriding only its binding step.
     */
    private UltiYtDownAdapter mAdapter = new UltiYtDownAdapter(downloads) {
        @Override
        public void onBindViewHolder(UltiYtDownViewHolder holder, int position) {
            // Runs before the overrides so the lines below have the last word on the fps text and
            // the cut views.
            super.onBindViewHolder(holder, position);
            // a download row shows its state where a format row shows its fps, and has nothing to cut
            holder.mFps.setText(downloads.get(position).getStatus());
            holder.cut_view.setVisibility(View.GONE);
            holder.schere.setVisibility(View.GONE);
            holder.undercut.setVisibility(View.GONE);
        }
    };

    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Falls back to -1 if the broadcast carries no id extra.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Cursor cursor = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE))
                    .query(new DownloadManager.Query().setFilterById(id));
            // Done only when the query found a row and its status is successful; an empty cursor
            // short-circuits before any column is read, so a download the manager no longer knows
            // counts as Failed, as does any other status.
            boolean done = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
            // Closed before the adapter call because the result is already held in done.
            cursor.close();
            // The id lets the adapter find the row that displayReceivedData tagged with
            // setDownloadId, whatever its position.
            mAdapter.ChangeItemWithStatus(done ? "Done" : "Failed", id);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime rather than only while its view exists, so
        // completions that arrive while another tab shows still update the list.
        requireContext().registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws.
        requireContext().unregisterReceiver(onDownloadComplete);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_download_video, container, false);
        RecyclerView list = v.findViewById(R.id.downloadList);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The field adapter is used, so rows added before the view exists appear once it is
        // created.
        list.setAdapter(mAdapter);
        return v;
    }

    /**
     * message is the file's URL and extension the file's, such as ".mp4"; from the conversion page
     * (extension "from_new_cloud") message is the URL followed by space-separated parts, and the
     * extension comes from the URL.
     */
    public void displayReceivedData(String message, String extension, Integer pos, String title) {
        String url = message;
        if ("from_new_cloud".equals(extension)) {
            url = message.split(" ")[0];
            extension = "." + MimeTypeMap.getFileExtensionFromUrl(url);
        }
        // For example "abc123" plus ".mp4" gives "abc123.mp4", used both as the notification title
        // and as the file name in the app folder.
        String name = title + extension;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(name)
                .setDescription("Downloading")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(requireContext(), "/ultimate-yt-downloader", name);
        // enqueue returns the id that the completion broadcast later carries back to
        // onDownloadComplete.
        long id = ((DownloadManager) requireContext().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);

        // New rows show Downloading as their status until the receiver replaces it.
        UltiYtDownItem item = new UltiYtDownItem(name + "/Downloading", url, "0", "", "Downloading", extension);
        item.setDownloadId(id);
        downloads.add(item);
        // Only the newly appended last row is announced, so existing rows are not rebound.
        mAdapter.notifyItemInserted(downloads.size() - 1);
    }
}
