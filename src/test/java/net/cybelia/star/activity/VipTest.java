/*
 * Tests the VIP store, the reward payment screen and the order list against a local backend, with
 * payments that fail unless a test turns success on. Every test starts with the two payment apps'
 * packages installed and a freshly signed-up account, which is then read back with
 * BmobUser.getCurrentUser. Clicks, typing and toasts go through AccountTest's helpers. Results
 * from background list loads are awaited with waitForList, which polls until an adapter reaches a
 * count. Callbacks posted to the main looper are run with ShadowLooper.idleMainLooper.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import c.b.PaidBilling;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import net.cybelia.star.R;
import net.cybelia.star.bmob.OrderForm;
import net.cybelia.star.bmob.User;
import net.cybelia.star.fragment.OrderFragment;
import net.cybelia.star.util.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;

import static net.cybelia.star.activity.AccountTest.click;
import static net.cybelia.star.activity.AccountTest.toast;
import static net.cybelia.star.activity.AccountTest.type;
import static net.cybelia.star.activity.PsychologicalTestsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipTest {

    @Before
    public void installPayApps() {
        // Both payment buttons need their app present in the package manager, or they would stop
        // before starting a payment.
        for (String name : new String[] {"com.tencent.mm", "com.eg.android.AlipayGphone"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        AccountTest.signUp("alice", "secret1", "13800000001");
    }

    /** Lets the background list tasks finish and their results reach the screen. */
    static void waitForList(ListView list, int count) throws InterruptedException {
        // This polls for up to 50 × 100 ms, about 5 seconds, and stops as soon as the count is
        // reached. The assert then demands that exact count, so extra rows also fail.
        for (int i = 0; i < 50 && list.getAdapter().getCount() < count; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, list.getAdapter().getCount());
    }

    static VipActivity openStore() throws InterruptedException {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The store must list three packages before any test clicks it.
        waitForList((ListView) vip.findViewById(R.id.listVip), 3);
        return vip;
    }

    @Test
    public void storeListsPackagesAndPayEndsUnpaid() throws InterruptedException {
        VipActivity vip = openStore();
        ListView list = (ListView) vip.findViewById(R.id.listVip);
        // The first package is preselected at 3.0. Clicking position 1 switches the shown price to
        // 8.0.
        assertEquals("3.0", ((TextView) vip.findViewById(R.id.textMoney)).getText().toString());
        list.performItemClick(null, 1, 1);
        assertEquals("8.0", ((TextView) vip.findViewById(R.id.textMoney)).getText().toString());

        click(vip, R.id.btnWeixinPay);
        assertEquals(vip.getString(R.string.pay_failure), toast());
        click(vip, R.id.btnAlipay);
        assertEquals(vip.getString(R.string.pay_failure), toast());
        // Neither failed payment may grant VIP.
        assertFalse(UserUtils.isVIP(BmobUser.getCurrentUser(User.class)));

        // The id of an order that was never paid is no activation code; nor is an unknown id.
        OrderActivity.open(vip, BmobUser.getCurrentUser(User.class));
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class, shadowOf(vip).getNextStartedActivity()).setup().get();
        // Two order rows are expected after the two pay attempts above.
        waitForList((ListView) orders.findViewById(R.id.listData), 2);
        ListView orderList = (ListView) orders.findViewById(R.id.listData);
        orderList.performItemClick(null, 0, 0);
        Intent details = shadowOf(orders).getNextStartedActivity();
        OrderDetailsActivity detailsActivity = Robolectric.buildActivity(OrderDetailsActivity.class, details).setup().get();
        // The code is the first textValue inside the details content, which is the order's id.
        String code = ((TextView) detailsActivity.findViewById(R.id.groupContent).findViewById(R.id.textValue)).getText().toString();

        type(vip, R.id.editCode, code);
        click(vip, R.id.btnActivate);
        assertEquals(vip.getString(R.string.activation_code_invalid), toast());
        type(vip, R.id.editCode, "unknown");
        click(vip, R.id.btnActivate);
        assertEquals(vip.getString(R.string.no_activation_code), toast());
    }

    @Test
    public void paidOrderExtendsVipAndIsListed() throws InterruptedException {
        VipActivity vip = openStore();
        // The flag is turned back off in finally, so that a click that throws cannot leave
        // payments succeeding for later tests.
        PaidBilling.set(true);
        try {
            click(vip, R.id.btnWeixinPay);
            // The payment result is posted to the main looper, so idling delivers it before the
            // toast and finish state are checked.
            ShadowLooper.idleMainLooper();
        } finally {
            PaidBilling.set(false);
        }
        assertEquals(vip.getString(R.string.block_ads_success), toast());
        assertTrue(vip.isFinishing());
        User user = BmobUser.getCurrentUser(User.class);
        Calendar inAMonth = Calendar.getInstance();
        inAMonth.add(Calendar.MONTH, 1);
        long deadline = UserUtils.getTimeMillis(user.getVipDeadline());
        // The deadline must be one month from now, within a 60 000 ms tolerance. The tolerance
        // absorbs the time that passes between the purchase and this check.
        assertTrue(Math.abs(deadline - inAMonth.getTimeInMillis()) < 60000);

        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class,
                new Intent(vip, OrderActivity.class).putExtra("extra_user", user)).setup().get();
        ListView list = (ListView) orders.findViewById(R.id.listData);
        waitForList(list, 1);
        // getView builds row 0 directly, so its text can be read without a layout pass.
        String row = net.cybelia.star.Screens.text(list.getAdapter().getView(0, null, list));
        assertTrue(row, row.contains(vip.getString(R.string.already_payment)));
    }

    @Test
    public void ordersReportAFailedQueryAndAListMadeOfflineIsNotRefreshed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        User user = BmobUser.getCurrentUser(User.class);
        OrderForm order = new OrderForm();
        order.setUser(user);
        order.setOrderId("o1");
        order.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
            }
        });
        // The save result is posted to the main looper, so this idle makes sure the order exists
        // before the screens query it.
        ShadowLooper.idleMainLooper();

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes the screen see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        OrderActivity offline = Robolectric.buildActivity(OrderActivity.class,
                new Intent(app, OrderActivity.class).putExtra("extra_user", user)).setup().get();
        ((OrderFragment) offline.getSupportFragmentManager().getFragments().get(0)).refreshData();
        idle();
        assertEquals(offline.getString(R.string.no_network), ((TextView) offline.findViewById(R.id.textHint)).getText().toString());

        // The store can't be read: the failure is shown and paging goes on.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        FileWriter store = new FileWriter(new File(app.getFilesDir(), "bmob_store.json"));
        store.write("not json");
        store.close();
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class,
                new Intent(app, OrderActivity.class).putExtra("extra_user", user)).setup().get();
        idle();
        assertEquals(orders.getString(R.string.load_failure), toast());
        // Exactly one footer must remain on the list after the failed load.
        assertEquals(1, ((ListView) orders.findViewById(R.id.listData)).getFooterViewsCount());
    }

    @Test
    public void rewardRejectsOutOfRangeAndEndsUnpaid() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, PayActivity.class).putExtra("extra_title", "Reward")
                .putExtra("extra_description", "Thanks").putExtra("extra_editable", true).putExtra("extra_money", 2.0);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        assertEquals("2.0", ((TextView) pay.findViewById(R.id.editMoney)).getText().toString());

        type(pay, R.id.editMoney, "0");
        click(pay, R.id.btnWeixinPay);
        // An amount of 0 is below the 0.01 minimum and 500 is above the 200.0 maximum, so each is
        // refused with its own toast before any payment starts.
        assertEquals(pay.getString(R.string.pay_minimum_amount, "0.01"), toast());
        type(pay, R.id.editMoney, "500");
        click(pay, R.id.btnAlipay);
        assertEquals(pay.getString(R.string.pay_maximum_amount, "200.0"), toast());
        type(pay, R.id.editMoney, "2.0");
        click(pay, R.id.btnAlipay);
        assertEquals(pay.getString(R.string.pay_failure), toast());
        // A failed payment leaves the pay screen open so the user can try again.
        assertFalse(pay.isFinishing());
    }
}
