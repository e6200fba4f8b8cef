/*
 * Hosts an OrderFragment under a titled bar for the user given to open, read back from the intent
 * as a Serializable extra.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.bmob.User;
import net.cybelia.star.fragment.OrderFragment;

/**
 * The orders of a user, each opening its details.
 */
public class OrderActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        ((TextView) findViewById(R.id.textTitle)).setText(R.string.my_orders);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On recreation the FragmentManager restores the fragment it already holds. A new one is
        // created only on first start, because replacing it again would discard the restored
        // fragment and its state.
        if (savedInstanceState == null) {
            OrderFragment fragment = new OrderFragment();
            fragment.setArguments((User) getIntent().getSerializableExtra("extra_user"), true);
            mFragmentManager.beginTransaction().replace(R.id.content, fragment).commit();
        }
    }

    public static void open(Context context, User user) {
        // The "extra_user" key must match the one read in onCreate. User is put through the
        // Serializable overload of putExtra.
        context.startActivity(new Intent(context, OrderActivity.class).putExtra("extra_user", user));
    }
}
