/*
 * Lists the files of the folder named by the launching intent's path_to_videos extra, with their
 * sizes, in a RecyclerView, and handles the delete, open and share callbacks of ItemClickDownload.
 * onCreate builds this list first, then walks the ultimate-hd-video-downloader folder on external
 * storage to fill two index-aligned lists of full paths and bare names. deleteVideoClick uses
 * those lists to find and remove the scanned copy of a file and an emptied playlist folder.
 * Delete, open and share address the file by name under path_to_videos, which onCreate sets to the
 * app's own external files folder.
 */
package zalsanex.com.VideoDownloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class second_activity extends AppCompatActivity implements ItemClickDownload{
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ListDownloadsAdapter mAdapter;
    public ArrayList<ListDownloads> ultiytdownList;
    String path_to_videos="";
    /**
     * listFile and listFileSize are aligned by index, as are the full-path and name lists filled
     * by displayDirectoryContents.
     */
    ArrayList<String> listFile = new ArrayList<String>();
    ArrayList<String> listFileUltimateHDVideoDownloader = new ArrayList<String>();
    ArrayList<String> onlyFileUltimateHDVideoDownloader = new ArrayList<String>();
    ArrayList<String> listFileSize = new ArrayList<String>();
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the target folder changes here; the shown list is not rebuilt.
        path_to_videos =intent.getStringExtra("path_to_videos");

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_activity);
        Intent iin= getIntent();
        // Files are later opened, shared and deleted under this folder, while the list itself is
        // built from the folder in the intent extra.
        path_to_videos = getExternalFilesDir("ultimate-yt-downloader").toString();

        // The intent must carry path_to_videos, because a missing extra makes new File throw
        // NullPointerException.
        File file = new File(iin.getStringExtra("path_to_videos"));
        listFileUltimateHDVideoDownloader.clear();
        onlyFileUltimateHDVideoDownloader.clear();
        ListDir(file);
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ultimate-hd-video-downloader";
        File root = new File(rootPath);


        //displaying sub-directory
        displayDirectoryContents(root);
    }
    /**
     * filesSize needs at least as many entries as filesName, or get throws
     * IndexOutOfBoundsException. Each pair becomes one ListDownloads row.
     */
    public void createUltiYtDownList(ArrayList<String> filesName,ArrayList<String> filesSize){
        ultiytdownList =new ArrayList<>();
        for(int i=0; i< filesName.size(); i++){
            ultiytdownList.add(new ListDownloads(filesName.get(i), filesSize.get(i)));
        }
    }
    public void buildRecyclerView(){
        mRecyclerView =findViewById(R.id.data_list);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new ListDownloadsAdapter(this,ultiytdownList,this);
        mRecyclerView.setAdapter(mAdapter);
    }
    /**
     * A directory lists non-null, and File.delete fails on a non-empty directory, so only an empty
     * playlist folder is removed.
     */
    public void delteEmptyPlayListFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) { // null when folder is not a directory
            folder.delete();
        }
    }
    /**
     * Recurses depth first, recording files but not folders. An IOException from getCanonicalPath
     * is caught in the call that hit it, so the rest of that folder is skipped while the parent's
     * loop goes on.
     */
    public void displayDirectoryContents(File dir) {
        try {
            File[] files = dir.listFiles();
            if (files == null) { // missing or unreadable directory
                return;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    Log.d("directory:", file.getCanonicalPath());
                    displayDirectoryContents(file);
                } else {
                    Log.d("     file:", file.getCanonicalPath());
                    listFileUltimateHDVideoDownloader.add(file.getCanonicalPath());
                    onlyFileUltimateHDVideoDownloader.add(file.getName());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void ListDir(File f) {
        File[] files = f.listFiles();
        listFile.clear();

        // f must be a readable directory; otherwise listFiles returns null and this loop throws
        // NullPointerException.
        for (File file : files) {
            listFile.add(file.getName());
            listFileSize.add(bytesIntoHumanReadable(file.length()));
        }
        createUltiYtDownList(listFile,listFileSize);
        buildRecyclerView();
    }
    /**
     * Integer division truncates: 1536 gives "1 KB" and 5,500,000 gives "5 MB". Only a negative
     * length reaches the last branch.
     */
    private String bytesIntoHumanReadable(long bytes) {
        long kilobyte = 1024;
        long megabyte = kilobyte * 1024;
        long gigabyte = megabyte * 1024;
        long terabyte = gigabyte * 1024;

        if ((bytes >= 0) && (bytes < kilobyte)) {
            return bytes + " B";

        } else if ((bytes >= kilobyte) && (bytes < megabyte)) {
            return (bytes / kilobyte) + " KB";

        } else if ((bytes >= megabyte) && (bytes < gigabyte)) {
            return (bytes / megabyte) + " MB";

        } else if ((bytes >= gigabyte) && (bytes < terabyte)) {
            return (bytes / gigabyte) + " GB";

        } else if (bytes >= terabyte) {
            return (bytes / terabyte) + " TB";

        } else {
            return bytes + " Bytes";
        }
    }
    @Override
    public void deleteVideoClick(String ultiHDname,Integer resolution,Integer position) {
        Integer count;
        File file = new File(path_to_videos,"/" + ultiHDname);
        try{
            String uri=listFileUltimateHDVideoDownloader.get(onlyFileUltimateHDVideoDownloader.indexOf(ultiHDname));

            String[] parts = uri.split("/");
            // Takes the parent folder's name: "/x/ultimate-hd-video-downloader/mix/a.mp4" gives
            // "mix", which marks a playlist folder.
            String lastFolder=parts[parts.length-2];
            File fileRE = new File(uri);
            fileRE.delete();
            if(lastFolder.equals("ultimate-hd-video-downloader")){
            }
            else{
                // build path of the playlist folder holding the file
                String path="";
                count=0;
                // Joins all parts but the last, each followed by '/': ["", "x", "mix", "a.mp4"]
                // becomes "/x/mix/".
                for (String part : parts) {if(count<parts.length-1)  path+=part+"/";count+=1;}
                delteEmptyPlayListFolder(new File(path));
            }
        }catch(Exception e){}
        if (file.delete()) {
            // The int cast selects remove(int index). An Integer argument would call
            // remove(Object) and look for an equal element instead.
            ultiytdownList.remove((int)position);
            mAdapter.notifyItemRemoved(position);
            mAdapter.notifyItemRangeChanged(position,ultiytdownList.size());
            Toast.makeText(this,"Delete "+ultiHDname , Toast.LENGTH_SHORT).show();
        }else{Toast.makeText(this, "Can not be deleted", Toast.LENGTH_SHORT).show();}
    }
    @Override
    public void openFile(String ultiHDname) {

        try {
            String path = path_to_videos + "/" + ultiHDname;
            File file = new File(path);
            String type = null;
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            if (extension != null) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                type = mime.getMimeTypeFromExtension(extension);
            }

            if (type == null)
                type = "*/*"; // fallback type


            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //code for Android 7.0+
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri videoURI = FileProvider.getUriForFile(this,"zalsanex.com.VideoDownloader",file);
                intent.setDataAndType (videoURI, type);
            }else{
                intent.setDataAndType(Uri.fromFile(file), type);
            }
            // With no app for the type, startActivity throws ActivityNotFoundException, which the
            // catch turns into a toast.
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText( this,"Unable to Open File", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    @Override
    public void onShareClick(String ultiHDname){
        ultiHDname=(path_to_videos + "/" + ultiHDname).replaceAll("file:///","");
        File file = new File(ultiHDname);
        Log.d("File Path", "" + file.getAbsolutePath());
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getExtensionFromMimeType(extension);
        }
        // Drops every "fertig_" from the name shown in the share text.
        String titleVideo = file.getName().replaceAll("fertig_","");
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            String share_text = "Sharing " + titleVideo +" using FREE Ultimate HD Video Downloader APP from https://app-site.example";
            share.putExtra(Intent.EXTRA_TEXT, share_text);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //code for Android 7.0+
                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri videoURI = FileProvider.getUriForFile(this,"zalsanex.com.VideoDownloader",file);
                share.putExtra(Intent.EXTRA_STREAM, videoURI);
            }else{
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            share.setType("*/*");
            startActivity(share);

        } catch(Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "No Activity Availabe to Handle File", Toast.LENGTH_SHORT).show();
        }
    }
}
