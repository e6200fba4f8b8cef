package net.cybelia.star.activity;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.litepal.NewsFavorites;
import net.cybelia.star.litepal.NewsReadRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static net.cybelia.star.activity.PsychologicalTestsTest.idle;
import static net.cybelia.star.activity.PsychologicalTestsTest.next;
import static net.cybelia.star.activity.PsychologicalTestsTest.openDiscover;
import static net.cybelia.star.activity.PsychologicalTestsTest.row;
import static net.cybelia.star.activity.PsychologicalTestsTest.start;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Test
    public void newsListOpensItemWhichIsRecordedFavouredAndReported() {
        openDiscover(NewsActivity.class, 21, "星闻");
        NewsActivity news = start(NewsActivity.class, next());
        ListView list = (ListView) news.findViewById(R.id.listData);
        assertEquals(3, list.getAdapter().getCount());
        String title = row(list, 0, R.id.textTitle);
        list.performItemClick(null, 0, 0);

        ReadNewsActivity reader = start(ReadNewsActivity.class, next());
        assertEquals(title, ((TextView) reader.findViewById(R.id.textTitle)).getText().toString());
        assertEquals(title, DataSupport.order("id").find(NewsReadRecord.class).get(0).getTitle());
        reader.findViewById(R.id.btnRight).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listItems)).performItemClick(null, 0, 0);
        assertEquals(1, DataSupport.order("id").find(NewsFavorites.class).size());
        reader.findViewById(R.id.btnRight).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listItems)).performItemClick(null, 1, 1);
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) ((FrameLayout) report.findViewById(R.id.groupView)).getChildAt(0)).setText("日期不对");
        report.findViewById(R.id.btn2).performClick();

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
