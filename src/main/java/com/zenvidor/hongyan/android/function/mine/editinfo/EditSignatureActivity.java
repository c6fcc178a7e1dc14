/*
 * Edits the signature passed in under the "signature" extra and saves it to the server. The save
 * item starts disabled. textWatcher turns it on whenever the trimmed text is non-empty, updates an
 * "n/50" counter, and removes characters once the text wraps past four lines. Save sends the
 * trimmed text through UpdateUserRequest to an endpoint chosen by the account role. On success it
 * returns that text as RESULT_OK under "signature" and finishes.
 */
package com.zenvidor.hongyan.android.function.mine.editinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.mine.request.UpdateUserRequest;
import com.zenvidor.hongyan.android.utils.TextViewUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import org.json.JSONObject;

/** 编辑个性签名界面 */
public class EditSignatureActivity extends SystemBarTintActivity {
    private SimpleActionBar actionBar;
    private TextView countText;
    private EditText signatureEdit;
    private ProgressBar loadingBar;
    /**
     * Enabled and disabled only through textWatcher after the initial setEnabled(false).
     */
    private TextView saveMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        initView();
    }

    /** 初始化控件等操作 */

    public void initView() {
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        this.actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.title_signature);
        // 初始化是不能点击的
        actionBar.addMenuItem(getString(R.string.finish), R.id.menu_save, R.color.menu_item_black_unable_color);
        // Looked up only after addMenuItem has added the item with id menu_save.
        this.saveMenuItem = (TextView) findViewById(R.id.menu_save);
        saveMenuItem.setEnabled(false);
        actionBar.addMenuItem(getString(R.string.cancel), R.id.menu_cancel);
        actionBar.setOnMenuItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other item, which here is only menu_save, triggers the save.
                if (v.getId() == R.id.menu_cancel) {
                    finish();
                } else {
                    // 保存并返回显示
                    loadingBar.setVisibility(View.VISIBLE);
                    String url;
                    // User-role accounts save through updateuser; all others use updateinfo.
                    if (AccountManager.getInstance().isUserRole()) {
                        url = ApiUrls.apiUrl("updateuser");
                    } else {
                        url = ApiUrls.userUrl("updateinfo");
                    }
                    // Sends the field name "signature" with the trimmed text.
                    new UpdateUserRequest(url, "signature", signatureEdit.getText().toString().trim(), new SecureRequest.ResponseListener<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            loadingBar.setVisibility(View.GONE);
                            ToastUtils.showToast(R.string.str_edit_success);
                            Intent data = new Intent();
                            // Re-reads the field when the response arrives, so text typed while
                            // waiting is what gets returned.
                            data.putExtra("signature", signatureEdit.getText().toString().trim());
                            setResult(RESULT_OK, data);
                            finish();
                        }

                        @Override
                        public void onError(ErrorCollector error) {
                            loadingBar.setVisibility(View.GONE);
                            // On failure the bar hides and the screen stays open, so the user can
                            // retry.
                            ToastUtils.showToast(error.getMessage());
                        }
                    }).execute();
                }
            }
        });
        // 设置文本框的输入监听, 设置字数统计的变化
        this.signatureEdit = (EditText) findViewById(R.id.et_signature);
        this.countText = (TextView) findViewById(R.id.tv_textnum);
        // An empty extra is replaced by the default signature text, which then becomes editable
        // content.
        if (getIntent().getStringExtra("signature").equals("")) {
            signatureEdit.setText(getString(R.string.str_signature_default));
        } else {
            signatureEdit.setText(getIntent().getStringExtra("signature"));
        }
        this.countText.setText(this.signatureEdit.length() + "/50");
        // Attached after setText, so the initial text does not fire the watcher and save stays
        // disabled until the first edit.
        this.signatureEdit.addTextChangedListener(this.textWatcher);
        this.signatureEdit.setSelection(this.signatureEdit.getText().length());
    }

    /** 文本框内容改变修改对应的字数等操作 */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            countText.setText(length + "/50");
            // Enables save first, then disables it if the trimmed text is blank. The net effect:
            // for "  " it is disabled, and for " a" it is enabled.
            TextViewUtils.setTextColorAndEnabled(getBaseContext(), saveMenuItem, R.color.primary_text_color, true);
            if (s.toString().trim().length() == 0) {
                TextViewUtils.setTextColorAndEnabled(getBaseContext(), saveMenuItem, R.color.menu_item_black_unable_color, false);
            }
            // 超过4行时删掉刚输入的字符
            if (signatureEdit.getLineCount()>4) {
                String editable = s.toString();
                int selectionStart = signatureEdit.getSelectionStart();
                String str;
                // With a collapsed cursor strictly inside the text, the character just before the
                // cursor is removed. For example, "abcdef" with the cursor at 3 becomes "ab" +
                // "def" = "abdef". Otherwise the last character is removed.
                if (selectionStart == signatureEdit.getSelectionEnd() && selectionStart < editable.length() && selectionStart >= 1){
                    str = editable.substring(0, selectionStart - 1) + editable.substring(selectionStart);
                } else {
                    str = editable.substring(0, s.length() - 1);
                }
                // setText runs afterTextChanged again. While the text still exceeds four lines,
                // each pass removes one more character.
                signatureEdit.setText(str);

                // The cursor always moves to the end, even when the removed character was in the
                // middle.
                signatureEdit.setSelection(signatureEdit.getText().length());
            }
        }
    };
}
