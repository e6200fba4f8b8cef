package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Stand-in for the MultiImageSelector library's picker screen: it lets the system pick an image
 * (ACTION_GET_CONTENT), copies it to the cache dir under the crop name and answers its path in a
 * one-item list under EXTRA_RESULT. A cancelled pick answers RESULT_CANCELED.
 */
public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_CROP_NAME = "crop_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String name = getIntent().getStringExtra(EXTRA_CROP_NAME);
        File file = new File(getCacheDir(), name != null ? name : "select.jpg");
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                ArrayList<String> result = new ArrayList<>();
                result.add(file.getAbsolutePath());
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
