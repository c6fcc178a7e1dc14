/*
 * Shows the withdrawal screen for a given amount. start() puts the amount into the launching
 * intent. onCreate sets up the title bar, whose back button closes the screen, reads the amount
 * back under the same key, and hands it to a new WithdrawFragment placed in the layout's
 * container.
 */
package com.zenvidor.hongyan.android.function.Invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

/**
 * 提现页：承载 WithdrawFragment，并把可提现金额交给它
 */
public class CheckOutActivity extends SystemBarTintActivity {
    private static final String EXTRA_AVAILABLE_MONEY = "available_money";

    /**
     * The amount travels as a float extra under EXTRA_AVAILABLE_MONEY, the same key onCreate
     * reads, so both sides must keep that key and type in step.
     */
    public static void start(Context context, float availableMoney) {
        Intent starter = new Intent(context, CheckOutActivity.class);
        starter.putExtra(EXTRA_AVAILABLE_MONEY, availableMoney);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out);
        SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(getString(R.string.with_draw));
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WithdrawFragment fragment = new WithdrawFragment();
        // The amount is written to the fragment's field before the transaction commits. A missing
        // extra yields 0.
        fragment.availableMoney = getIntent().getFloatExtra(EXTRA_AVAILABLE_MONEY, 0);
        // replace removes any fragment already in fl_withdraw, such as one brought back when the
        // activity is recreated, so the container holds only the new fragment that carries the
        // amount.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_withdraw, fragment).commit();
    }
}
