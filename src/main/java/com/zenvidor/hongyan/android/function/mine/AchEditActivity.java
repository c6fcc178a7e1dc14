/*
 * Lets the user edit one text of at most four lines and saves it through an UpdateUserRequest
 * under the field "chengjiu". The starting text arrives in the intent extra of that name, and on a
 * successful save the trimmed text goes back to the caller in the same extra with RESULT_OK. The
 * TextWatcher keeps the x/50 counter current, enables the save menu only for non-blank text, and
 * removes characters that push the field past four lines.
 */
package com.zenvidor.hongyan.android.function.mine;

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
import com.zenvidor.hongyan.android.function.mine.request.UpdateUserRequest;
import com.zenvidor.hongyan.android.utils.ImageCropper;
import com.zenvidor.hongyan.android.utils.TextViewUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import org.json.JSONObject;

public class AchEditActivity extends SystemBarTintActivity {

    private EditText achEditText;
    private SimpleActionBar actionBar;
    private ProgressBar loadingBar;
    private TextView countText;
    private TextView saveMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ach_edit);
        this.initViews();
    }

    public void initViews(){
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.title_achievement);
        actionBar.addMenuItem(getString(R.string.finish), R.id.menu_save, R.color.menu_item_black_unable_color);
        saveMenu = (TextView) findViewById(R.id.menu_save);
        // Save starts disabled and only the TextWatcher enables it, so nothing can be saved until
        // the text has been changed.
        saveMenu.setEnabled(false);
        actionBar.addMenuItem(getString(R.string.cancel), R.id.menu_cancel);
        actionBar.setOnMenuItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.menu_cancel){
                    finish();
                }else {
                    // Checked again on click with the trimmed text, so whitespace-only input shows
                    // a toast instead of sending a request.
                    if (ImageCropper.isEmpty(achEditText.getText().toString().trim())){
                        ToastUtils.showToast(R.string.tips_editnickname);
                    }else {
                        // The loading bar is hidden again in both onSuccess and onError.
                        loadingBar.setVisibility(View.VISIBLE);
                        // Sends the trimmed text as the new value of the "chengjiu" field; the
                        // outcome is handled by the listener below.
                        new UpdateUserRequest(ApiUrls.apiUrl("updateuser"), "chengjiu",
                                achEditText.getText().toString().trim(),
                                new SecureRequest.ResponseListener<JSONObject>() {
                                    @Override
                                    public void onSuccess(JSONObject jsonObject) {
                                        loadingBar.setVisibility(View.GONE);
                                        ToastUtils.showToast(R.string.str_edit_success);
                                        Intent intent = new Intent();
                                        // The caller gets back the same key it passed in, now
                                        // holding the trimmed text.
                                        intent.putExtra("chengjiu",
                                                achEditText.getText().toString().trim());
                                        setResult(RESULT_OK,intent);
                                        finish();
                                    }

                                    @Override
                                    public void onError(ErrorCollector collector) {
                                        loadingBar.setVisibility(View.GONE);
                                        ToastUtils.showToast(collector.getMessage());
                                    }
                                }).execute();
                    }
                }
            }
        });
        achEditText = (EditText) findViewById(R.id.et_ach);
        countText = (TextView) findViewById(R.id.tv_textnum);
        String chengjiu = getIntent().getStringExtra("chengjiu");
        achEditText.setText(chengjiu);
        countText.setText(achEditText.getText().length() + "/50");
        // Attached after setText, so filling in the starting text neither fires the watcher nor
        // enables save; that is why the counter is set by hand on the line above.
        achEditText.addTextChangedListener(TextWatcher);
        // Places the cursor after the starting text.
        achEditText.setSelection(achEditText.getText().length());
    }

    private TextWatcher TextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int size = s.length();
            // The count uses the untrimmed length, so three spaces show 3/50 even though save
            // stays disabled.
            countText.setText(size +"/50");
            // Enabled first, then switched back off below when the trimmed text is empty.
            TextViewUtils.setTextColorAndEnabled(getBaseContext(), saveMenu, R.color.primary_text_color, true);
            if (s.toString().trim().length()==0){
                TextViewUtils.setTextColorAndEnabled(getBaseContext(), saveMenu, R.color.menu_item_black_unable_color, false);
            }
            // Limit input to 4 lines by removing the character that caused the overflow
            if (achEditText.getLineCount() > 4){
                // Deleting from s below triggers this watcher again, so one character is removed per pass
                // until the text fits in 4 lines. This covers a multi-character paste.
                String s1 = s.toString();
                int posI = achEditText.getSelectionStart();
                // With a collapsed cursor strictly inside the text, the character just before it
                // is removed, e.g. a cursor at 3 in "abcdef" removes "c"; a cursor at the start or
                // end, or a range selection, removes the last character instead.
                if (posI == achEditText.getSelectionEnd() && posI < s1.length() && posI >= 1) {
                    s.delete(posI - 1, posI);
                } else {
                    s.delete(s1.length() - 1, s1.length());
                }
                // The cursor moves to the end after every removal, even if it was in the middle of
                // the text.
                achEditText.setSelection(achEditText.getText().length());
            }

        }
    };

}
