package net.cybelia.star.app;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main looper; screens override handleMessage.
 */
public class MyHandler extends Handler {

	public MyHandler() {
		super(Looper.getMainLooper());
	}
}
