/*
 * Supplies the pager's pages and titles. getCount and getPageTitle follow the lists filled by
 * addFragment, while getItem builds new landing, GetVideo and DownloadVideo fragments for
 * positions 0 to 2 and uses added fragments only from position 3. sharedVariables stores the link
 * and flags that each new GetVideo receives, so it has to run before that page is built or before
 * notifyDataSetChanged rebuilds it.
 */
package zalsanex.com.VideoDownloader;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();
    public List<String> fragmentTitle = new ArrayList<>();
    String sharedText;
    Boolean yutube,tiki,tumbi,vimeo,enablePopUp;

    int position;
    private boolean proof;
    Bundle oBundle;
    private FragmentManager fragmentManager;
    public void sharedVariables(String sharedText, Boolean yutube, Boolean tiki, Boolean tumbi, Boolean vimeo, Boolean enablePopUp){
        this.sharedText = sharedText;
        this.yutube = yutube;
        this.tiki = tiki;
        this.tumbi = tumbi;
        this.vimeo = vimeo;
        this.enablePopUp = enablePopUp;
    }
    private Fragment_landing_page tab0;
    private GetVideo tab1;
    private DownloadVideo tab2;
    public ViewPagerAdapter(@NonNull FragmentManager fragmentManager, int behavior) {
        super(fragmentManager, behavior);
        this.oFragmentManager = fragmentManager;
    }
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        fragmentTitle.add(title);
    }
    /**
     * Returning POSITION_NONE for GetVideo and DownloadVideo makes notifyDataSetChanged destroy and
     * rebuild those pages, so a new link reaches GetVideo. The landing page is kept.
     */
    public int getItemPosition(Object object) {
        if (object instanceof GetVideo || object instanceof DownloadVideo) {
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    /**
     * With state saving turned off here and in saveState, pages that the pager removes and
     * rebuilds start from their arguments rather than from a saved state.
     */
    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {}

    @Override
    public Parcelable saveState() {
        return null;
    }
    FragmentManager oFragmentManager;
    // Gets called to get a new Fragment
    public Fragment createFragment(int position) {
        // only position 0 yields a fragment
        switch (position) {
            case 0:
                return GetVideo.newInstance(sharedText,yutube,tiki,tumbi,vimeo,enablePopUp);
        }
        return null;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // positions 0-2 get fresh fragments, any other position the added one
        switch (position) {
            case 0:
                tab0 = new Fragment_landing_page();
                return tab0;
            case 1:
                tab1 = new GetVideo();
                // newInstance is static, as the class-qualified call in createFragment shows. This
                // line therefore returns a separate fragment built from the shared values, and
                // tab1 is not the page shown.
                return tab1.newInstance(sharedText,yutube,tiki,tumbi,vimeo,enablePopUp);
            case 2:
                tab2 = new DownloadVideo();
                return tab2;
            default:
                // The index in fragments equals the pager position, so fragments must be added in
                // page order.
                return fragments.get(position);
        }
    }


    @Override
    public int getCount() {
        // number of added fragments
        return fragments.size();
    }


    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentTitle.get(position);
    }
}
