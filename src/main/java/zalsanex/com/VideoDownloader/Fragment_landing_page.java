/*
 * Inflates the fragment_landing_page layout for the Home tab and holds no state or logic of its
 * own.
 */
package zalsanex.com.VideoDownloader;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The "Home" tab.
 */
public class Fragment_landing_page extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the tab container adds the returned view itself.
        return inflater.inflate(R.layout.fragment_landing_page, container, false);
    }
}
