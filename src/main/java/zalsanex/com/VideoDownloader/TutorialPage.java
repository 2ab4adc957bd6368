/*
 * Base for the tutorial fragments: each subclass fixes a zero-based page index, and the view shows
 * that entry from the German or English tutorial string array. onCreateView reads the saved
 * language flag and calls changeSite. changeSite can be called again later to switch language, but
 * only once the view exists, since it writes to tutorialText.
 */
package zalsanex.com.VideoDownloader;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * One tutorial page: its step in German or English, starting in the language TutorialActivity saved.
 */
public abstract class TutorialPage extends Fragment {
    /**
     * A zero-based index into both tutorial arrays; each array needs at least page + 1 entries or
     * changeSite throws.
     */
    private final int page;
    private TextView tutorialText;

    protected TutorialPage(int page) {
        this.page = page;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tutorial, container, false);
        tutorialText = v.findViewById(R.id.tutorialText);
        // With no saved preference the default false selects English.
        changeSite(requireContext().getSharedPreferences(TutorialActivity.SHARED_Lanuage, Context.MODE_PRIVATE)
                .getBoolean(TutorialActivity.LANGUAGE, false));
        return v;
    }

    /**
     * Shows the page in German (true) or English (false).
     */
    public void changeSite(Boolean de) {
        String[] steps = getResources().getStringArray(de ? R.array.tutorial_de : R.array.tutorial_en);
        // For example, FragmentTut3 passes 2 and gets the third entry.
        tutorialText.setText(steps[page]);
    }
}
