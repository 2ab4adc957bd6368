/*
 * Tutorial page 5, showing entry 4 of the tutorial string arrays.
 */
package zalsanex.com.VideoDownloader;

/**
 * Tutorial page 5.
 */
public class FragmentTut5 extends TutorialPage {
    public FragmentTut5() {
        super(4);
    }
}
