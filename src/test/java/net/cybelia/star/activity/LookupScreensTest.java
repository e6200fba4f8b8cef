/*
 * Checks each lookup screen reached from the discover list against the imported database. A screen
 * is opened with the same intent the list sends, and its spinners are set by position. The search
 * button then runs the query, and the HTML loaded into the WebView, or the visible text, is
 * searched for the expected entry. The helpers wait on the progress view, so a screen's background
 * query must hide it when done. The match screens hand their picks on to result screens, whose
 * started intents are captured and replayed.
 */
package net.cybelia.star.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.Screens;
import net.cybelia.star.data.DiscoverData;
import net.cybelia.star.util.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LookupScreensTest {
    private Application mApp;

    @Before
    public void importDatabase() {
        // Every test needs the bundled database in place before any screen queries it; a failed
        // import stops the test here.
        mApp = RuntimeEnvironment.getApplication();
        assertTrue(DatabaseManager.getInstance(mApp).importDatabase());
    }

    /** Opens the screen with the intent the discover list sends. */
    private <T extends Activity> T open(Class<T> screen, String title) {
        // A bare Activity serves as the sender, so the started intent can be read back from its
        // shadow.
        Activity from = Robolectric.buildActivity(Activity.class).create().get();
        DiscoverBaseActivity.openDiscover(from, screen.getName(), 1, title, null);
        return start(screen, shadowOf(from).getNextStartedActivity());
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Fails early when the captured intent targets another screen, before any activity is
        // built from it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle(activity);
        return activity;
    }

    /** Lets the background task finish and its result reach the screen (the progress view hides). */
    private static void idle(Activity activity) {
        View progress = activity.findViewById(R.id.progress);
        // Polls up to 600 times with 50 ms sleeps, about 30 seconds. It returns as soon as the
        // progress view is gone or not VISIBLE. A layout without a progress view returns after one
        // idle.
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            if (progress == null || progress.getVisibility() != View.VISIBLE) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Positions follow the spinner's entries. The asserts below show, for example, that blood
     * position 3 yields the O entry and constellation position 4 yields 狮子座.
     */
    private static void pick(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
    }

    private static void search(Activity activity) {
        activity.findViewById(R.id.btnSearch).performClick();
        idle(activity);
    }

    /**
     * Asserts the WebView is shown and answers the HTML last passed to loadDataWithBaseURL, so
     * only content loaded that way is seen.
     */
    private static String web(Activity activity) {
        WebView webView = (WebView) activity.findViewById(R.id.webContent);
        assertEquals(View.VISIBLE, webView.getVisibility());
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private static String shown(Activity activity) {
        return Screens.text(activity.getWindow().getDecorView());
    }

    /** Taps the discover item with this name in the lists under view. */
    private static boolean clickDiscoverItem(View view, String name) {
        // Walks the view tree depth first and clicks the first ListView row whose item is a
        // DiscoverData with exactly this name. False means no match was found anywhere in the
        // tree.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                if (item instanceof DiscoverData && name.equals(((DiscoverData) item).getName())) {
                    return list.performItemClick(null, i, i);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickDiscoverItem(((ViewGroup) view).getChildAt(i), name)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void discoverListOpensBloodCharacter() {
        // The pager's second page holds the discover list; the looper is idled so the page is laid
        // out before its lists are searched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.bodyPager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertTrue(clickDiscoverItem(main.getWindow().getDecorView(), "血型性格"));
        // The list click must start BloodCharacterActivity. It first shows the A entry, and after
        // picking position 3 and searching it shows the O entry.
        BloodCharacterActivity screen = start(BloodCharacterActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(shown(screen).contains("血型性格"));
        assertTrue(web(screen).contains("A型血的人"));
        pick(screen, R.id.spinnerBlood, 3);
        search(screen);
        assertTrue(web(screen).contains("O型血的人"));
    }

    @Test
    public void bloodMatch() {
        BloodMatchActivity screen = open(BloodMatchActivity.class, "血型配对");
        pick(screen, R.id.spinnerMan, 1);
        pick(screen, R.id.spinnerWoman, 3);
        search(screen);
        // Man position 1 and woman position 3 must give the pair of B for the man and O for the
        // woman.
        String text = web(screen);
        assertTrue(text.contains("男方B型血") && text.contains("女方O型血"));
    }

    @Test
    public void constellationAnalysisAndCharacter() {
        // Analysis position 4 and character position 11 must give 狮子座 and 双鱼座, the fifth and
        // twelfth signs in the list.
        ConstellationAnalysisActivity analysis = open(ConstellationAnalysisActivity.class, "星座解析");
        pick(analysis, R.id.spinnerConstellation, 4);
        search(analysis);
        assertTrue(web(analysis).contains("狮子座分析"));

        ConstellationCharacterActivity character = open(ConstellationCharacterActivity.class, "星座性格");
        pick(character, R.id.spinnerConstellation, 11);
        search(character);
        assertTrue(web(character).contains("双鱼座性格"));
    }

    @Test
    public void constellationBloodZodiacPairs() {
        ConstellationBloodActivity blood = open(ConstellationBloodActivity.class, "星座血型");
        pick(blood, R.id.spinnerConstellation, 4);
        pick(blood, R.id.spinnerBlood, 2);
        search(blood);
        assertTrue(web(blood).contains("狮子座AB型血"));

        ConstellationZodiacActivity zodiac = open(ConstellationZodiacActivity.class, "星座生肖");
        pick(zodiac, R.id.spinnerConstellation, 4);
        pick(zodiac, R.id.spinnerZodiac, 4);
        search(zodiac);
        assertTrue(web(zodiac).contains("狮子座·属龙"));

        ZodiacBloodActivity zodiacBlood = open(ZodiacBloodActivity.class, "生肖血型");
        pick(zodiacBlood, R.id.spinnerZodiac, 4);
        pick(zodiacBlood, R.id.spinnerBlood, 3);
        search(zodiacBlood);
        assertTrue(web(zodiacBlood).contains("属龙O型血"));
    }

    @Test
    public void zodiacCharacterWithTextSize() {
        ZodiacCharacterActivity screen = open(ZodiacCharacterActivity.class, "生肖性格");
        assertTrue(web(screen).contains("属鼠的人"));
        pick(screen, R.id.spinnerZodiac, 11);
        search(screen);
        assertTrue(web(screen).contains("属猪的人"));

        screen.findViewById(R.id.btnRight).performClick();
        // The right button opens a text-size dialog; its fifth item must set the WebView's text
        // zoom to 130 percent.
        ListView sizes = (ListView) Screens.latestDialog().findViewById(R.id.listItems);
        shadowOf(sizes).performItemClick(4);
        assertEquals(130, ((WebView) screen.findViewById(R.id.webContent)).getSettings().getTextZoom());
    }

    @Test
    public void constellationMatchFromPresetAndSpinners() {
        // Tapping the second preset pair opens the result screen for 狮子座男 and 射手座女, with the score
        // 92 and its verdict.
        ConstellationMatchActivity screen = open(ConstellationMatchActivity.class, "星座配对");
        ListView stars = (ListView) screen.findViewById(R.id.listStar);
        shadowOf(stars).performItemClick(1);
        ConstellationMatchResultActivity result = start(ConstellationMatchResultActivity.class,
                shadowOf(screen).getNextStartedActivity());
        String text = shown(result);
        assertTrue(text, text.contains("狮子座男 + 射手座女") && text.contains("92") && text.contains("天生一对"));

        // Choosing the first constellation for both sides must lead to the same-sign result text.
        pick(screen, R.id.spinnerMan, 0);
        pick(screen, R.id.spinnerWoman, 0);
        screen.findViewById(R.id.btnSearch).performClick();
        result = start(ConstellationMatchResultActivity.class, shadowOf(screen).getNextStartedActivity());
        assertTrue(shown(result).contains("同类相吸。"));
    }

    @Test
    public void constellationFastMatch() {
        ConstellationFastMatchActivity screen = open(ConstellationFastMatchActivity.class, "星座速配");
        String text = shown(screen);
        // Before any search the screen lists pairs for the first constellation, with its 狮子座 pair
        // before its 射手座 pair and a score of 95 shown.
        assertTrue(text, text.indexOf("白羊座男 + 狮子座女") < text.indexOf("白羊座男 + 射手座女"));
        assertTrue(text.contains("95 "));

        pick(screen, R.id.spinnerConstellation, 4);
        search(screen);
        text = shown(screen);
        // After searching at position 4, the pair, its label and the score 92 with its verdict
        // must appear in that line layout.
        assertTrue(text, text.contains("狮子座男 + 射手座女\n配对指数：\n92 天生一对。"));
        // The "[详细]" link after the cut advice opens the pair's result.
        for (View v : screen.findViewById(R.id.groupResult).getTouchables()) {
            // Finds the touchable text view whose text starts with this pair's advice and fires
            // its first Clickable span directly on it.
            if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("狮子座男爱得高调，需要被欣赏和赞美；射手座女")) {
                Spanned advice = (Spanned) ((TextView) v).getText();
                advice.getSpans(0, advice.length(), BaseActivity.Clickable.class)[0].onClick(v);
                break;
            }
        }
        // The started intent must carry the pair by name in extra_man and extra_woman.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("狮子座", intent.getStringExtra("extra_man"));
        assertEquals("射手座", intent.getStringExtra("extra_woman"));
    }

    @Test
    public void zodiacMatch() {
        ZodiacMatchActivity screen = open(ZodiacMatchActivity.class, "生肖配对");
        // Man position 0 and woman position 6 give the rat and horse pair, which the result page
        // must rate as the lowest match.
        pick(screen, R.id.spinnerMan, 0);
        pick(screen, R.id.spinnerWoman, 6);
        screen.findViewById(R.id.btnSearch).performClick();
        ZodiacMatchResultActivity result = start(ZodiacMatchResultActivity.class, shadowOf(screen).getNextStartedActivity());
        assertTrue(shown(result).contains("属鼠男 + 属马女"));
        assertTrue(web(result).contains("下等婚配（六冲）"));
    }
}
