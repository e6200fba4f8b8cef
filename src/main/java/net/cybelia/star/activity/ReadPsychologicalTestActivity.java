/*
 * Displays one psychological test that open passed in, and keeps local records of it in the
 * LitePal database. onCreate reads the test, renders its title and body as HTML, and replaces any
 * earlier read record for the same objectId. The comment button opens the test's comment screen.
 * The menu button's list maps through MENU_IDS to favor, which toggles a favourite row, or to
 * reportError, which saves a local error row with the reason typed. open and onCreate share the
 * key Constants.EXTRA_DATA.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.litepal.LocalPsychologicalTestError;
import net.cybelia.star.litepal.PsychologicalTestFavorites;
import net.cybelia.star.litepal.PsychologicalTestReadRecord;

import org.litepal.crud.DataSupport;

/**
 * Shows a test and records the reading; the menu favours it or reports an error, the comment
 * button opens its comments.
 */
public class ReadPsychologicalTestActivity extends BaseActivity implements View.OnClickListener {

    /** Menu entries in the order of R.array.read_menu. */
    private static final int[] MENU_IDS = {Constants.ID_FAVORITES, Constants.ID_REPORT_ERROR};

    /**
     * Set once in onCreate. The display, the records and the comment screen all work on this one
     * test.
     */
    private PsychologicalTest mData;
    /**
     * The back button and two right-hand header slots of the shared activity_read layout. This
     * screen fills both slots, while the news screen uses only btnRight.
     */
    private ImageButton mBtnBack, mBtnComments, mBtnMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        // The key differs from the news screen's (EXTRA_DATA, not EXTRA_NEWS). There is no null
        // check, so the test must be in the intent.
        mData = (PsychologicalTest) getIntent().getSerializableExtra(Constants.EXTRA_DATA);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        // btnRight2 becomes the comment button, and btnRight below becomes the menu.
        mBtnComments = (ImageButton) findViewById(R.id.btnRight2);
        mBtnMenu = (ImageButton) findViewById(R.id.btnRight);
        mBtnBack.setOnClickListener(this);
        mBtnComments.setOnClickListener(this);
        mBtnMenu.setOnClickListener(this);
        mBtnComments.setImageResource(R.drawable.ic_comment);
        mBtnComments.setVisibility(View.VISIBLE);
        mBtnMenu.setImageResource(R.drawable.ic_menu);
        mBtnMenu.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.textTitle)).setText(Html.fromHtml(String.valueOf(mData.getTitle())));
        ((TextView) findViewById(R.id.textContent)).setText(Html.fromHtml(String.valueOf(mData.getContent())));
        // One record per test: reading it again moves it to the top.
        DataSupport.deleteAll(PsychologicalTestReadRecord.class, "objectId = ?", mData.getObjectId());
        new PsychologicalTestReadRecord(mData).save();
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three buttons, and a comparison by identity tells which was
        // pressed.
        if (v == mBtnBack) {
            finish();
        } else if (v == mBtnComments) {
            // Hands the whole test to the comment screen, so that screen does not need to load it
            // again.
            PsychologicalTestCommentActivity.open(this, mData);
        } else if (v == mBtnMenu) {
            // which is the position in R.array.read_menu. MENU_IDS must match that array's order
            // and length, or the wrong action runs or the lookup goes out of bounds.
            new AlertDialog.Builder(this).setDialogItems(R.array.read_menu, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (MENU_IDS[which] == Constants.ID_FAVORITES) {
                        favor();
                    } else if (MENU_IDS[which] == Constants.ID_REPORT_ERROR) {
                        reportError();
                    }
                }
            }).show();
        }
    }

    /**
     * Favours the test, or takes it out of the favourites when it is there already.
     */
    private void favor() {
        // deleteAll returns how many rows it removed. A count above zero means the test was a
        // favourite and has now been removed. A count of zero saves a new row, so repeated taps
        // switch between the two states.
        if (DataSupport.deleteAll(PsychologicalTestFavorites.class, "objectId = ?", mData.getObjectId()) > 0) {
            toast(R.string.cancel_favor_success);
        } else {
            new PsychologicalTestFavorites(mData).save();
            toast(R.string.favor_success);
        }
    }

    private void reportError() {
        // Created for each dialog and captured by the OK listener, which reads its text when OK is
        // pressed.
        final EditText editReason = new EditText(this);
        editReason.setHint(R.string.report_error_hint);
        // Auto-dismiss stays on, so OK closes the dialog even when the reason is empty and only
        // the toast reports it.
        new AlertDialog.Builder(this).setDialogTitle(R.string.report_error_label).setDialogView(editReason)
                .setButton2(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String reason = editReason.getText().toString();
                        if (TextUtils.isEmpty(reason)) {
                            toast(R.string.empty_error_label);
                        } else {
                            // Stored only in the local database, with the test and the reason.
                            new LocalPsychologicalTestError(mData, reason).save();
                            toast(R.string.report_error_success);
                        }
                    }
                }).setButton1(R.string.cancel, null).show();
    }

    /**
     * Uses the same key, Constants.EXTRA_DATA, that onCreate reads. The test travels as a
     * Serializable extra.
     */
    public static void open(Context context, PsychologicalTest data) {
        Intent intent = new Intent(context, ReadPsychologicalTestActivity.class);
        intent.putExtra(Constants.EXTRA_DATA, data);
        context.startActivity(intent);
    }
}
