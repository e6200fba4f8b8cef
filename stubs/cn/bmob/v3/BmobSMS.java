/*
 * Stand-in for the Bmob SDK's SMS service. No SMS can be sent from here: requestSMSCode makes a
 * random 6-digit code for the mobile number, writes it to the Android log (tag "BmobSMS") and keeps
 * it in the SharedPreferences file "bmob_sms" with the mobile number as key, where a run or a test
 * reads it to enter it:
 * context.getSharedPreferences("bmob_sms", Context.MODE_PRIVATE).getString(mobile, null).
 * BmobUser.resetPasswordBySMSCode accepts a kept code once.
 */
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Locale;
import java.util.Map;
import java.util.Random;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

public class BmobSMS {
    private static final Random RANDOM = new Random();

    public static void requestSMSCode(String mobile, String template, final QueryListener<Integer> listener) {
        Context context = Bmob.getApplicationContext();
        final BmobException e;
        final Integer smsId;
        if (context == null) {
            e = new BmobException(9001, "Bmob is not initialized.");
            smsId = null;
        } else {
            String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
            prefs(context).edit().putString(mobile, code).commit();
            Log.i("BmobSMS", "SMS code for " + mobile + " (template " + template + "): " + code);
            e = null;
            smsId = RANDOM.nextInt(Integer.MAX_VALUE);
        }
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.done(smsId, e);
            }
        });
    }

    /**
     * The mobile number the code was sent to, or null.
     */
    static String mobileOf(String code) {
        Context context = Bmob.getApplicationContext();
        if (context != null) {
            for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
                if (entry.getValue().equals(code)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    static void consume(String mobile) {
        prefs(Bmob.getApplicationContext()).edit().remove(mobile).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("bmob_sms", Context.MODE_PRIVATE);
    }
}
