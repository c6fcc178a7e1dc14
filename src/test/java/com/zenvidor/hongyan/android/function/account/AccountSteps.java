package com.zenvidor.hongyan.android.function.account;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.account.login.QuickRegisterLoginActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;

import java.util.Map;

import standin.server.AccountApi;

/** Steps the account tests share: the way from the launcher to the login pages, and typing. */
final class AccountSteps {
    private AccountSteps() {
    }

    /** Launches the app as a new user, agrees to the privacy dialog and ticks the agreement box. */
    static QuickRegisterLoginActivity atQuickRegisterLogin(AppDriver driver) {
        driver.launch();
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.tvPositive);
        QuickRegisterLoginActivity page = driver.follow(QuickRegisterLoginActivity.class, true);
        ((CheckBox) page.findViewById(R.id.cbPrivacy)).setChecked(true);
        return page;
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The code the stand-in server "sent" to the phone. */
    static String smsCode(String mobile) {
        Map<String, String> codes = AccountApi.smsCodes(AppDriver.server());
        AppDriver.await("an SMS code for " + mobile, () -> codes.containsKey(mobile));
        return codes.get(mobile);
    }
}
