/*
 * Opens a read-only screen for one system conversation. start puts the target id into the intent's
 * "targetId" extra, and onCreate copies it into the query of a rong conversation uri handed to a
 * new ImConversationFragment. That fragment is added to the container only on a first creation.
 * onStart then looks the fragment up by its container and hides its extension bar, so the user
 * sees the messages with no way to type.
 */
package com.zenvidor.hongyan.android.function.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import io.rong.imlib.model.Conversation;

/**
 * The system messages of one system conversation; they are read only, so there is no input bar.
 */
public class SystemMessageActivity extends SystemBarTintActivity {

    /**
     * Works from any context: outside an activity the screen opens in a new task.
     */
    public static void start(Context context, String targetId) {
        Intent intent = new Intent(context, SystemMessageActivity.class);
        intent.putExtra("targetId", targetId);
        // Starting an activity from a non-activity context such as the application or a service
        // needs FLAG_ACTIVITY_NEW_TASK; without it Android throws instead of opening the screen.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_conversation);
        SimpleActionBar actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(R.string.title_system_message);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After recreation the fragment manager restores the fragment on its own, so adding here
        // again would put a second conversation fragment in the same container.
        if (savedInstanceState == null) {
            ImConversationFragment fragment = new ImConversationFragment();
            fragment.setUri(Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversation").appendPath(Conversation.ConversationType.SYSTEM.getName())
                    .appendQueryParameter("targetId", getIntent().getStringExtra("targetId")).build());
            getSupportFragmentManager().beginTransaction().add(R.id.conversation_container, fragment).commit();
        }
    }

    /**
     * The fragment's views exist once super.onStart has run the pending add.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ImConversationFragment fragment = (ImConversationFragment) getSupportFragmentManager()
                .findFragmentById(R.id.conversation_container);
        // Both checks keep onStart from failing when the container holds no fragment or the
        // fragment has no extension view yet.
        if (fragment != null && fragment.getExtension() != null) {
            fragment.getExtension().setVisibility(View.GONE);
        }
    }
}
