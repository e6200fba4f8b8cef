/*
 * Stand-in for the Baidu location SDK's client (a device and its location servers, not served).
 * Each requestLocation() while started reports one network fix (locType 161) whose province and
 * city come from the system properties "location.province" and "location.city"; without them it
 * reports a network failure (locType 63). Reports arrive on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();
    private boolean mStarted;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }

    public void requestLocation() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) {
                    return;
                }
                String province = System.getProperty("location.province");
                String city = System.getProperty("location.city");
                BDLocation location = province == null || city == null
                        ? new BDLocation(BDLocation.TypeNetWorkException, null, null)
                        : new BDLocation(BDLocation.TypeNetWorkLocation, province, city);
                for (BDAbstractLocationListener listener : new ArrayList<>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
