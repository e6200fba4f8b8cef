/*
 * Stand-in for the Bmob SDK's entry point. The Bmob cloud cannot be reached, so the "backend" is
 * kept on this machine (see BmobStore); initialize only keeps the application context for it.
 * Every callback of the stand-in is delivered on the main thread.
 */
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

public class Bmob {
    private static Context sContext;

    public static void initialize(Context context, String appId) {
        sContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    /**
     * Answers the current time in seconds, as Bmob's server does.
     */
    public static void getServerTime(final QueryListener<Long> listener) {
        final long seconds = System.currentTimeMillis() / 1000;
        post(new Runnable() {
            @Override
            public void run() {
                listener.done(seconds, null);
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void done(final UpdateListener listener, final BmobException e) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.done(e);
            }
        });
    }
}
