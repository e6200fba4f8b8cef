/*
 * Stand-in for the Bmob SDK's file storage. Uploading copies the local file into the app's files
 * dir (bmob_files/) and gives it a file:// url; delete removes such a copy again. The store writes
 * it as {"__type":"File","filename":..,"url":..}.
 */
package cn.bmob.v3.datatype;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.UUID;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

public class BmobFile implements Serializable {
    private static final long serialVersionUID = 1L;

    private String filename;
    private String url;
    private transient File local;

    public BmobFile() {
    }

    public BmobFile(File file) {
        local = file;
        filename = file.getName();
    }

    public String getFilename() {
        return filename;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Copies the file on the calling thread, so a large file blocks that thread, unlike the Bmob
     * SDK, which uploads in the background. Only the listener call is posted to the main thread,
     * and this holds for error 9001 and error 9015 too.
     */
    public void uploadblock(final UploadFileListener listener) {
        BmobException error = null;
        Context context = Bmob.getApplicationContext();
        if (context == null) {
            error = new BmobException(9001, "Bmob is not initialized.");
        } else if (local == null || !local.isFile()) {
            error = new BmobException(9015, "file does not exist: " + local);
        } else {
            File dest = new File(dir(context), UUID.randomUUID().toString().substring(0, 8) + "_" + filename);
            try (InputStream in = new FileInputStream(local); OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                url = Uri.fromFile(dest).toString();
            } catch (IOException e) {
                error = new BmobException(9015, e.toString());
            }
        }
        final BmobException e = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.done(e);
            }
        });
    }

    /**
     * Removes the uploaded copy that url names; anything else (no url, another place) is error 151.
     */
    public void delete(final UpdateListener listener) {
        Context context = Bmob.getApplicationContext();
        File file = url != null && url.startsWith("file:") ? new File(Uri.parse(url).getPath()) : null;
        boolean deleted = context != null && file != null && dir(context).equals(file.getParentFile()) && file.delete();
        final BmobException e = deleted ? null : new BmobException(151, "file delete error: " + url);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.done(e);
            }
        });
    }

    private static File dir(Context context) {
        File dir = new File(context.getFilesDir(), "bmob_files");
        dir.mkdirs();
        return dir;
    }
}
