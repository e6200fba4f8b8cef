/*
 * Drives the tool screens under Robolectric and checks what each one shows for a chosen input.
 * Before each test, setUp imports the bundled database and publishes the address returned by
 * JuheServer.start under JuheUtils.SERVER_PROPERTY for code that reads that property. Each test
 * opens a screen through open, feeds input, and then waits with idle or loaded. Waiting matters
 * because results come from background work: sleeping gives that work time, and idling the main
 * looper runs the callbacks it posted. One further test round-trips HistoryEventDetail through its
 * stream format and parses PicData from JSON.
 */
package net.cybelia.star.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.Screens;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.data.HistoryEventDetail;
import net.cybelia.star.data.HistoryEventDetail.EventDetailItem;
import net.cybelia.star.data.HistoryEventDetail.PicData;
import net.cybelia.star.util.DatabaseManager;
import net.cybelia.star.util.JsonUtils;
import net.cybelia.star.util.JuheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import juhe.JuheServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // The import must report success, or every screen below would read from an empty or
        // partial database.
        assertTrue(DatabaseManager.getInstance(mApp).importDatabase());
        System.setProperty(JuheUtils.SERVER_PROPERTY, JuheServer.start(0));
    }

    private <T extends Activity> T open(Class<T> screen) {
        // setup() runs create, start and resume, so the screen's first load is already under way
        // when idle() is called. The intent carries EXTRA_TITLE as a screen launched from a menu
        // would receive it.
        T activity = Robolectric.buildActivity(screen, new Intent(mApp, screen).putExtra(Constants.EXTRA_TITLE, "tool")).setup().get();
        idle();
        return activity;
    }

    /** Lets background tasks finish and their results reach the screen, without moving the clock. */
    static void idle() {
        // Ten rounds of a 50 ms sleep allow about half a second of real time for background work.
        for (int i = 0; i < 10; i++) {
            idleOnce();
        }
    }

    static void idleOnce() {
        try {
            // The sleep hands real time to worker threads, which the looper idling alone would not
            // do.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // The interruption is rethrown unchecked so that every caller up to the tests can
            // leave InterruptedException out of its signature.
            throw new RuntimeException(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the screen's progress view is hidden again. */
    private static void loaded(Activity activity) {
        View progress = activity.findViewById(R.id.progress);
        // The cap is 200 rounds of 50 ms, about 10 seconds. The loop stops early as soon as the
        // progress view stops being VISIBLE.
        for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
            idleOnce();
        }
        // The check is for GONE exactly, so a progress view that ends up INVISIBLE also fails.
        assertEquals(View.GONE, progress.getVisibility());
    }

    /** Taps the date button, sets month/day in the picker and presses OK. */
    private static void pickDate(FragmentActivity activity, int month, int day) {
        activity.findViewById(R.id.btnDate).performClick();
        // Idling shows the dialog fragment, so that findFragmentByTag("month_day") finds it with
        // its dialog created.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("month_day")).getDialog();
        DatePicker picker = find(dialog.getWindow().getDecorView(), DatePicker.class);
        // DatePicker months count from 0, so pickDate(activity, 2, 29) sets month 1, day 29. The
        // picker's current year is kept.
        picker.updateDate(picker.getYear(), month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK only starts the lookup, so idle() lets its result reach the views before the
        // caller reads them.
        idle();
    }

    /**
     * Depth-first search that checks the view itself before its children, in child order. It
     * returns the first match, or null when nothing under view is an instance of type.
     */
    private static <V> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String web(Activity activity) {
        WebView webView = (WebView) activity.findViewById(R.id.webContent);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // Only the data of the most recent loadDataWithBaseURL call is returned, so earlier loads
        // into the same WebView are not seen.
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void birthdayFlowerOfLeapDay() {
        BirthdayFlowerActivity activity = open(BirthdayFlowerActivity.class);
        // February 29 checks that the picker and the lookup both accept the leap day.
        pickDate(activity, 2, 29);
        assertEquals("2月29日", text(activity, R.id.btnDate));
        assertEquals("2月29日的生日花", text(activity, R.id.textBirthdayFlowerTitle));
        assertTrue(web(activity).contains("2月29日的生日花：樱花"));
    }

    @Test
    public void birthdayPasswordOfNewYearsEve() {
        BirthdayPasswordActivity activity = open(BirthdayPasswordActivity.class);
        pickDate(activity, 12, 31);
        assertTrue(web(activity).startsWith("<p><b>12月31日 摩羯座"));
    }

    @Test
    public void fingerprintNeedsEveryAnswerThenOpensItsPage() throws Exception {
        FingerPrintActivity activity = open(FingerPrintActivity.class);
        activity.findViewById(R.id.btnSearch).performClick();
        // A search with no answers must show the error toast and start nothing.
        assertEquals(activity.getString(R.string.fingerprint_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        LinearLayout group = (LinearLayout) activity.findViewById(R.id.groupTest);
        // Each of the five question rows holds its own answer buttons, so they are looked up
        // inside the row and not in the activity.
        assertEquals(5, group.getChildCount());
        for (int i = 0; i < group.getChildCount(); i++) {
            ((RadioButton) group.getChildAt(i).findViewById(i == 1 ? R.id.radioAnswer1 : R.id.radioAnswer2)).setChecked(true);
        }
        activity.findViewById(R.id.btnSearch).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        // The URL is asserted exactly for this answer pattern: row 1 gets answer 1 and every other
        // row gets answer 2.
        assertEquals("file:///android_asset/fingerprint/10111.html", intent.getStringExtra(Constants.EXTRA_URL));
        // Opening the asset throws if the page is missing, so the test proves that the URL points
        // at a real file.
        activity.getAssets().open("fingerprint/10111.html").close();

        activity.findViewById(R.id.btnReset).performClick();
        activity.findViewById(R.id.btnSearch).performClick();
        // getNextStartedActivity already consumed the earlier intent, so this null means the
        // search after reset started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void historyTodayListsEventsAndOpensDetails() {
        HistoryTodayActivity activity = open(HistoryTodayActivity.class);
        pickDate(activity, 7, 1);
        ListView list = (ListView) activity.findViewById(R.id.listEvents);
        assertEquals(3, list.getAdapter().getCount());
        String shown = Screens.text(list);
        // The message argument prints the whole flattened list when the prefix does not match.
        assertTrue(shown, shown.startsWith("7月1日 历史上的今天\n1997年7月1日\n香港回归\n1921年7月1日\n"));

        // This position opens the event whose title the details screen must show. The details
        // screen is built from the exact intent the list started.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        HistoryTodayDetailsActivity details = Robolectric.buildActivity(HistoryTodayDetailsActivity.class, intent)
                .setup().get();
        idle();
        assertEquals("香港回归", text(details, R.id.textEventTitle));
        assertTrue(text(details, R.id.textEventContent).contains("香港特别行政区成立"));

        details.findViewById(R.id.btnRight).performClick();
        ListView menu = (ListView) shadowOf(mApp).getLatestPopupWindow().getContentView();
        // Popup item 0 is the share entry. The chooser wraps the real share intent under
        // EXTRA_INTENT, which is where the subject is read.
        menu.performItemClick(null, 0, menu.getAdapter().getItemId(0));
        Intent chooser = shadowOf(details).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("香港回归", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void historyDetailReadsBackFromItsCacheAndFromAJsonList() {
        // Both items share this array, so the second item's second picture checks that nested
        // arrays are read back in order.
        PicData[] pictures = {new PicData(1, "会场", "http://127.0.0.1/1.jpg"), new PicData(2, "升旗", "http://127.0.0.1/2.jpg")};
        HistoryEventDetail saved = new HistoryEventDetail("success", new EventDetailItem[]{
                new EventDetailItem("1", "香港回归", "交接仪式", "2", pictures),
                new EventDetailItem("2", "建党", "一大召开", "2", pictures)}, 0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        saved.saveData(new DataOutputStream(bytes));
        // The loaded object starts from null, null and -1, so every value asserted afterwards must
        // have come from the stream.
        HistoryEventDetail loaded = new HistoryEventDetail(null, null, -1);
        loaded.loadData(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(2, loaded.getResult().length);
        assertEquals(2, loaded.getResult()[0].getPicUrl().length);
        assertEquals("建党", loaded.getResult()[1].getTitle());
        assertEquals("升旗", loaded.getResult()[1].getPicUrl()[1].getPic_title());

        // This checks that toList maps JSON keys such as pic_title onto PicData's fields.
        List<PicData> list = JsonUtils.getInstance().toList("[{\"id\":3,\"pic_title\":\"会场\",\"url\":\"u\"}]", PicData.class);
        assertEquals("会场", list.get(0).getPic_title());
    }

    @Test
    public void leetSpeakConvertsToTraditional() {
        LeetSpeakActivity activity = open(LeetSpeakActivity.class);
        ((EditText) activity.findViewById(R.id.editInStr)).setText("简体中文转换");
        ((Spinner) activity.findViewById(R.id.spinnerLanguage)).setSelection(1);
        activity.findViewById(R.id.btnConvert).performClick();
        // Conversion runs in the background, so loaded waits for the progress view to hide before
        // the output is read.
        loaded(activity);
        assertEquals("簡體中文轉換", text(activity, R.id.textOutStr));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnShare).getVisibility());
    }

    @Test
    public void phoneLuckOfANumber() {
        PhoneLuckActivity activity = open(PhoneLuckActivity.class);
        EditText phone = (EditText) activity.findViewById(R.id.editPhone);
        phone.setText("12345");
        activity.findViewById(R.id.btnSearch).performClick();
        // A five-digit input is rejected on the field itself, before any lookup is made.
        assertEquals(activity.getString(R.string.mobile_format_error_label), phone.getError().toString());

        phone.setText("13912340001");
        activity.findViewById(R.id.btnSearch).performClick();
        loaded(activity);
        // The empty-state text stays blank when a result is found.
        assertEquals("", Screens.text(activity.findViewById(R.id.textEmpty)));
        String html = web(activity);
        assertTrue(html, html.contains("<p><span style='color: #f93967;'>吉凶：</span><span style='color: #f93967;'>吉</span></p>"));
    }
}
