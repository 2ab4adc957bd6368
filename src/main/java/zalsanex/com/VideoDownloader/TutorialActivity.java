/*
 * Shows a seven-page tutorial in a ViewPager, with a row of seven page buttons, a close image and
 * two flags that switch the tutorial text between German and English. onCreate first loads the
 * stored language flag. It then builds the seven page fragments and hands them to the pager
 * adapter in order, so fragment N sits at position N-1, and wires every listener. The current page
 * is mirrored in the buttons: its button gets the roundbutton drawable, every other button gets
 * roundbutton_active, and the close image appears only on the last page. Tapping a flag saves the
 * choice to shared preferences and pushes it into each attached page fragment through changeSite.
 */
package zalsanex.com.VideoDownloader;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

public class TutorialActivity extends AppCompatActivity {

    /**
     * Pager hosting the seven pages; its current item, 0 to 6, decides which button is highlighted
     * and whether the close image shows.
     */
    ViewPager viewPagerTutorial;
    TutorialPagerAdapter tutorialPagerAdapter;
    /**
     * Copy of the stored language flag taken in onCreate; true is what the German flag saves and
     * false what the English flag saves.
     */
    Boolean language;

    /**
     * Page fragments for positions 0 to 6; created in onCreate, then reassigned by the language
     * listeners to the instances the fragment manager actually holds.
     */
    FragmentTut1 fragmentTut1;
    FragmentTut2 fragmentTut2;
    FragmentTut3 fragmentTut3;
    FragmentTut4 fragmentTut4;
    FragmentTut5 fragmentTut5;
    FragmentTut6 fragmentTut6;
    FragmentTut7 fragmentTut7;

    FragmentManager fm;

    ImageView tutImage;
    /**
     * Flag images: the German one saves true, the English one saves false.
     */
    ImageView language_de;
    ImageView language_en;
    /**
     * Page indicator buttons; button N jumps to pager position N-1.
     */
    Button but1;
    Button but2;
    Button but3;
    Button but4;
    Button but5;
    Button but6;
    Button but7;

    /**
     * Pager position recorded whenever a language flag is tapped.
     */
    Integer getNumber;

    /**
     * Name of the private preferences file that holds the language flag.
     */
    public static final String SHARED_Lanuage = "sharedPrefs";
    /**
     * Key of the boolean language entry; when it is missing, langPolicy falls back to false, the
     * value the English flag saves.
     */
    public static final String LANGUAGE = "lang";
    /**
     * Raw stored flag filled by langPolicy; it stays null until langPolicy runs.
     */
    Boolean lang;

