/*
 * Callback for receiving a shared text and four platform flags.
 */
package zalsanex.com.VideoDownloader;

public interface Updateable {
    public void update(String sharedText, Boolean yutube, Boolean tiki, Boolean tumbi, Boolean vimeo);
}
