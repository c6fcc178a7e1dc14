/*
 * Lets the user edit their nickname, saves it to the server, then hands the new name back to the
 * calling screen. initViews adds a greyed, disabled save item and a cancel item, then fills the
 * input with the "nickname" intent extra. The text watcher turns save on after the first real
 * edit. Pressing save validates the text, keeps it in submittedNickname and sends one of two
 * requests depending on the account role. Either success path goes through saveNickname, which
 * updates the cached account and finishes with RESULT_OK.
 */
package com.zenvidor.hongyan.android.function.mine.editinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.account.request.SetNicknameRequest;
import com.zenvidor.hongyan.android.function.mine.request.UpdateUserRequest;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import org.json.JSONObject;

public class NicknameActivity extends SystemBarTintActivity {


    private SimpleActionBar actionBar;
    private EditText nicknameInput;
    private ImageView clearButton;
    private ProgressBar loadingBar;

    // The first change comes from filling in the current nickname and must not enable saving
    private boolean ignoreNextChange = true;

    // The nickname that was sent to the server with the latest save request
    private String submittedNickname;


    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_clear:
                    nicknameInput.setText("");
                    break;
            }
        }
    };

    /**
     * Skips the change caused by prefilling the text. On the first real edit it replaces the
     * greyed save item with one in the primary text colour and enables it.
     */
    private TextWatcher nicknameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (ignoreNextChange) {
                ignoreNextChange = false;
                return;
            }
            // Once save is enabled, every later edit returns here, so the menu item is rebuilt
            // only once. Clearing the text afterwards leaves save enabled, and the check on click
            // rejects the empty name.
            if (findViewById(R.id.menu_save).isEnabled()) {
                return;
            }
            actionBar.removeMenuItem(0);
            actionBar.addMenuItem(getString(R.string.save), R.id.menu_save, R.color.primary_text_color_new);
            findViewById(R.id.menu_save).setEnabled(true);
        }


    };

    /**
     * Reads submittedNickname rather than the input, so the value cached and returned is the one
     * validated at click time, even if the text was edited while the request ran.
     */
    private void saveNickname() {
        String nickname = submittedNickname;
        // Updates the cached account and calls refreshRongUserInfo before returning the name under
        // the "nickname" extra.
        AccountManager.getInstance().setNickname(nickname);
        AccountManager.getInstance().refreshRongUserInfo();
        Intent result = new Intent();
        result.putExtra("nickname", nickname);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);
        initViews();
    }

    public void initViews() {
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.title_nickname);
        actionBar.addMenuItem(getString(R.string.save), R.id.menu_save,
                R.color.menu_item_black_unable_color);
        // Save starts disabled, so the unchanged prefilled name cannot be submitted until the
        // watcher enables it.
        findViewById(R.id.menu_save).setEnabled(false);
        actionBar.addMenuItem(getString(R.string.cancel), R.id.menu_cancel);
        actionBar.setOnMenuItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every item other than cancel is treated as save.
                if (v.getId() == R.id.menu_cancel) {
                    finish();
                } else {
                    String nickname = nicknameInput.getText().toString();
                    // An invalid name shows a hint toast and sends nothing, so neither the loading
                    // bar nor submittedNickname changes.
                    if (!ImageCropper.isValidNickname(nickname)) {
                        ToastUtils.showToast(R.string.tips_editnickname);
                        return;
                    }
                    submittedNickname = nickname;
                    loadingBar.setVisibility(View.VISIBLE);
                    // Role users set the name through the perfectuserinfo API, and other accounts
                    // update the single "nickname" field through the user updateinfo endpoint.
                    // Both paths hide the loading bar, then either call saveNickname or toast the
                    // server's error message and stay on this screen.
                    if (AccountManager.getInstance().isUserRole()) {
                        String url = ApiUrls.apiUrl("perfectuserinfo");
                        new SetNicknameRequest(url, nicknameInput.getText().toString(),null, new SecureRequest.ResponseListener<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                loadingBar.setVisibility(View.GONE);
                                saveNickname();
                            }

                            @Override
                            public void onError(ErrorCollector errorCollector) {
                                loadingBar.setVisibility(View.GONE);
                                ToastUtils.showToast(errorCollector.getMessage());
                            }
                        }).execute();
                    } else {

                        String url = ApiUrls.userUrl("updateinfo");
                        new UpdateUserRequest(url, "nickname",nicknameInput.getText().toString(), new SecureRequest.ResponseListener<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                loadingBar.setVisibility(View.GONE);
                                saveNickname();
                            }

                            @Override
                            public void onError(ErrorCollector errorCollector) {
                                loadingBar.setVisibility(View.GONE);
                                ToastUtils.showToast(errorCollector.getMessage());
                            }
                        }).execute();
                    }
                }

            }
        });

        nicknameInput = (EditText) findViewById(R.id.et_nickname);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        // Alpha 100 out of 255 draws the clear button's background at about 40% opacity.
        clearButton.getBackground().setAlpha(100);

        // The watcher is attached before the prefill so that setText triggers it once and uses up
        // ignoreNextChange. Reversing these two lines would make the user's first edit the ignored
        // one.
        nicknameInput.addTextChangedListener(nicknameWatcher);
        nicknameInput.setText(getIntent().getStringExtra("nickname"));
        // Places the cursor after the prefilled text.
        nicknameInput.setSelection(nicknameInput.getText().length());
        clearButton.setOnClickListener(clearClickListener);

    }
}
