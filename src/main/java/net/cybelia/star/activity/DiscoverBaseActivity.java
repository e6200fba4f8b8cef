/*
 * Base for the screens started from the discover list. openDiscover starts any such screen by
 * class name, with an id and a title as extras. onCreate reads the title back into mTitle for
 * subclasses, and readAsset loads a packaged page as text.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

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

    /**
     * The target is named by a string, so a bad name shows up only when startActivity runs.
     * Entries in extras are added last and overwrite the id or title if they use the same keys.
     */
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

    /**
     * Reads an asset given as "file:///android_asset/<path>"; null when it cannot be read.
     */
    protected String readAsset(String url) {
        try {
            // Drops the first ASSET_ROOT_DIR.length() characters without checking them, so url
            // must begin with that prefix. What is left is the path handed to the asset manager.
            InputStream in = getAssets().open(url.substring(Constants.ASSET_ROOT_DIR.length()));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            // The whole byte buffer is decoded as UTF-8 in one go, so a multi-byte character split
            // across two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
