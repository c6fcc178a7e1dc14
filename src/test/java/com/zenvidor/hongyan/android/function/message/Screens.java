package com.zenvidor.hongyan.android.function.message;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.testing.AppDriver;

import io.rong.imlib.model.Conversation;

/**
 * The screens the app starts, also those it starts by an implicit intent (the chat screen's
 * rong://.../conversation/private?targetId=.. link), as AppDriver resolves them.
 */
final class Screens {
    private Screens() {
    }

    /** Opens the chat with a user the way the app's entries do (sfApplication.startConversation). */
    static ImConversationActivity openChat(AppDriver driver, String uid, String title) {
        sfApplication.getInstance().startConversation(AppDriver.app(), Conversation.ConversationType.PRIVATE, uid, title);
        ImConversationActivity chat = driver.follow(ImConversationActivity.class, true);
        AppDriver.pump(300);
        return chat;
    }

    /** The first view of the type in the tree. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The class names of the activities started since the last call. */
    static java.util.List<String> started() {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Intent next = AppDriver.nextStarted(); next != null; next = AppDriver.nextStarted()) {
            names.add(next.getComponent().getClassName());
        }
        return names;
    }
}
