/*
 * Tutorial page 1, showing entry 0 of the tutorial string arrays.
 */
package zalsanex.com.VideoDownloader;

/**
 * Tutorial page 1.
 */
public class FragmentTut1 extends TutorialPage {
    public FragmentTut1() {
        super(0);
    }
}
