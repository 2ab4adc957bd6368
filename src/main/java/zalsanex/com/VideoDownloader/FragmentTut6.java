/*
 * Tutorial page 6, showing entry 5 of the tutorial string arrays.
 */
package zalsanex.com.VideoDownloader;

/**
 * Tutorial page 6.
 */
public class FragmentTut6 extends TutorialPage {
    public FragmentTut6() {
        super(5);
    }
}
