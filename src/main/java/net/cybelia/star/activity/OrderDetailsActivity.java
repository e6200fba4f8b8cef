/*
 * Shows one order as a list of label and value rows. The rows are added to the layout's content
 * group in this order: id, name, description, amount, payment state, pay type and creation time.
 * open stores the order under the key "extra_order", and onCreate reads it back with that same
 * key, so the two must change together. The back button only finishes the screen.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.bmob.OrderForm;

/**
 * One order: its id (the activation code of a paid, unused VIP order) and what was paid.
 */
public class OrderDetailsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        ((TextView) findViewById(R.id.textTitle)).setText(R.string.order_details);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // There is no null check here. The screen must be started with an OrderForm under this
        // key, as open does, or getObjectId below throws.
        OrderForm order = (OrderForm) getIntent().getSerializableExtra("extra_order");
        ViewGroup group = (ViewGroup) findViewById(R.id.groupContent);
        group.addView(createHorizontalItem(group, getString(R.string.order_id_label), order.getObjectId(), true));
        group.addView(createHorizontalItem(group, getString(R.string.order_name_label), order.getName(), false));
        group.addView(createHorizontalItem(group, getString(R.string.order_descript_label), order.getDescript(), false));
        // getMoney returns 0 when the amount is unset, so a missing amount shows as a formatted
        // zero. For example, 12.5 reaches rmb_format as the string "12.5".
        group.addView(createHorizontalItem(group, getString(R.string.order_money_label),
                getString(R.string.rmb_format, String.valueOf(order.getMoney())), false));
        // getIsPay counts a null flag as unpaid, so an order whose state was never set shows as
        // not paid.
        group.addView(createHorizontalItem(group, getString(R.string.order_state_label),
                getString(order.getIsPay() ? R.string.already_payment : R.string.no_payment), false));
        group.addView(createHorizontalItem(group, getString(R.string.order_pay_type_label), order.getPayType(), false));
        group.addView(createHorizontalItem(group, getString(R.string.order_time_label), order.getCreatedAt(), false));
    }

    public static void open(Context context, OrderForm order) {
        context.startActivity(new Intent(context, OrderDetailsActivity.class).putExtra("extra_order", order));
    }
}
