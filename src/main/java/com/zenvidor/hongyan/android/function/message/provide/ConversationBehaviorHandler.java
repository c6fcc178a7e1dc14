/*
 * Handles taps and long presses inside Rong IM conversations. A long press opens a popup above the
 * message with a delete action, plus a copy action for text messages; delete also removes the
 * target from ConversationCache's top list and unpins that private conversation. Tapping an image
 * message opens ImPicturePagerActivity; every other message tap and every link tap returns false.
 * A portrait tap opens a profile screen only in a private conversation where the tapped user id
 * equals the current account's uid.
 */
package com.zenvidor.hongyan.android.function.message.provide;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.text.Selection;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.message.ImPicturePagerActivity;
import com.zenvidor.hongyan.android.function.otheruser.OtherUserActivity;
import com.zenvidor.hongyan.android.utils.DensityUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

public class ConversationBehaviorHandler implements RongIM.ConversationBehaviorListener {

    public void showMessagePopup(final Context context, View view, final Message message) {

        // Clears any text selection in the pressed TextView so the highlight does not stay while
        // the popup is open.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text instanceof Spannable) {
                Selection.removeSelection((Spannable) text);
            }
        }

        View popupView = LayoutInflater.from(context).inflate(R.layout.message_popup_layout, null);
        Button copyButton = (Button) popupView.findViewById(R.id.copy_btn);
        Button deleteButton = (Button) popupView.findViewById(R.id.delete_btn);
        View split = popupView.findViewById(R.id.split_line);
        // The copy button and its divider are shown only for TextMessage content, which keeps the
        // cast in the copy handler valid.
        if (message.getContent() instanceof TextMessage) {
            split.setVisibility(View.VISIBLE);
            copyButton.setVisibility(View.VISIBLE);
        } else {
            split.setVisibility(View.GONE);
            copyButton.setVisibility(View.GONE);
        }
        final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // Returning false passes each touch on to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // On older Android versions, outside-touch dismissal only works when the popup has a
        // non-null background.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // calculate popup position
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Places the popup above the view: its screen top minus the popup height minus 50dp. For
        // example, top 600 px, popup 120 px and 50dp = 100 px gives y = 380.
        int y = location[1] - popupView.getMeasuredHeight() - DensityUtils.dpToPx(50);

        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(((TextMessage)message.getContent()).getContent());
                popupWindow.dismiss();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete request passes no callback, so its result is not checked before the
                // popup closes.
                RongIM.getInstance().getRongIMClient().deleteMessages(new int[]{message.getMessageId()}, null);
                // After any delete, the target is removed from the cached top list and its private
                // conversation is unpinned, but only when that list exists.
                if (ConversationCache.getTopTargetIds() != null) {
                    ConversationCache.getTopTargetIds().remove(message.getTargetId());
                    RongIM.getInstance().setConversationToTop(Conversation.ConversationType.PRIVATE, message.getTargetId(), false, null);
                }
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        String uid = userInfo.getUserId();
        // The profile opens only when the tapped user is the logged-in account; role 0 opens
        // OtherUserActivity and any other role opens GirlDetailActivity.
        if (conversationType == Conversation.ConversationType.PRIVATE && uid.equals(AccountManager.getInstance().getAccountInfo().getUid())) {
            if (AccountManager.getInstance().getAccountInfo().getRole() == 0) {
                Intent intent = new Intent(context, OtherUserActivity.class);
                intent.putExtra("uid", uid);
                context.startActivity(intent);
            } else {
                GirlDetailActivity.start(context, uid);
            }
        }
        // Returns false in every branch, so the portrait tap is never reported as consumed.
        return false;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        // The whole Message is passed as an intent extra, and true marks the tap as handled.
        if (message.getContent() instanceof ImageMessage) {
            Intent intent = new Intent(context, ImPicturePagerActivity.class);
            intent.putExtra("message", message);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {

        // Always reports the long press as consumed once the popup is shown.
        showMessagePopup(context, view, message);
        return true;
    }
}
