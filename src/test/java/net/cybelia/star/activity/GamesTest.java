/*
 * Robolectric tests for three board games: memory pairs in JiyiActivity, find-the-odd-colour in
 * SeeColorActivity, and numbers-in-order in ShureBoxActivity. The helpers open a screen with a
 * title extra, press Start and poll until the grid gets a new adapter, tap cells through
 * performItemClick, and read the result dialog. Taps take no simulated time; only explicit looper
 * idles of fixed length move the clock, so the times and records in the result texts are exact.
 */
package net.cybelia.star.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.Screens;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.constant.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
    }

    private <T extends Activity> T open(Class<T> screen) {
        // Every game screen is opened with EXTRA_TITLE set to game.
        T activity = Robolectric.buildActivity(screen, new Intent(mApp, screen).putExtra(Constants.EXTRA_TITLE, "game")).setup().get();
        ToolScreensTest.idle();
        return activity;
    }

    /** Presses Start and waits for the new board. */
    private static ListAdapter start(Activity activity, int gridId) {
        GridView grid = (GridView) activity.findViewById(gridId);
        // Start installs a new adapter, so the old one is kept to detect the change.
        ListAdapter before = grid.getAdapter();
        activity.findViewById(R.id.btnStart).performClick();
        // Idles up to 40 times until the adapter object changes; assertNotSame fails if it never
        // does.
        for (int i = 0; i < 40 && grid.getAdapter() == before; i++) {
            ToolScreensTest.idle();
        }
        assertNotSame(before, grid.getAdapter());
        return grid.getAdapter();
    }

    private static void tap(Activity activity, int gridId, int position) {
        GridView grid = (GridView) activity.findViewById(gridId);
        // Passes a throwaway View and uses the position as the id, since only the position is
        // expected to matter.
        grid.performItemClick(new View(activity), position, position);
    }

    private static String dialogMessage() {
        Dialog dialog = Screens.latestDialog();
        // Fails fast if the result dialog was never shown.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.textMessage)).getText().toString();
    }

    private static void assertRule(Activity activity, String page) throws Exception {
        activity.findViewById(R.id.btnRule).performClick();
        // The Rule button starts an activity whose URL extra points into the help assets.
        assertEquals("file:///android_asset/help/" + page,
                shadowOf(activity).getNextStartedActivity().getStringExtra(Constants.EXTRA_URL));
        // Opening the asset throws if the page is missing, so the rule link cannot point at a file
        // that does not exist.
        activity.getAssets().open("help/" + page).close();
    }

    @Test
    public void jiyiPairsMatchOnTheThirdTapAndTheBestTimeIsKept() throws Exception {
        JiyiActivity activity = open(JiyiActivity.class);
        assertRule(activity, "jiyi_rule.html");
        ListAdapter board = start(activity, R.id.gridPattern);
        // Cells grouped by icon: six of the first icon, six of the next, ...
        List<Integer> icons = new ArrayList<Integer>();
        List<Integer> order = new ArrayList<Integer>();
        // Collects the distinct icons on the 36-cell board; there must be 6.
        for (int i = 0; i < 36; i++) {
            int icon = ((JiyiActivity.PatternData) board.getItem(i)).getIcon();
            if (!icons.contains(icon)) {
                icons.add(icon);
            }
        }
        assertEquals(6, icons.size());
        // Lists positions grouped by icon, so order.get(0) to order.get(5) share the first icon
        // and order.get(6) holds another.
        for (int icon : icons) {
            for (int i = 0; i < 36; i++) {
                if (((JiyiActivity.PatternData) board.getItem(i)).getIcon() == icon) {
                    order.add(i);
                }
            }
        }
        // The only time that passes in this game: the 3 seconds in the result text come from this
        // idle.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // A mismatch: two different icons are turned face down by the third tap.
        int first = order.get(0), other = order.get(6), third = order.get(1);
        tap(activity, R.id.gridPattern, first);
        tap(activity, R.id.gridPattern, other);
        tap(activity, R.id.gridPattern, third);
        assertFalse(((JiyiActivity.PatternData) board.getItem(first)).isDisplay());
        assertFalse(((JiyiActivity.PatternData) board.getItem(other)).isDisplay());
        // third is now the first pick; first then pairs with it and the next tap removes the pair.
        tap(activity, R.id.gridPattern, first);
        // order.get(2) has the same icon as the cleared pair and becomes the new pick.
        tap(activity, R.id.gridPattern, order.get(2));
        assertNull(board.getItem(first));
        assertNull(board.getItem(third));
        // A view hidden for a cleared cell shows again when the grid reuses it for a live cell.
        GridView grid = (GridView) activity.findViewById(R.id.gridPattern);
        // Building a view with no convertView for a cleared cell must give an invisible view.
        View hidden = board.getView(first, null, grid);
        assertEquals(View.INVISIBLE, hidden.getVisibility());
        // Reusing that hidden view for a live cell must make it visible again.
        assertEquals(View.VISIBLE, board.getView(order.get(3), hidden, grid).getVisibility());
        // The grid lays out again: the cleared cell 0 is measured with no view to reuse.
        ShadowLooper.idleMainLooper();
        // The idle relays out the grid, and the pick must still be face up afterwards.
        assertTrue(((JiyiActivity.PatternData) board.getItem(order.get(2))).isDisplay());
        // Tapping the rest in grouped order, each tap either pairs with the pick or clears the
        // previous pair, so the board finishes and the result dialog appears.
        for (int i = 3; i < 36; i++) {
            tap(activity, R.id.gridPattern, order.get(i));
        }
        // The time and the best record are both 3 seconds, and the record is also stored in
        // Configuration.
        assertEquals("本次用时3秒，最佳成绩3秒。", dialogMessage());
        assertEquals(3, Configuration.getInstance(mApp).getRecordOfJiyi());
    }

    private static int color(Activity activity, ListAdapter board, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.gridCell);
        // Builds a fresh cell view with no convertView and reads its background fill.
        View cell = board.getView(position, null, grid).findViewById(R.id.cellView);
        return ((ColorDrawable) cell.getBackground()).getColor();
    }

    /** The one cell whose colour differs from the others. */
    private static int oddCell(Activity activity) {
        ListAdapter board = ((GridView) activity.findViewById(R.id.gridCell)).getAdapter();
        int n = board.getCount();
        for (int i = 0; i < n; i++) {
            int c = color(activity, board, i);
            // The odd cell is the one whose colour differs from both of the next two cells,
            // wrapping around. A normal cell next to the odd one still matches its other
            // neighbour, so it is never returned.
            if (c != color(activity, board, (i + 1) % n) && c != color(activity, board, (i + 2) % n)) {
                return i;
            }
        }
        throw new AssertionError("no odd cell");
    }

    private static int largestStep(Activity activity) {
        ListAdapter board = ((GridView) activity.findViewById(R.id.gridCell)).getAdapter();
        int odd = oddCell(activity);
        int oddColor = color(activity, board, odd), nextColor = color(activity, board, (odd + 1) % board.getCount());
        // Returns the largest amount by which any channel of the odd colour exceeds the common
        // colour; the tests expect 50 on the first board and 49 later.
        return Math.max(Color.red(oddColor) - Color.red(nextColor), Math.max(Color.green(oddColor) - Color.green(nextColor), Color.blue(oddColor) - Color.blue(nextColor)));
    }

    @Test
    public void seeColorScoresTheOddCellAndRestartStartsAfresh() throws Exception {
        SeeColorActivity activity = open(SeeColorActivity.class);
        assertRule(activity, "see_color_rule.html");
        activity.findViewById(R.id.btnStart).performClick();
        ShadowLooper.idleMainLooper();
        // The first board has 4 cells.
        assertEquals(4, ((GridView) activity.findViewById(R.id.gridCell)).getAdapter().getCount());
        assertEquals(50, largestStep(activity));
        // (odd + 1) % 4 is always a normal cell, so this wrong tap must leave the score at 0.
        tap(activity, R.id.gridCell, (oddCell(activity) + 1) % 4);
        assertEquals("得分：0", ((TextView) activity.findViewById(R.id.textScore)).getText().toString());
        // Three correct taps raise the score to 3.
        for (int i = 0; i < 3; i++) {
            tap(activity, R.id.gridCell, oddCell(activity));
        }
        assertEquals("得分：3", ((TextView) activity.findViewById(R.id.textScore)).getText().toString());
        // By this point the board has grown to 25 cells and the colour step has narrowed to 49.
        assertEquals(25, ((GridView) activity.findViewById(R.id.gridCell)).getAdapter().getCount());
        assertEquals(49, largestStep(activity));

        // Idling 91 simulated seconds ends the game, and the result dialog shows the score and the
        // best score.
        ShadowLooper.idleMainLooper(91, TimeUnit.SECONDS);
        assertTrue(dialogMessage().startsWith("得分：3\n最高分：3\n"));
        assertEquals(3, Configuration.getInstance(mApp).getRecordOfFindColor());

        // Restart from the result dialog: a running game with fresh colour steps.
        Screens.latestDialog().findViewById(R.id.btn2).performClick();
        ShadowLooper.idleMainLooper();
        // Restarting with btn2 resets the colour step to 50, and the score counts from 0 again.
        assertEquals(50, largestStep(activity));
        tap(activity, R.id.gridCell, oddCell(activity));
        assertEquals("得分：1", ((TextView) activity.findViewById(R.id.textScore)).getText().toString());
    }

    @Test
    public void shureBoxTakesNumbersInOrderAndCancelLeavesABlankBoard() throws Exception {
        ShureBoxActivity activity = open(ShureBoxActivity.class);
        assertRule(activity, "shure_box_rule.html");
        ListAdapter board = start(activity, R.id.gridPattern);
        // at maps each number to its position; the numbers run from 1 to 25, so index 0 is unused.
        int[] at = new int[26];
        for (int i = 0; i < 25; i++) {
            at[(Integer) board.getItem(i)] = i;
        }
        // These 2 seconds are the time the result dialog reports.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Tapping 2 first and then 25 is out of order, and must not end the game.
        tap(activity, R.id.gridPattern, at[2]);
        tap(activity, R.id.gridPattern, at[25]);
        assertFalse(Screens.latestDialog() != null && Screens.latestDialog().isShowing());
        // Taps 1 to 25 in order, so 2 is taken at its correct turn this time.
        for (int n = 1; n <= 25; n++) {
            tap(activity, R.id.gridPattern, at[n]);
        }
        assertEquals("本次用时2秒，最佳成绩2秒。", dialogMessage());
        assertEquals(2, Configuration.getInstance(mApp).getRecordOfShuerte());

        // Cancelling the result dialog with btn1 leaves the board blank rather than starting a new
        // game.
        Screens.latestDialog().findViewById(R.id.btn1).performClick();
        ToolScreensTest.idle();
        board = ((GridView) activity.findViewById(R.id.gridPattern)).getAdapter();
        // A blank board holds 0 in every cell.
        for (int i = 0; i < 25; i++) {
            assertEquals(0, board.getItem(i));
        }
        // A tap on the blank board only shows the please_click_to_start toast.
        tap(activity, R.id.gridPattern, 0);
        assertEquals(activity.getString(R.string.please_click_to_start), ShadowToast.getTextOfLatestToast());
    }
}
