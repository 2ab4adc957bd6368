/*
 * Tutorial page 4, showing entry 3 of the tutorial string arrays.
 */
package zalsanex.com.VideoDownloader;

/**
 * Tutorial page 4.
 */
public class FragmentTut4 extends TutorialPage {
    public FragmentTut4() {
        super(3);
    }
}
