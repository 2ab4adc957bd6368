package zalsanex.com.VideoDownloader;

/**
 * What a row of the download list hands to its screen: open, share or delete the named file.
 */
public interface ItemClickDownload {
    void deleteVideoClick(String name, Integer resolution, Integer position);
    void openFile(String name);
    void onShareClick(String name);
}
