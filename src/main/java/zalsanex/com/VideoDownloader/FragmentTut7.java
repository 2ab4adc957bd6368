/*
 * Tutorial page 7, showing entry 6 of the tutorial string arrays.
 */
package zalsanex.com.VideoDownloader;

/**
 * Tutorial page 7.
 */
public class FragmentTut7 extends TutorialPage {
    public FragmentTut7() {
        super(6);
    }
}
