/*
 * Covers the psychological test screens from end to end and hosts helpers that NewsTest also uses.
 * idle waits for background work, and next reads the latest intent started in the app. start
 * builds a screen from an intent after checking its target, and row reads one text from a list
 * row. The tests open the catalogue, read the first test, favour and report it, and use the
 * records and favourites lists. They also post a comment after sign-up, checking both the screens
 * and the LitePal tables.
 */
package net.cybelia.star.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import net.cybelia.star.R;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.bmob.User;
import net.cybelia.star.litepal.LocalPsychologicalTestError;
import net.cybelia.star.litepal.PsychologicalTestFavorites;
import net.cybelia.star.litepal.PsychologicalTestReadRecord;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PsychologicalTestsTest {

    /** Lets background tasks finish (in real time) and runs what they post. */
    static void idle() {
        // Always runs all 20 rounds of 50 ms, about one second, draining the main looper after
        // each sleep.
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    static Intent next() {
        // Reads the started intent through the application's shadow rather than a given
        // activity's, so callers need no activity reference.
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs the activity up to resumed, so the screen's loading has begun before idle.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The discover list opens screens from its activity. */
    static void openDiscover(Class<?> screen, int id, String name) {
        // The sender is a throwaway activity; its start is read back with next.
        DiscoverBaseActivity.openDiscover(Robolectric.buildActivity(Activity.class).setup().get(),
                screen.getName(), id, name, null);
    }

    static String row(ListView list, int position, int id) {
        // Binds a fresh row view through the adapter with no recycled view. The text therefore
        // comes from the adapter's data whether or not the row is laid out on screen.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the catalogue from the discover list and taps the first test of the first tab. */
    static Intent openFirstTest() {
        // The list found by id in the activity is the first tab's, and its row 0 is tapped.
        openDiscover(PsychologicalTestActivity.class, R.id.id_psychological_test, "心理测试");
        PsychologicalTestActivity activity = start(PsychologicalTestActivity.class, next());
        ListView list = (ListView) activity.findViewById(R.id.listData);
        list.performItemClick(null, 0, 0);
        return next();
    }

    @Test
    public void catalogueListsTestsByCategory() {
        openDiscover(PsychologicalTestActivity.class, R.id.id_psychological_test, "心理测试");
        PsychologicalTestActivity activity = start(PsychologicalTestActivity.class, next());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.bodyPager);
        // The catalogue pager must have ten category tabs.
        assertEquals(10, pager.getAdapter().getCount());
        ListView all = (ListView) activity.findViewById(R.id.listData);
        int total = all.getAdapter().getCount();
        // The first tab is taken as the full list and must hold at least three tests.
        assertTrue(total >= 3);
        // The love tab loads when selected and lists only love tests.
        pager.setCurrentItem(1);
        // The love tab's fragment is read only after idle, since it loads once selected.
        idle();
        ListView love = (ListView) activity.getSupportFragmentManager()
                .getFragments().get(1).getView().findViewById(R.id.listData);
        // A non-empty count below the full list's shows that the love tab is filtered.
        assertTrue(love.getAdapter().getCount() > 0 && love.getAdapter().getCount() < total);
        all.performItemClick(null, 0, 0);
        assertEquals(ReadPsychologicalTestActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void readingFavoursReportsAndOpensComments() {
        ReadPsychologicalTestActivity reader = start(ReadPsychologicalTestActivity.class, openFirstTest());
        String title = ((TextView) reader.findViewById(R.id.textTitle)).getText().toString();
        assertTrue(((TextView) reader.findViewById(R.id.textContent)).getText().length() > 0);
        // Opening the test must save exactly one read record.
        assertEquals(1, DataSupport.order("id").find(PsychologicalTestReadRecord.class).size());

        reader.findViewById(R.id.btnRight).performClick();
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listItems);
        // The menu's first item favours the test; the toast and the first favourites row, ordered
        // by id, must match.
        items.performItemClick(null, 0, 0);
        assertEquals(reader.getString(R.string.favor_success), ShadowToast.getTextOfLatestToast());
        assertEquals(title, DataSupport.order("id").find(PsychologicalTestFavorites.class).get(0).getTitle());

        // The second menu item opens a report dialog. Its text field is the first child of
        // groupView, and its second button sends, saving the reason locally.
        reader.findViewById(R.id.btnRight).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listItems)).performItemClick(null, 1, 1);
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) ((FrameLayout) report.findViewById(R.id.groupView)).getChildAt(0)).setText("答案写错了");
        report.findViewById(R.id.btn2).performClick();
        assertEquals("答案写错了", DataSupport.order("id").find(LocalPsychologicalTestError.class).get(0).getReason());

        // The second right button opens the comments screen.
        reader.findViewById(R.id.btnRight2).performClick();
        assertEquals(PsychologicalTestCommentActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void myListsShowAndDeleteFavourite() {
        ReadPsychologicalTestActivity reader = start(ReadPsychologicalTestActivity.class, openFirstTest());
        String title = ((TextView) reader.findViewById(R.id.textTitle)).getText().toString();
        reader.findViewById(R.id.btnRight).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listItems)).performItemClick(null, 0, 0);

        // Reading and favouring above fill both lists. The records list's first row must be the
        // test just read, and tapping it reopens the reader.
        ReadRecordActivity.open(reader);
        ListView records = (ListView) start(ReadRecordActivity.class, next()).findViewById(R.id.listData);
        assertEquals(title, row(records, 0, R.id.textTitle));
        records.performItemClick(null, 0, 0);
        assertEquals(ReadPsychologicalTestActivity.class.getName(), next().getComponent().getClassName());

        FavoritesActivity.open(reader);
        FavoritesActivity favorites = start(FavoritesActivity.class, next());
        ListView list = (ListView) favorites.findViewById(R.id.listData);
        assertEquals(title, row(list, 0, R.id.textTitle));
        // Long-press row 0 and confirm with the second button; the list must then hold only its
        // footer, and the favourites table must be empty.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        assertEquals(favorites.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals(0, DataSupport.order("id").find(PsychologicalTestFavorites.class).size());
    }
    @Test
    public void readRecordsPageOnAfterADelete() throws Exception {
        // Seeds 45 test records, t0 to t44. Here the records tab is 0 and one stop is used, and
        // deleting t44 leaves t43 down to t5.
        NewsTest.seed(i -> new PsychologicalTestReadRecord(new Gson().fromJson(
                "{\"objectId\":\"t" + i + "\",\"title\":\"t" + i + "\"}", PsychologicalTest.class)));
        assertEquals(NewsTest.titles("t", 43, 5), NewsTest.page(ReadRecordActivity.class, 0, R.id.textTitle, true, 1));
    }

    @Test
    public void commentsNeedLoginAndListTheSentComment() {
        ReadPsychologicalTestActivity reader = start(ReadPsychologicalTestActivity.class, openFirstTest());
        reader.findViewById(R.id.btnRight2).performClick();
        Intent intent = next();
        PsychologicalTestCommentActivity comments = start(PsychologicalTestCommentActivity.class, intent);
        // Sending while signed out must open the login screen.
        comments.findViewById(R.id.btnSend).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        User user = new User();
        user.setUsername("xiaoming");
        user.setPassword("123456");
        user.setNickname("小明");
        // Signs up a user with a listener that ignores the outcome; idle then gives the sign-up
        // time to finish.
        user.signUp(new SaveListener<User>() {
            @Override
            public void done(User u, BmobException e) {
            }
        });
        idle();
        EditText edit = (EditText) comments.findViewById(R.id.editComment);
        comments.findViewById(R.id.btnSend).performClick();
        // An empty comment must set the empty-field error on the edit box.
        assertEquals(comments.getString(R.string.empty_error_label), String.valueOf(edit.getError()));
        edit.setText("准得很");
        // A non-empty comment must show the success toast and appear as the first row.
        comments.findViewById(R.id.btnSend).performClick();
        idle();
        assertEquals(comments.getString(R.string.send_comment_success), ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) comments.findViewById(R.id.listData);
        assertEquals("准得很", row(list, 0, R.id.textContent));

        // Starting the screen again with the same intent must reload the comment, now shown with
        // the user's nickname.
        ListView again = (ListView) start(PsychologicalTestCommentActivity.class, intent).findViewById(R.id.listData);
        assertEquals("小明", row(again, 0, R.id.textNickname));
        assertEquals("准得很", row(again, 0, R.id.textContent));
    }
}
