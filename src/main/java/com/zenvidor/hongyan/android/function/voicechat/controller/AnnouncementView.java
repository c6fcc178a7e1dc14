/*
 * Shows an announcement panel over a chat room layout, either editable or read-only, and inflates
 * it only when it is first needed. The constructor only looks up the view stub. The first
 * showAnnouncement call inflates the panel, wires the click handler and caches the child views,
 * and every later call reuses that panel. Tapping the content area or the close button hides the
 * panel and then closes the soft keyboard through hideKeyboard, which reads the input field and so
 * needs a prior show.
 */
package com.zenvidor.hongyan.android.function.voicechat.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;

public class AnnouncementView {
    private ImageView closeButton;
    private TextView okButton;
    private EditText announcementInput;
    private View container;
    private View rootView;
    private  ViewStub stub;

    /**
     * Both handled ids take the same path: the panel is hidden only if it has been inflated, and
     * then the keyboard is closed. Taps on any other id do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ly_content:
                    if (AnnouncementView.this.container != null) {
                        AnnouncementView.this.container.setVisibility(View.GONE);
                        hideKeyboard();
                    }
                    break;
                case R.id.btn_close:
                    if (AnnouncementView.this.container != null) {
                        AnnouncementView.this.container.setVisibility(View.GONE);
                        hideKeyboard();
                    }
                    break;
            }
        }
    };

    public AnnouncementView(Context context, View rootView){
        this.rootView = rootView;
        // Only the stub is looked up here; inflating the panel waits until it is first shown.
        stub = (ViewStub) rootView.findViewById(R.id.ly_announcement);
    }

    public void showAnnouncement(int permission, String note, boolean isUpdateFocus){
        // container also marks whether inflation has happened. A ViewStub can be inflated only
        // once, so this block runs on the first call only.
        if (container == null) {
            container = stub.inflate();
            closeButton = (ImageView) container.findViewById(R.id.btn_close);
            okButton = (TextView) container.findViewById(R.id.btn_ok);
            closeButton.setOnClickListener(clickListener);
            okButton.setOnClickListener(clickListener);
            container.findViewById(R.id.ly_content).setOnClickListener(clickListener);
            announcementInput = (EditText) container.findViewById(R.id.et_announcement);
            announcementInput.setFocusable(true);
        }
        // isUpdateFocus chooses edit mode, which enables the field and shows the OK button.
        // Otherwise the field is disabled and the button is removed from the layout.
        if(isUpdateFocus){
            okButton.setVisibility(View.VISIBLE);
            announcementInput.setEnabled(true);
        }else{
            announcementInput.setEnabled(false);
            okButton.setVisibility(View.GONE);
        }
        // A null or empty note leaves the field's current text as it is, including any text from
        // an earlier show.
        if (!TextUtils.isEmpty(note)) {
            announcementInput.setText(note);
        }
        container.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard(){
        // The keyboard service comes from the application context; the input field's window token
        // tells it which window's keyboard to hide.
        InputMethodManager imm = (InputMethodManager) sfApplication.getInstance().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(announcementInput.getWindowToken(), 0);
            // Focus is cleared only when the input manager was obtained.
            announcementInput.clearFocus();
        }
    }

    public void setListener(AnnouncementView.AnnouncementListener listener) {

    }

    public interface AnnouncementListener {

    }
}
