/*
 * Stand-in for the Tencent GDT splash ad (an ad service, not served): it has no ad to show, so
 * fetchAndShowIn reports onNoAD on the main thread.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    public static final int ERROR_NO_AD = 5004;

    private final SplashADListener mListener;

    public SplashAD(Activity activity, String appId, String posId, SplashADListener listener) {
        mListener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onNoAD(new AdError(ERROR_NO_AD, "no ad"));
            }
        });
    }
}
