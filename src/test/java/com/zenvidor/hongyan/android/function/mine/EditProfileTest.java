package com.zenvidor.hongyan.android.function.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.mine.editinfo.EditSignatureActivity;
import com.zenvidor.hongyan.android.function.mine.editinfo.EditinfoActivity;
import com.zenvidor.hongyan.android.function.mine.editinfo.NicknameActivity;
import com.zenvidor.hongyan.android.function.mine.view.MyPicItemView;
import com.zenvidor.hongyan.android.function.mine.view.wheelview.WheelView;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

import org.junit.Test;

import standin.server.CoreApi;
import standin.server.Store;

/** The profile editor reached from the mine tab, its photo wall and its single-field editors. */
public class EditProfileTest extends AppTest {
    /**
     * Shared by every step of a test; `follow` picks up the activity the last tap started and
     * brings it up for the test to use.
     */
    private final AppDriver driver = new AppDriver();

    /**
     * Precondition: a user must already be logged in with `AppDriver.loggedIn`, because the editor
     * is reached through the mine tab's edit-profile entry rather than launched directly.
     */
    private EditinfoActivity openEditor() {
        MineFragment mine = MineTabTest.openMineTab(driver);
        mine.getView().findViewById(R.id.tvViewEditProfile).performClick();
        return driver.follow(EditinfoActivity.class, true);
    }

    @Test
    public void aPhotoPickedForTheWallIsUploadedAndShownAndCanBeDeleted() throws Exception {
        Store.User me = AppDriver.loggedIn(0, "Photographer");
        MineFlows.allowGallery();
        EditinfoActivity editor = openEditor();
        ViewGroup wall = editor.findViewById(R.id.ll_mine_photo);
        assertEquals(1, wall.getChildCount()); // the add tile alone

        // With an empty wall, the only child is the add tile, so index 0 starts the photo picker.
        wall.getChildAt(0).performClick();
        MineFlows.choosePhoto();
        // The returned bytes are the picture the app uploads; they are compared below with what
        // the server stored.
        byte[] picture = MineFlows.pickAndCrop(editor, "wall1");

        // The wall grows from one child to two, and the new photo sits before the add tile, so
        // index 0 is now a `MyPicItemView`.
        AppDriver.await("the photo on the wall", () -> wall.getChildCount() == 2);
        assertTrue(wall.getChildAt(0) instanceof MyPicItemView);
        List<String> photos = (List<String>) me.extra.get("photos");
        String key = photos.get(0).substring(photos.get(0).indexOf("photo/"));
        assertArrayEquals(picture, CoreApi.files(AppDriver.server()).get(key));
        assertEquals("审核中", AppDriver.texts(wall.getChildAt(0)).get(0));

        // Tapping a photo, rather than the add tile, opens a popup window; Robolectric's shadow of
        // the application returns the latest one shown.
        wall.getChildAt(0).performClick();
        android.widget.PopupWindow panel = org.robolectric.Shadows.shadowOf(AppDriver.app()).getLatestPopupWindow();
        panel.getContentView().findViewById(R.id.tv_mine_info_delete_photo).performClick();
        // Deleting returns the wall to the add tile alone and empties the user's "photos" list on
        // the server.
        AppDriver.await("the wall emptied", () -> wall.getChildCount() == 1);
        assertTrue(((List<?>) me.extra.get("photos")).isEmpty());
    }

    @Test
    public void theNicknameEditorSavesThroughPerfectUserInfoForAUser() {
        Store.User me = AppDriver.loggedIn(0, "Old name");
        EditinfoActivity editor = openEditor();
        editor.findViewById(R.id.ly_nickname).performClick();
        // Taken right after the tap that starts the nickname screen for a result; the same code is
        // needed to deliver that result back to the editor.
        int request = MineFlows.requestCode(editor);
        NicknameActivity nickname = driver.follow(NicknameActivity.class, true);
        assertEquals("Old name", ((TextView) nickname.findViewById(R.id.et_nickname)).getText().toString());

        MineFlows.type(nickname, R.id.et_nickname, "New name");
        MineFlows.tap(nickname, R.id.menu_save);
        // The nickname screen finishes only after its save call returns, so this wait also covers
        // the server update.
        AppDriver.await("the nickname saved", nickname::isFinishing);
        // The editor's label is checked after this call, because the child's result reaches the
        // editor only through it.
        MineFlows.returnResult(editor, request, nickname);

        assertEquals("New name", me.nickname);
        assertEquals("New name", ((TextView) editor.findViewById(R.id.tv_nickname)).getText().toString());
    }

