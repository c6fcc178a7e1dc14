// Stand-in for the IM SDK's conversation input bar (io.rong.imkit.RongExtension): a text field and
// a send button; the registered extension modules are attached while the bar is on screen.
package io.rong.imkit;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class RongExtension extends LinearLayout {

    public interface OnSendListener {
        void onSend(String text);
    }

    private final EditText inputEditText;
    private final Button sendButton;
    private OnSendListener sendListener;

    public RongExtension(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inputEditText = new EditText(context);
        addView(inputEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        sendButton = new Button(context);
        sendButton.setText("Send");
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        sendButton.setOnClickListener(v -> {
            String text = inputEditText.getText().toString();
            // Blank input is not sent; the text stays for editing.
            if (TextUtils.isEmpty(text.trim()) || sendListener == null) {
                return;
            }
            inputEditText.setText("");
            sendListener.onSend(text);
        });
    }

    public void setOnSendListener(OnSendListener listener) {
        sendListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onAttachedToExtension(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onDetachedFromExtension();
        }
        super.onDetachedFromWindow();
    }
}
