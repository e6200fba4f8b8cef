/*
 * Exercises the paged lists of read records, error reports and favourites against 45 saved rows.
 * It also follows news from the discover list through reading, favouring and reporting. seed saves
 * the rows, and page opens a tab, optionally deletes the top row, scrolls to the end and fires
 * idle scroll events. titles builds the expected newest-first sequence. The shared helpers come
 * from PsychologicalTestsTest.
 */
package net.cybelia.star.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import net.cybelia.star.R;
import net.cybelia.star.bmob.News;
import net.cybelia.star.litepal.LocalNewsError;
import net.cybelia.star.litepal.NewsFavorites;
import net.cybelia.star.litepal.NewsReadRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import static net.cybelia.star.activity.PsychologicalTestsTest.idle;
import static net.cybelia.star.activity.PsychologicalTestsTest.next;
import static net.cybelia.star.activity.PsychologicalTestsTest.openDiscover;
import static net.cybelia.star.activity.PsychologicalTestsTest.row;
import static net.cybelia.star.activity.PsychologicalTestsTest.start;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /** Saves 45 rows a few milliseconds apart, number 0 the oldest; each makes its row from its number. */
    static void seed(IntFunction<DataSupport> row) throws InterruptedException {
        for (int i = 0; i < 45; i++) {
            row.apply(i).save();
            // The pause keeps each row's save time apart from its neighbours'.
            Thread.sleep(3);
        }
    }

    static News news(String title) {
        // The title is spliced into the JSON as it is, so it must hold no quote or backslash;
        // objectId and title get the same value.
        return new Gson().fromJson("{\"objectId\":\"" + title + "\",\"title\":\"" + title + "\"}", News.class);
    }

    /**
     * Opens a tab of a list screen, deletes its first row if asked, then stops scrolling at the
     * list's end the given number of times before the next page is in. Returns the titles listed.
     */
    static List<String> page(Class<? extends FragmentActivity> screen, int tab, int titleId, boolean delete, int stops) {
        FragmentActivity activity = start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
        ((ViewPager) activity.findViewById(R.id.bodyPager)).setCurrentItem(tab);
        idle();
        // Assumes the fragment manager lists the pager's fragments in tab order, so the index
        // matches the tab.
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(tab);
        ListView list = (ListView) fragment.getView().findViewById(R.id.listData);
        if (delete) {
            // Long-pressing row 0 opens the delete dialog, and its second button confirms.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        }
        // Selecting the last row and idling puts the list at its end before the scroll stops are
        // sent.
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper();
        // Each stop is one idle scroll-state event sent straight to the fragment, which must act
        // as the list's scroll listener. Two stops check that a page already loading is not
        // fetched twice.
        for (int i = 0; i < stops; i++) {
            ((AbsListView.OnScrollListener) fragment).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        idle();
        List<String> titles = new ArrayList<String>();
        // Footer rows are left out, so only data rows are counted.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            titles.add(row(list, i, titleId));
        }
        return titles;
    }

    /** The titles prefix + from down to prefix + to. */
    static List<String> titles(String prefix, int from, int to) {
        List<String> titles = new ArrayList<String>();
        // Counts down, so from must be at least to. For example, titles("n", 43, 5) gives n43, n42
        // and so on down to n5, 39 entries. A from below to gives an empty list.
        for (int i = from; i >= to; i--) {
            titles.add(prefix + i);
        }
        return titles;
    }

    @Test
    public void readRecordsPageOnAfterADeleteAndLoadEachPageOnce() throws Exception {
        seed(i -> new NewsReadRecord(news("n" + i)));
        // Rows n0 to n44 are saved, with n44 the newest. Deleting the top row removes n44, so
        // after two stops the list must run from n43 down to n5, and the five oldest rows stay
        // unloaded.
        assertEquals(titles("n", 43, 5), page(ReadRecordActivity.class, 1, R.id.textTitle, true, 2));
    }

    @Test
    public void errorReportsLoadEachPageOnce() throws Exception {
        seed(i -> new LocalNewsError(news("n" + i), "错了"));
        // Without a delete, the list starts at n44 and still ends at n5 after two stops, so only
        // one more page was loaded.
        assertEquals(titles("n", 44, 5), page(ErrorsActivity.class, 1, R.id.textOriginal, false, 2));
    }

    @Test
    public void favouritesPageOnAfterADelete() throws Exception {
        seed(i -> new NewsFavorites(news("n" + i)));
        assertEquals(titles("n", 43, 5), page(FavoritesActivity.class, 1, R.id.textTitle, true, 1));
    }

    @Test
    public void newsListOpensItemWhichIsRecordedFavouredAndReported() {
        openDiscover(NewsActivity.class, 21, "星闻");
        NewsActivity news = start(NewsActivity.class, next());
        ListView list = (ListView) news.findViewById(R.id.listData);
        // The news list must show three rows once loaded.
        assertEquals(3, list.getAdapter().getCount());
        String title = row(list, 0, R.id.textTitle);
        list.performItemClick(null, 0, 0);

        ReadNewsActivity reader = start(ReadNewsActivity.class, next());
        assertEquals(title, ((TextView) reader.findViewById(R.id.textTitle)).getText().toString());
        // Opening an item must save a read record carrying its title.
        assertEquals(title, DataSupport.order("id").find(NewsReadRecord.class).get(0).getTitle());
        // The reader menu's first item favours the item. Its second opens a report dialog, whose
        // text field is the first child of groupView.
        reader.findViewById(R.id.btnRight).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listItems)).performItemClick(null, 0, 0);
        assertEquals(1, DataSupport.order("id").find(NewsFavorites.class).size());
        reader.findViewById(R.id.btnRight).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listItems)).performItemClick(null, 1, 1);
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) ((FrameLayout) report.findViewById(R.id.groupView)).getChildAt(0)).setText("日期不对");
        report.findViewById(R.id.btn2).performClick();

        // The second tab of ErrorsActivity must list the report with the original title and the
        // typed reason, and tapping it reopens the reader.
        ErrorsActivity.open(reader);
        ErrorsActivity errors = start(ErrorsActivity.class, next());
        ((ViewPager) errors.findViewById(R.id.bodyPager)).setCurrentItem(1);
        idle();
        ListView reports = (ListView) errors.getSupportFragmentManager().getFragments().get(1).getView()
                .findViewById(R.id.listData);
        assertEquals(title, row(reports, 0, R.id.textOriginal));
        assertEquals("日期不对", row(reports, 0, R.id.textContent));
        reports.performItemClick(null, 0, 0);
        assertEquals(ReadNewsActivity.class.getName(), next().getComponent().getClassName());
    }
}
