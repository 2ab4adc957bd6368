/*
 * Checks TutorialActivity: seven pages in a ViewPager, seven buttons that jump to a page and mark
 * the current one, and a close image on the last page. German and English flags are also covered;
 * their choice is stored in shared preferences and applied on the next opening. openTutorial goes
 * through MainActivity's logo menu and then builds the activity from the intent the menu
 * requested.
 */
package zalsanex.com.VideoDownloader;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TutorialTest extends AppTestBase {
    /**
     * The page buttons in page order, so index i belongs to page i.
     */
    private static final int[] BUTTONS = {R.id.firsttutfrag, R.id.secondtutfrag, R.id.thirdtutfrag,
            R.id.fourthtutfrag, R.id.fifthtutfrag, R.id.sixhtutfrag, R.id.sevenhtutfrag};

    /** Chooses "Tutorial" in the logo menu and starts the screen it asks for. */
    private static TutorialActivity openTutorial(MainActivity main) {
        main.findViewById(R.id.imageLogo).performClick();
        main.popupMenu.getMenu().performIdentifierAction(R.id.menuTutorial, 0);
        AppHost.idle();
        // Robolectric records the start instead of running it, so the test builds TutorialActivity
        // from that intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), started.getComponent().getClassName());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, started).setup().get();
        AppHost.idle();
        return tutorial;
    }

    private static void assertMarked(TutorialActivity tutorial, int current) {
        assertEquals(current, ((ViewPager) tutorial.findViewById(R.id.viewPagerTutorial)).getCurrentItem());
        for (int i = 0; i < 7; i++) {
            // The current page's button has roundbutton, and every other one has
            // roundbutton_active.
            int expected = i == current ? R.drawable.roundbutton : R.drawable.roundbutton_active;
            assertEquals("button " + (i + 1), expected,
                    shadowOf(tutorial.findViewById(BUTTONS[i]).getBackground()).getCreatedFromResId());
        }
        // The close image shows only on the seventh page, index 6.
        assertEquals(current == 6 ? View.VISIBLE : View.GONE, tutorial.findViewById(R.id.closetutimg).getVisibility());
    }

    private static void assertPages(TutorialActivity tutorial, int steps) {
        String[] texts = tutorial.getResources().getStringArray(steps);
        ViewPager pager = tutorial.findViewById(R.id.viewPagerTutorial);
        TutorialPagerAdapter adapter = (TutorialPagerAdapter) pager.getAdapter();
        assertEquals(7, adapter.getCount());
        for (int i = 0; i < 7; i++) {
            // requireView throws if a fragment has no view, so the adapter must hand back
            // fragments whose views exist, not just the visible one.
            TextView text = adapter.getItem(i).requireView().findViewById(R.id.tutorialText);
            assertEquals("page " + (i + 1), texts[i], text.getText().toString());
        }
    }

    private static void click(TutorialActivity tutorial, int id) {
        tutorial.findViewById(id).performClick();
        AppHost.idle();
    }

    @Test
    public void menuEntryOpensTheTutorialAndItsLastPageCloses() {
        MainActivity main = AppHost.launch(null);
        AppHost.acceptTerms();
        TutorialActivity tutorial = openTutorial(main);

        assertMarked(tutorial, 0);
        assertPages(tutorial, R.array.tutorial_en);

        // The buttons jump to any page, not only to neighbours: page 7, then page 3.
        click(tutorial, R.id.sevenhtutfrag);
        assertMarked(tutorial, 6);
        click(tutorial, R.id.thirdtutfrag);
        assertMarked(tutorial, 2);
        click(tutorial, R.id.sevenhtutfrag);

        // Close is clicked only after returning to page 7, where it is visible.
        click(tutorial, R.id.closetutimg);
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void flagsSwitchEveryPageAndTheChoiceIsKept() {
        MainActivity main = AppHost.launch(null);
        AppHost.acceptTerms();
        TutorialActivity tutorial = openTutorial(main);

        click(tutorial, R.id.german);
        assertPages(tutorial, R.array.tutorial_de);
        // With false as the default, true can only come from a stored choice.
        assertTrue(tutorial.getSharedPreferences(TutorialActivity.SHARED_Lanuage, Context.MODE_PRIVATE)
                .getBoolean(TutorialActivity.LANGUAGE, false));

        // Opening again from the same main activity reads the stored language, so the pages start
        // in German.
        TutorialActivity again = openTutorial(main);
        assertPages(again, R.array.tutorial_de);
        click(again, R.id.english);
        assertPages(again, R.array.tutorial_en);
        // The default of true makes this pass only if the English flag stored false.
        assertFalse(again.getSharedPreferences(TutorialActivity.SHARED_Lanuage, Context.MODE_PRIVATE)
                .getBoolean(TutorialActivity.LANGUAGE, true));
    }
}
