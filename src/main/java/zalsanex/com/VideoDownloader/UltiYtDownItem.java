/*
 * Holds the strings shown in one download-option row, plus a status and two numeric ids used to
 * find the row again.
 */
package zalsanex.com.VideoDownloader;

public class UltiYtDownItem {
    private String mFileSize;
    private String mFps;
    private String mFileResolution;
    private String mProgess;
    private String mProgressSize;
    private String mProgressStatus;
    private String textOfButton;
    private long id;
    /**
     * Stays 0 until setDownloadId is called, so a download id of 0 matches every item that was
     * never given one.
     */
    private long downloadId;

    public UltiYtDownItem(String SizeFps, String FileResolution, String firstItemProgress, String FirstItemFileProgressSize, String FileSizeStatus, String buttonText){
        // SizeFps must contain a '/'. "12 MB/30" gives size "12 MB" and fps "30", and text after a
        // second '/' is dropped. A value with no '/' makes split[1] throw
        // ArrayIndexOutOfBoundsException.
        String[] split = SizeFps.split("/");
        mFileResolution =FileResolution;
        mFileSize = split[0];
        mFps=split[1];
        mProgess = firstItemProgress;
        mProgressSize = FirstItemFileProgressSize;
        mProgressStatus = FileSizeStatus;
        textOfButton = buttonText;
    }
    public long get_id() {return id;}
    /**
     * Returns the value just stored, as setSizee and setStatus do.
     */
    public long set_id(long id) {
        this.id = id;
        return id;
    }
    public long getDownloadId() {return downloadId;}
    public void setDownloadId(long downloadId) {this.downloadId = downloadId;
    }
    public String getSize(){ return mFileSize;}
    public String getFps(){ return mFps;}
    public String getResolution(){ return mFileResolution;}
    public String getTextOfButton(){ return textOfButton;}
    public String getProgress(){return mProgess;}
    public void  setProgress(String newProgress) {
        mProgess = newProgress;
    }
    public String getSizee(){return mProgressSize;}
    public String setSizee(String setSize) {
        mProgressSize = setSize;
        return mProgressSize;
    }
    public String getStatus(){return mProgressStatus;}
    public String setStatus(String status) {
        mProgressStatus = status;
        return mProgressStatus;
    }
}
