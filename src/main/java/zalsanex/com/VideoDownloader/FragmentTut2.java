/*
 * Tutorial page 2, showing entry 1 of the tutorial string arrays.
 */
package zalsanex.com.VideoDownloader;

/**
 * Tutorial page 2.
 */
public class FragmentTut2 extends TutorialPage {
    public FragmentTut2() {
        super(1);
    }
}
