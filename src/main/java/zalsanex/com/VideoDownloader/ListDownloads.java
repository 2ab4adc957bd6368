package zalsanex.com.VideoDownloader;

/**
 * One downloaded file: its name and its size as readable text.
 */
public class ListDownloads {
    private String mName;
    private String mSize;

    public ListDownloads(String name, String size) {
        mName = name;
        mSize = size;
    }
    public String getName() { return mName; }
    public String getSize() { return mSize; }
}