    /**
     * Defers entirely to the default back handling; the close image routes through here, so
     * changing this also changes what tapping that image does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // langPolicy must run before languageUpdate, because languageUpdate unboxes lang into a
        // primitive boolean and would throw a NullPointerException while lang is still null.
        langPolicy();
        language = languageUpdate();

        // Fresh fragments are made here; they only reach the screen once they are added to the
        // adapter further down.
        fragmentTut1 = new FragmentTut1();
        fragmentTut2 = new FragmentTut2();
        fragmentTut3 = new FragmentTut3();
        fragmentTut4 = new FragmentTut4();
        fragmentTut5 = new FragmentTut5();
        fragmentTut6 = new FragmentTut6();
        fragmentTut7 = new FragmentTut7();

        viewPagerTutorial = findViewById(R.id.viewPagerTutorial);
        but1 = findViewById(R.id.firsttutfrag);
        but2 = findViewById(R.id.secondtutfrag);
        but3 = findViewById(R.id.thirdtutfrag);
        but4 = findViewById(R.id.fourthtutfrag);
        but5 = findViewById(R.id.fifthtutfrag);
        but6 = findViewById(R.id.sixhtutfrag);
        but7 = findViewById(R.id.sevenhtutfrag);

        language_de = findViewById(R.id.german);
        language_en = findViewById(R.id.english);

        // Saves true, then walks pager positions 0 to 6 and fetches each fragment from the support
        // fragment manager by the same index, casting it to the matching page class. This relies
        // on getFragments() listing exactly the seven pages in adapter order. With fewer attached,
        // get(i) throws IndexOutOfBoundsException, and with a different order the cast throws
        // ClassCastException.
        language_de.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true is the value stored and passed on for German.
                Boolean de = true;
                saveLang(de);

                getNumber = viewPagerTutorial.getCurrentItem();
                // Pass the chosen language on to every tutorial page
                for (Integer i = 0; i < 7; i++) {
                    // The chain maps each index to its page class; for example, i = 2 casts the
                    // third listed fragment to FragmentTut3 and sends it the flag.
                    if (i.equals(0)) {
                        fragmentTut1 = (FragmentTut1) getSupportFragmentManager().getFragments().get(i);
                        fragmentTut1.changeSite(de);
                    } else if (i.equals(1)) {
                        fragmentTut2 = (FragmentTut2) getSupportFragmentManager().getFragments().get(i);
                        fragmentTut2.changeSite(de);
                    } else if (i.equals(2)) {
                        fragmentTut3 = (FragmentTut3) getSupportFragmentManager().getFragments().get(i);
                        fragmentTut3.changeSite(de);
                    } else if (i.equals(3)) {
                        fragmentTut4 = (FragmentTut4) getSupportFragmentManager().getFragments().get(i);
                        fragmentTut4.changeSite(de);
                    } else if (i.equals(4)) {
                        fragmentTut5 = (FragmentTut5) getSupportFragmentManager().getFragments().get(i);
                        fragmentTut5.changeSite(de);
                    } else if (i.equals(5)) {
                        fragmentTut6 = (FragmentTut6) getSupportFragmentManager().getFragments().get(i);
                        fragmentTut6.changeSite(de);
                    } else if (i.equals(6)) {
                        fragmentTut7 = (FragmentTut7) getSupportFragmentManager().getFragments().get(i);
                        fragmentTut7.changeSite(de);
                    }
                }
            }
        });

        // Mirrors the German listener step for step, but saves false and passes false to every
        // page, under the same ordering requirement on the fragment manager's list.
        language_en.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false is the value stored and passed on for English, and also the default
                // langPolicy reads when nothing was saved.
                Boolean e = false;
                saveLang(e);

                getNumber = viewPagerTutorial.getCurrentItem();
                for (Integer i = 0; i < 7; i++) {
                    if (i.equals(0)) {
                        fragmentTut1 = (FragmentTut1) getSupportFragmentManager().getFragments().get(i);
                        fragmentTut1.changeSite(e);
                    } else if (i.equals(1)) {
                        fragmentTut2 = (FragmentTut2) getSupportFragmentManager().getFragments().get(i);
                        fragmentTut2.changeSite(e);
                    } else if (i.equals(2)) {
                        fragmentTut3 = (FragmentTut3) getSupportFragmentManager().getFragments().get(i);
                        fragmentTut3.changeSite(e);
                    } else if (i.equals(3)) {
                        fragmentTut4 = (FragmentTut4) getSupportFragmentManager().getFragments().get(i);
                        fragmentTut4.changeSite(e);
                    } else if (i.equals(4)) {
                        fragmentTut5 = (FragmentTut5) getSupportFragmentManager().getFragments().get(i);
                        fragmentTut5.changeSite(e);
                    } else if (i.equals(5)) {
                        fragmentTut6 = (FragmentTut6) getSupportFragmentManager().getFragments().get(i);
                        fragmentTut6.changeSite(e);
                    } else if (i.equals(6)) {
                        fragmentTut7 = (FragmentTut7) getSupportFragmentManager().getFragments().get(i);
                        fragmentTut7.changeSite(e);
                    }
                }
            }
        });

        // Close image: hidden on every page except the last, where tapping it leaves the tutorial.
        tutImage = findViewById(R.id.closetutimg);

        // Adapter built on the support fragment manager with the BEHAVIOR_SET_USER_VISIBLE_HINT
        // mode. The order of the addFragment calls fixes the pager positions, Tut1 at 0 through
        // Tut7 at 6, and each fragment is passed with a title string.
        tutorialPagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager(), TutorialPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        tutorialPagerAdapter.addFragment(fragmentTut1, "Tut1");
        tutorialPagerAdapter.addFragment(fragmentTut2, "Tut2");
        tutorialPagerAdapter.addFragment(fragmentTut3, "Tut3");
        tutorialPagerAdapter.addFragment(fragmentTut4, "Tut4");
        tutorialPagerAdapter.addFragment(fragmentTut5, "Tut5");
        tutorialPagerAdapter.addFragment(fragmentTut6, "Tut6");
        tutorialPagerAdapter.addFragment(fragmentTut7, "Tut7");
        viewPagerTutorial.setAdapter(tutorialPagerAdapter);
        // With seven pages, a limit of 6 keeps every other page within range of any current page,
        // so all seven fragments stay created; the language loops index into the fragment
        // manager's list on that basis.
        viewPagerTutorial.setOffscreenPageLimit(6);
        // Initial indicator state matches the pager's starting position 0: the first button gets
        // roundbutton and the rest get roundbutton_active.
        but1.setBackground(getResources().getDrawable(R.drawable.roundbutton));
        but2.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
        but3.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
        but4.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
        but5.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
        but6.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
        but7.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));

        // Each button handler moves the pager to its own position and restyles all seven buttons
        // so that only it gets roundbutton. The scroll listener below applies the same styling
        // again as the pager moves there.
        but1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the first page; for example, tapping this button from page 5
                // scrolls back to the start and hides the close image.
                viewPagerTutorial.setCurrentItem(0);
                but1.setBackground(getResources().getDrawable(R.drawable.roundbutton));
                but2.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but3.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but4.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but5.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but6.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but7.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                // The close image stays hidden on every page but the last.
                tutImage.setVisibility(View.GONE);
            }
        });

        but2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPagerTutorial.setCurrentItem(1);
                but1.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but2.setBackground(getResources().getDrawable(R.drawable.roundbutton));
                but3.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but4.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but5.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but6.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but7.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                tutImage.setVisibility(View.GONE);
            }
        });

        but3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPagerTutorial.setCurrentItem(2);
                but1.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but2.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but3.setBackground(getResources().getDrawable(R.drawable.roundbutton));
                but4.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but5.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but6.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but7.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                tutImage.setVisibility(View.GONE);
            }
        });

        but4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPagerTutorial.setCurrentItem(3);
                but1.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but2.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but3.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but4.setBackground(getResources().getDrawable(R.drawable.roundbutton));
                but5.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but6.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but7.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                tutImage.setVisibility(View.GONE);
            }
        });

        but5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPagerTutorial.setCurrentItem(4);
                but1.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but2.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but3.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but4.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but5.setBackground(getResources().getDrawable(R.drawable.roundbutton));
                but6.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but7.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                tutImage.setVisibility(View.GONE);
            }
        });

        but6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPagerTutorial.setCurrentItem(5);
                but1.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but2.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but3.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but4.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but5.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but6.setBackground(getResources().getDrawable(R.drawable.roundbutton));
                but7.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                tutImage.setVisibility(View.GONE);
            }
        });

        but7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 6 is the last page, so this is the only button that also shows the
                // close image.
                viewPagerTutorial.setCurrentItem(6);
                but1.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but2.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but3.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but4.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but5.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but6.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                but7.setBackground(getResources().getDrawable(R.drawable.roundbutton));
                tutImage.setVisibility(View.VISIBLE);
            }
        });

        // Tapping the close image runs the activity's back handling, which by default leaves the
        // tutorial.
        tutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Keeps the indicators in step with swipes. onPageScrolled fires repeatedly while the
        // pager moves and when it settles, and it reads getCurrentItem rather than the position
        // argument. For example, when swiping from page 2 to 3, the fourth button turns
        // roundbutton and the others roundbutton_active once the current item becomes 3, and the
        // close image stays hidden.
        viewPagerTutorial.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Each branch repeats the matching button handler's styling for that position; a
                // value outside 0 to 6 matches no branch and leaves the buttons unchanged.
                if (viewPagerTutorial.getCurrentItem() == 0) {
                    but1.setBackground(getResources().getDrawable(R.drawable.roundbutton));
                    but2.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but3.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but4.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but5.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but6.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but7.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    tutImage.setVisibility(View.GONE);
                } else if (viewPagerTutorial.getCurrentItem() == 1) {
                    but1.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but2.setBackground(getResources().getDrawable(R.drawable.roundbutton));
                    but3.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but4.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but5.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but6.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but7.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    tutImage.setVisibility(View.GONE);
                } else if (viewPagerTutorial.getCurrentItem() == 2) {
                    but1.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but2.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but3.setBackground(getResources().getDrawable(R.drawable.roundbutton));
                    but4.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but5.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but6.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but7.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    tutImage.setVisibility(View.GONE);
                } else if (viewPagerTutorial.getCurrentItem() == 3) {
                    but1.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but2.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but3.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but4.setBackground(getResources().getDrawable(R.drawable.roundbutton));
                    but5.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but6.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but7.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    tutImage.setVisibility(View.GONE);
                } else if (viewPagerTutorial.getCurrentItem() == 4) {
                    but1.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but2.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but3.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but4.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but5.setBackground(getResources().getDrawable(R.drawable.roundbutton));
                    but6.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but7.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    tutImage.setVisibility(View.GONE);
                } else if (viewPagerTutorial.getCurrentItem() == 5) {
                    but1.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but2.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but3.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but4.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but5.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but6.setBackground(getResources().getDrawable(R.drawable.roundbutton));
                    but7.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    tutImage.setVisibility(View.GONE);
                } else if (viewPagerTutorial.getCurrentItem() == 6) {
                    but1.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but2.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but3.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but4.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but5.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but6.setBackground(getResources().getDrawable(R.drawable.roundbutton_active));
                    but7.setBackground(getResources().getDrawable(R.drawable.roundbutton));
                    tutImage.setVisibility(View.VISIBLE);
                }
            }

            // Left empty; all indicator work happens in onPageScrolled.
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Writes the flag under LANGUAGE in the private preferences file; apply() updates the
     * in-memory values at once and writes to disk in the background. The comparison unboxes e, so
     * a null argument would throw a NullPointerException; both callers here pass a non-null
     * literal.
     */
    public void saveLang(Boolean e){
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_Lanuage, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if(e == true){
            editor.putBoolean(LANGUAGE,true);
        }else{
            editor.putBoolean(LANGUAGE,false);
        }
        editor.apply();
    }

    /**
     * Reads the stored flag into lang and falls back to false when nothing has been saved yet, so
     * the first launch starts with the value the English flag uses.
     */
    public void langPolicy(){
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_Lanuage, MODE_PRIVATE);
        lang = sharedPreferences.getBoolean(LANGUAGE,false);
    }

    /**
     * Returns the value last loaded by langPolicy without reading preferences itself. After
     * saveLang it therefore reports the old value until langPolicy runs again, and it throws a
     * NullPointerException if langPolicy has not run at all.
     */
    public boolean languageUpdate(){

        return lang;
    }
}
