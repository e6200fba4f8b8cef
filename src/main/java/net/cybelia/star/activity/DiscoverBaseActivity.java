package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.cybelia.star.constant.Constants;

/**
 * Base of the screens that the discover list opens; mTitle is the item's name.
 */
public class DiscoverBaseActivity extends BaseActivity {
    protected String mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = getIntent().getStringExtra(Constants.EXTRA_TITLE);
    }

    public static void openDiscover(Context context, String className, int id, String name, Bundle extras) {
        Intent intent = new Intent();
        intent.setClassName(context, className);
        intent.putExtra(Constants.EXTRA_ID, id);
        intent.putExtra(Constants.EXTRA_TITLE, name);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }
}
