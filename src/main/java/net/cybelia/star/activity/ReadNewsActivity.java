/*
 * Displays one news item that open passed in, and keeps local records of it in the LitePal
 * database. onCreate reads the item, renders its title and body as HTML, and replaces any earlier
 * read record for the same objectId. The menu button opens a list dialog. Its positions map
 * through MENU_IDS to favor, which toggles a favourite row, or to reportError, which asks for a
 * reason and stores a local error row. open and onCreate share the key Constants.EXTRA_NEWS.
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
import net.cybelia.star.bmob.News;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.litepal.LocalNewsError;
import net.cybelia.star.litepal.NewsFavorites;
import net.cybelia.star.litepal.NewsReadRecord;

import org.litepal.crud.DataSupport;

/**
 * Shows a news item and records the reading; the menu favours it or reports an error.
 */
public class ReadNewsActivity extends BaseActivity implements View.OnClickListener {

    /** Menu entries in the order of R.array.read_menu. */
    private static final int[] MENU_IDS = {Constants.ID_FAVORITES, Constants.ID_REPORT_ERROR};

    /**
     * Set once in onCreate. The display, the read record, favouriting and error reports all use
     * this one item.
     */
    private News mData;
    private ImageButton mBtnBack, mBtnMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        // The item must be in the intent: there is no null check, and getTitle below would fail
        // without it.
        mData = (News) getIntent().getSerializableExtra(Constants.EXTRA_NEWS);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnMenu = (ImageButton) findViewById(R.id.btnRight);
        mBtnBack.setOnClickListener(this);
        mBtnMenu.setOnClickListener(this);
        mBtnMenu.setImageResource(R.drawable.ic_menu);
        mBtnMenu.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.textTitle)).setText(Html.fromHtml(String.valueOf(mData.getTitle())));
        ((TextView) findViewById(R.id.textContent)).setText(Html.fromHtml(String.valueOf(mData.getContent())));
        // One record per item: reading it again moves it to the top.
        DataSupport.deleteAll(NewsReadRecord.class, "objectId = ?", mData.getObjectId());
        new NewsReadRecord(mData).save();
    }

    @Override
    public void onClick(View v) {
        // Both header buttons share this listener, and a comparison by identity tells which one
        // was pressed.
        if (v == mBtnBack) {
            finish();
        } else if (v == mBtnMenu) {
            // which is the position in R.array.read_menu. MENU_IDS must keep the same order and
            // length as that array, or the wrong action runs or the lookup goes out of bounds. The
            // dialog closes by itself after the item runs.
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
     * Favours the item, or takes it out of the favourites when it is there already.
     */
    private void favor() {
        // deleteAll returns how many rows it removed. A positive count means the item was a
        // favourite, and the toggle ends with it removed. Zero means it was absent, so a new row
        // is saved. Deleting by objectId also clears every copy if there were several.
        if (DataSupport.deleteAll(NewsFavorites.class, "objectId = ?", mData.getObjectId()) > 0) {
            toast(R.string.cancel_favor_success);
        } else {
            new NewsFavorites(mData).save();
            toast(R.string.favor_success);
        }
    }

    private void reportError() {
        // The field is created for each dialog and captured by the OK listener, which reads its
        // text only when OK is pressed.
        final EditText editReason = new EditText(this);
        editReason.setHint(R.string.report_error_hint);
        // Auto-dismiss is left on, so the dialog closes on OK even when the reason is empty. The
        // user then has to reopen it from the menu.
        new AlertDialog.Builder(this).setDialogTitle(R.string.report_error_label).setDialogView(editReason)
                .setButton2(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String reason = editReason.getText().toString();
                        if (TextUtils.isEmpty(reason)) {
                            toast(R.string.empty_error_label);
                        } else {
                            // The report is stored in the local database together with the reason
                            // text, keyed to this item.
                            new LocalNewsError(mData, reason).save();
                            toast(R.string.report_error_success);
                        }
                    }
                }).setButton1(R.string.cancel, null).show();
    }

    /**
     * Puts the item under Constants.EXTRA_NEWS, the key onCreate reads. News goes in as a
     * Serializable extra.
     */
    public static void open(Context context, News data) {
        Intent intent = new Intent(context, ReadNewsActivity.class);
        intent.putExtra(Constants.EXTRA_NEWS, data);
        context.startActivity(intent);
    }
}
