/*
 * Tutorial page 3, showing entry 2 of the tutorial string arrays.
 */
package zalsanex.com.VideoDownloader;

/**
 * Tutorial page 3.
 */
public class FragmentTut3 extends TutorialPage {
    public FragmentTut3() {
        super(2);
    }
}
