/*
 * Stand-in for Bmob Pay (c.b.BP), the billing plugin that hands a payment to Alipay or WeChat.
 * There is no payment service on this machine, so every payment stays unpaid: pay gives the order
 * a number through PListener.orderId, then reports PListener.fail(-1, reason).
 *
 * Only test code can make payments succeed: a test class in package c.b (under src/test/java) sets
 * the package-private BP.paid = true (and back to false after); pay then reports succeed() instead.
 * Main code never sets it.
 */
package c.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;
import java.util.UUID;

public class BP {
    static boolean paid;

    /**
     * No pay plugin is needed on this machine, so it always counts as installed and up to date.
     */
    public static boolean isAppUpToDate(Context context, String packageName, int minVersion) {
        return true;
    }

    public static void pay(String name, String body, final double price, final boolean alipay,
            final PListener listener) {
        final String orderId = UUID.randomUUID().toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.orderId(orderId);
                if (paid) {
                    listener.succeed();
                } else {
                    listener.fail(-1, String.format(Locale.US, "no %s payment service on this machine:"
                            + " order %s of %.2f not paid", alipay ? "Alipay" : "WeChat", orderId, price));
                }
            }
        });
    }
}