    @Test
    public void theSignatureAndJobEditorsSaveTheirFieldAndTheEditorShowsIt() {
        Store.User me = AppDriver.loggedIn(0, "Writer");
        EditinfoActivity editor = openEditor();

        editor.findViewById(R.id.rl_signature).performClick();
        int request = MineFlows.requestCode(editor);
        EditSignatureActivity signature = driver.follow(EditSignatureActivity.class, true);
        // The spaces around the text check that the saved signature is trimmed, as the "Hello
        // there" assertions below require.
        MineFlows.type(signature, R.id.et_signature, "  Hello there  ");
        MineFlows.tap(signature, R.id.menu_save);
        AppDriver.await("the signature saved", signature::isFinishing);
        MineFlows.returnResult(editor, request, signature);
        assertEquals("Hello there", me.extra.get("signature"));
        assertEquals("Hello there", ((TextView) editor.findViewById(R.id.tv_signature)).getText().toString());

        editor.findViewById(R.id.rl_job).performClick();
        request = MineFlows.requestCode(editor);
        JobSelectActivity jobs = driver.follow(JobSelectActivity.class, true);
        android.widget.GridView grid = jobs.findViewById(R.id.job_gridview);
        AppDriver.await("the job list", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // Clicks the third job, position 2, using a fresh view from the adapter; the row id passed
        // is also 2.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        MineFlows.tap(jobs, R.id.menu_save);
        AppDriver.await("the job saved", jobs::isFinishing);
        MineFlows.returnResult(editor, request, jobs);
        // The expected job is read from the adapter instead of being hard-coded, so the test holds
        // whatever job list the server sends.
        String third = grid.getAdapter().getItem(2).toString();
        assertEquals(third, me.extra.get("job"));
        assertEquals(third, ((TextView) editor.findViewById(R.id.tv_job)).getText().toString());
    }

    @Test
    public void theHeightPickerSavesTheHeightShown() {
        Store.User me = AppDriver.loggedIn(0, "Tall");
        EditinfoActivity editor = openEditor();
        editor.findViewById(R.id.rl_height).performClick();
        // The picker is confirmed without turning any wheel, so it saves its starting height; for
        // a new user that is 170, shown as "170cm".
        Dialog picker = AppDriver.dialog();
        AppDriver.click(picker.getWindow().getDecorView(), R.id.tv_ok);
        AppDriver.await("the height saved", () -> editor.getString(R.string.str_setting_success).equals(AppDriver.lastToast()));

        assertEquals(170, me.extra.get("height"));
        assertEquals("170cm", ((TextView) editor.findViewById(R.id.tv_height)).getText().toString());
    }

    @Test
    public void aBirthdayConfirmedWithoutTurningKeepsItsAgeOnTheMineTabAndItsDateInTheEditor() {
        Store.User me = AppDriver.loggedIn(0, "Kept");
        // Set before the editor opens, so the age label and the picker both start from this stored
        // date.
        me.birthday = "1987-03-10";
        EditinfoActivity editor = openEditor();
        MineFlows.tap(editor, R.id.rl_age);
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.tv_ok);
        AppDriver.await("the birthday saved", () -> editor.getString(R.string.str_setting_success).equals(AppDriver.lastToast()));

        // `Period.getYears` counts only completed years, so the expected age stays right whichever
        // day the test runs.
        String age = String.valueOf(java.time.Period.between(java.time.LocalDate.of(1987, 3, 10), java.time.LocalDate.now()).getYears());
        MineFragment mine = MineTabTest.openMineTab(driver);
        assertTrue(((TextView) mine.getView().findViewById(R.id.tv_detail)).getText().toString()
                .startsWith(editor.getString(R.string.str_user_detail_age, age)));
        mine.getView().findViewById(R.id.tvViewEditProfile).performClick();
        EditinfoActivity reopened = driver.follow(EditinfoActivity.class, true);
        assertEquals(editor.getString(R.string.str_age, age), ((TextView) reopened.findViewById(R.id.tv_age)).getText().toString());
        MineFlows.tap(reopened, R.id.rl_age);
        Dialog picker = AppDriver.dialog();
        // The year wheel counts from 1956, so 1987 is item 31; month and day are zero-based, so
        // March is 2 and day 10 is 9.
        assertEquals(1987 - 1956, ((WheelView) picker.findViewById(R.id.year)).getCurrentItem());
        assertEquals(2, ((WheelView) picker.findViewById(R.id.month)).getCurrentItem());
        assertEquals(9, ((WheelView) picker.findViewById(R.id.day)).getCurrentItem());
    }

