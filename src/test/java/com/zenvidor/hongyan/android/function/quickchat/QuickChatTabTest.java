package com.zenvidor.hongyan.android.function.quickchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.message.MessageFragment;
import com.zenvidor.hongyan.android.function.voip.ChatScene;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import standin.server.ApiError;
import standin.server.CallsApi;
import standin.server.QuickApi;
import standin.server.Store;

/** The quick-chat tab: its pages and links, and the match records it opens. */
public class QuickChatTabTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    @Test
    public void theMessagesHeaderOpensTheTabWithItsPagesAndLinks() {
        AppDriver.loggedIn(0, "Tom");
        driver.launch();
        MainActivity main = driver.follow(MainActivity.class, true);
        AppDriver.pump(200);
        AppDriver.tapTab(main, MainActivity.tabMessage);
        Fragment messages = QuickChatScreens.find(main.getSupportFragmentManager().getFragments(), MessageFragment.class);

        // The messages tab's header is a second way into the quick-chat tab, besides its own
        // bottom tab.
        AppDriver.click(messages.getView(), R.id.ll_quick_chat);

        QuickChatFragment tab = QuickChatScreens.find(main.getSupportFragmentManager().getFragments(), QuickChatFragment.class);
        AppDriver.await("tab shown", () -> tab.isPageVisible());
        List<String> texts = AppDriver.texts(tab.getView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("求聊", "抢聊", "速配技巧")));
        // The tab opens on its first inner page, the beg-chat page at index 0.
        assertEquals(0, ((android.support.v4.view.ViewPager) tab.getView().findViewById(R.id.vpQuickChat)).getCurrentItem());
        AppDriver.click(tab.getView(), R.id.tvQuickChatSkill);
        WebviewActivity skills = driver.follow(WebviewActivity.class, true);
        // The whole extras bundle is printed and searched, so the test only pins down that the
        // skills path appears somewhere in it.
        assertTrue(skills.getIntent().getExtras().toString(), skills.getIntent().getExtras().toString().contains("web/quickChatSkills"));
        AppDriver.click(tab.getView(), R.id.ivMatchRecord);
        driver.follow(QuickChatRecordActivity.class, true);
    }

    private static void endedCall(Store.User caller, Store.User callee, int source, long endedAt) throws Exception {
        CallsApi.openCall(AppDriver.server(), caller, callee, 1, source);
        CallsApi.CallRecord last = null;
        // The loop walks the server's call table to its last value, taken as the call just opened.
        // That record then gets result 0 and the given end time.
        for (CallsApi.CallRecord record : CallsApi.calls(AppDriver.server()).values()) {
            last = record;
        }
        last.result = 0;
        last.endedAt = endedAt;
    }

    @Test
    public void matchRecordsListThePeopleOfEndedQuickChatsLatestFirst() throws Exception {
        Store.User me = AppDriver.loggedIn(0, "Tom");
        Store.User lily = AppDriver.server().store.addUser(1, "lily" + System.nanoTime(), "x", "Lily");
        Store.User amy = AppDriver.server().store.addUser(1, "amy" + System.nanoTime(), "x", "Amy");
        Store.User rose = AppDriver.server().store.addUser(1, "rose" + System.nanoTime(), "x", "Rose");
        // This is the base end time. Amy's call ends 60000 ms (one minute) later and Rose's ends
        // 120000 ms later.
        long noon = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-05-01 12:00").getTime();
        endedCall(me, lily, ChatScene.MALE_ROB_FEMALE.getCode(), noon);
        endedCall(amy, me, ChatScene.FEMALE_ROB_MALE.getCode(), noon + 60000);
        // Rose's ended call is a NORMAL scene, and her later QUICK_MATCH call is never ended.
        // Neither counts, so the screen reports 2 people: Amy and Lily.
        endedCall(me, rose, ChatScene.NORMAL.getCode(), noon + 120000);
        CallsApi.openCall(AppDriver.server(), me, rose, 1, ChatScene.QUICK_MATCH.getCode());

        AppDriver.click(QuickChatScreens.openTab(driver).getView(), R.id.ivMatchRecord);
        QuickChatRecordActivity records = driver.follow(QuickChatRecordActivity.class, true);

        View screen = records.getWindow().getDecorView();
        // Lily is the oldest entry and is listed last, so seeing her means the whole list has
        // rendered.
        AppDriver.await("records", () -> AppDriver.texts(screen).contains("Lily"));
        // Amy's call ended one minute after Lily's, so she comes first, matching the latest-first
        // order.
        assertEquals(Arrays.asList("匹配记录", "共2位速配过的人", "Amy", "2024-05-01 12:01", "再聊一次", "Lily", "2024-05-01 12:00", "再聊一次"),
                AppDriver.texts(screen));
    }

    @Test
    public void whenRecordsCannotLoadTheListIsEmptyAndSaysSo() throws Exception {
        Store.User me = AppDriver.loggedIn(0, "Tom");
        endedCall(me, AppDriver.server().store.addUser(1, "lily" + System.nanoTime(), "x", "Lily"),
                ChatScene.MALE_ROB_FEMALE.getCode(), System.currentTimeMillis());
        // Every records request now fails with an ApiError 500 instead of reaching the store.
        AppDriver.server().route("call/quickChat/record", call -> {
            throw new ApiError(500, "busy");
        });
        try {
            AppDriver.click(QuickChatScreens.openTab(driver).getView(), R.id.ivMatchRecord);
            QuickChatRecordActivity records = driver.follow(QuickChatRecordActivity.class, true);

            View screen = records.getWindow().getDecorView();
            AppDriver.await("told", () -> records.getString(R.string.str_no_newworking_tips).equals(AppDriver.lastToast()));
            // The empty-state view shows even though the store holds Lily's ended call.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNoData).getVisibility());
            assertFalse(AppDriver.texts(screen).contains("Lily"));
        } finally {
            AppDriver.server().route("call/quickChat/record", call -> QuickApi.records(AppDriver.server(), call.me()));
        }
    }
}