    @Test
    public void aPickedBirthdayShowsItsAgeOnTheEditorAtOnce() {
        // half a year from today's date, so the picker's day count gives the same age as the calendar
        java.time.LocalDate stored = java.time.LocalDate.now().plusMonths(6).withDayOfMonth(1).withYear(1990);
        Store.User me = AppDriver.loggedIn(0, "Born");
        me.birthday = stored.toString();
        EditinfoActivity editor = openEditor();
        MineFlows.tap(editor, R.id.rl_age);
        Dialog picker = AppDriver.dialog();
        // Moving the year up three positions from 1990 gives 1987; month and day keep their stored
        // values.
        MineFlows.tapTopOf(picker.findViewById(R.id.year)); // three years up: 1987
        AppDriver.click(picker.getWindow().getDecorView(), R.id.tv_ok);
        AppDriver.await("the birthday saved", () -> editor.getString(R.string.str_setting_success).equals(AppDriver.lastToast()));

        // Only the year changes, so the saved birthday is the stored date moved to 1987.
        java.time.LocalDate picked = stored.withYear(1987);
        assertEquals(picked.toString(), me.birthday);
        int age = java.time.Period.between(picked, java.time.LocalDate.now()).getYears();
        assertEquals(editor.getString(R.string.str_age, String.valueOf(age)), ((TextView) editor.findViewById(R.id.tv_age)).getText().toString());
    }

    @Test
    public void aBirthdayDueInAFewDaysIsNotYetCountedInTheAge() {
        // A birthday three days away has not yet arrived this year, so `Period.between` counts one
        // year fewer than a plain subtraction of the years.
        java.time.LocalDate birthday = java.time.LocalDate.now().plusDays(3).withYear(1990);
        Store.User me = AppDriver.loggedIn(0, "Soon");
        me.birthday = birthday.toString();
        EditinfoActivity editor = openEditor();
        MineFlows.tap(editor, R.id.rl_age);
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.tv_ok);
        AppDriver.await("the birthday saved", () -> editor.getString(R.string.str_setting_success).equals(AppDriver.lastToast()));

        int age = java.time.Period.between(birthday, java.time.LocalDate.now()).getYears();
        assertEquals(editor.getString(R.string.str_age, String.valueOf(age)), ((TextView) editor.findViewById(R.id.tv_age)).getText().toString());
    }

    @Test
    public void chatTagsChosenInBothGroupsAreSavedAndShownOnTheEditor() {
        Store.User me = AppDriver.loggedIn(0, "Chatty");
        EditinfoActivity editor = openEditor();
        // The `rlStory` row opens tag selection for a result, handled like the nickname and
        // signature editors.
        editor.findViewById(R.id.rlStory).performClick();
        int request = MineFlows.requestCode(editor);
        TalkTagSelectActivity tags = driver.follow(TalkTagSelectActivity.class, true);
        TagFlowLayout like = tags.findViewById(R.id.fly_tag_oppsex_like);
        TagFlowLayout topic = tags.findViewById(R.id.fly_tag_topic);
        // The like group needs at least two tags because its second tag is the one clicked.
        AppDriver.await("both tag groups", () -> like.getChildCount() > 1 && topic.getChildCount() > 0);
        like.getChildAt(1).performClick();
        topic.getChildAt(0).performClick();
        // Gives the flow layouts time to apply the selection before the tag texts are read.
        AppDriver.pump(50);
        String likeText = AppDriver.texts(like.getChildAt(1)).get(0);
        String topicText = AppDriver.texts(topic.getChildAt(0)).get(0);

        MineFlows.tap(tags, R.id.menu_complete);
        AppDriver.await("the tags saved", tags::isFinishing);
        MineFlows.returnResult(editor, request, tags);

        // The editor joins the chosen like tag and topic tag with "/", in that order.
        assertEquals(likeText + "/" + topicText, ((TextView) editor.findViewById(R.id.tvStory)).getText().toString());
        assertTrue(me.extra.containsKey("labels_1") && me.extra.containsKey("labels_2"));
    }
}
