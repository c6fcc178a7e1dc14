/*
 * Exercises the profile completion and verification screens. Each test logs a user in, opens
 * PerfectInfoActivity with the tab's userBean (or EditAvatarNicknameActivity for a host), fills a
 * sub-screen, and checks both the server's stored user and the text the parent shows. Sub-screens
 * started for a result are followed, saved and awaited until finishing, and MineFlows.returnResult
 * then delivers their result to the parent. Picture steps grant storage, register a gallery app,
 * pick and crop a small file, and compare its bytes with what the server keeps under the key the
 * profile records.
 */
package com.zenvidor.hongyan.android.function.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.mine.editinfo.EditAvatarNicknameActivity;
import com.zenvidor.hongyan.android.function.mine.editinfo.NicknameActivity;
import com.zenvidor.hongyan.android.function.mine.editinfo.PerfectInfoActivity;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.GirlBean;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.CoreApi;
import standin.server.MineApi;
import standin.server.Store;

/** Completing the profile, car and job verification with their pictures, a host's avatar. */
public class VerificationTest extends AppTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    /**
     * The profile the mine tab bound is passed on as the userbean extra.
     */
    private PerfectInfoActivity openPerfectInfo() {
        MineFragment mine = MineTabTest.openMineTab(driver);
        Intent intent = new Intent(AppDriver.app(), PerfectInfoActivity.class).putExtra("userbean", mine.userBean);
        PerfectInfoActivity perfect = (PerfectInfoActivity) driver.open(intent);
        AppDriver.pump(300);
        return perfect;
    }

    @Test
    public void incomeInterestsAndAchievementAreCompleted() {
        Store.User me = AppDriver.loggedIn(0, "Complete");
        PerfectInfoActivity perfect = openPerfectInfo();

        MineFlows.tap(perfect, R.id.ll_income);
        // Confirming the picker without moving it saves the option it starts on, which the next
        // lines expect to be the income option at index 3.
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.tv_ok);
        AppDriver.await("the income saved", () -> me.extra.get("income") != null);
        String income = MineApi.options(AppDriver.server()).get("incomes").get(3);
        assertEquals(income, me.extra.get("income"));
        assertEquals(income, ((TextView) perfect.findViewById(R.id.tv_income)).getText().toString());

        MineFlows.tap(perfect, R.id.ll_interest);
        // The request code is read before following the child. peek leaves the started intent in
        // place for follow to use.
        int request = MineFlows.requestCode(perfect);
        InterestSelectActivity interests = driver.follow(InterestSelectActivity.class, true);
        TagFlowLayout tags = interests.findViewById(R.id.tag_flowlayout);
        // There must be more than two tags because the test clicks tags 0 and 2.
        AppDriver.await("the hobbies", () -> tags.getChildCount() > 2);
        tags.getChildAt(0).performClick();
        tags.getChildAt(2).performClick();
        MineFlows.tap(interests, R.id.menu_save);
        AppDriver.await("the hobbies saved", interests::isFinishing);
        MineFlows.returnResult(perfect, request, interests);
        java.util.List<String> hobbies = MineApi.options(AppDriver.server()).get("hobbies");
        // The server must hold the chosen hobbies as a list in click order, and the parent must
        // show one tag for each.
        assertEquals(Arrays.asList(hobbies.get(0), hobbies.get(2)), me.extra.get("hobby"));
        assertEquals(2, ((ViewGroup) perfect.findViewById(R.id.interest_flowlayout)).getChildCount());

        MineFlows.tap(perfect, R.id.rl_mine_ach);
        request = MineFlows.requestCode(perfect);
        AchEditActivity ach = driver.follow(AchEditActivity.class, true);
        MineFlows.type(ach, R.id.et_ach, "Climbed a mountain");
        MineFlows.tap(ach, R.id.menu_save);
        AppDriver.await("the achievement saved", ach::isFinishing);
        MineFlows.returnResult(perfect, request, ach);
        // The achievement is stored under the chengjiu key.
        assertEquals("Climbed a mountain", me.extra.get("chengjiu"));
        assertEquals("Climbed a mountain", ((TextView) perfect.findViewById(R.id.tv_ach)).getText().toString());
    }

    @Test
    public void theCarIsVerifiedWithItsUploadedLicenceAndThenShownUnderReview() throws Exception {
        Store.User me = AppDriver.loggedIn(0, "Driver");
        // allowGallery must run before the photo panel's choose action, so that a gallery app
        // resolves for the pick intent.
        MineFlows.allowGallery();
        PerfectInfoActivity perfect = openPerfectInfo();
        MineFlows.tap(perfect, R.id.rl_mine_car);
        int request = MineFlows.requestCode(perfect);
        CarAuthActivity car = driver.follow(CarAuthActivity.class, true);
        AppDriver.await("the car page", () -> car.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);

        MineFlows.tap(car, R.id.btn_addpic);
        MineFlows.choosePhoto();
        // pickAndCrop answers both the gallery pick and the crop, and returns the bytes written so
        // they can be compared with the upload.
        byte[] licence = MineFlows.pickAndCrop(car, "licence");
        MineFlows.type(car, R.id.et_car, "Blue car");
        MineFlows.tap(car, R.id.menu_save);
        AppDriver.await("the car submitted", car::isFinishing);
        MineFlows.returnResult(perfect, request, car);

        assertEquals("Blue car", ((TextView) perfect.findViewById(R.id.tv_car_auth)).getText().toString());
        JSONObject auth = (JSONObject) me.extra.get("car_auth");
        assertEquals("Blue car", auth.getString("name"));
        // The licence upload is checked by bytes: the file the server keeps under the auth's key
        // must equal what the crop wrote.
        assertArrayEquals(licence, CoreApi.files(AppDriver.server()).get(auth.getString("key")));

        // Reopening the car page without extras shows what the server has on file: the name, an
        // under-review label in the picture area, and no add-picture button.
        Activity again = driver.open(new Intent(AppDriver.app(), CarAuthActivity.class));
        AppDriver.await("the car on file", () -> "Blue car".equals(((TextView) again.findViewById(R.id.et_car)).getText().toString()));
        assertTrue(AppDriver.texts(again.findViewById(R.id.ll_pic_container)).contains("审核中"));
        assertEquals(View.GONE, again.findViewById(R.id.btn_addpic).getVisibility());
    }

    @Test
    public void aJobIsNotVerifiedWithoutItsWorkCard() {
        Store.User me = AppDriver.loggedIn(0, "Worker");
        PerfectInfoActivity perfect = openPerfectInfo();
        MineFlows.tap(perfect, R.id.rl_mine_id);
        IdAuthActivity id = driver.follow(IdAuthActivity.class, true);
        AppDriver.await("the job page", () -> id.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);

        MineFlows.type(id, R.id.et_job, "Teacher");
        MineFlows.tap(id, R.id.menu_save);
        // Saving without a picture stops with the upload-picture toast and leaves id_auth unset on
        // the server.
        assertEquals(id.getString(R.string.str_upload_pic), AppDriver.lastToast());
        assertTrue(me.extra.get("id_auth") == null);
    }

    @Test
    public void theJobIsVerifiedWithItsUploadedWorkCard() throws Exception {
        Store.User me = AppDriver.loggedIn(0, "Worker");
        MineFlows.allowGallery();
        PerfectInfoActivity perfect = openPerfectInfo();
        MineFlows.tap(perfect, R.id.rl_mine_id);
        // The request code is read first, as in the car test, so the job page's result can be
        // handed back later.
        int request = MineFlows.requestCode(perfect);
        IdAuthActivity id = driver.follow(IdAuthActivity.class, true);
        AppDriver.await("the job page", () -> id.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);

        MineFlows.tap(id, R.id.btn_addpic);
        MineFlows.choosePhoto();
        byte[] card = MineFlows.pickAndCrop(id, "card");
        MineFlows.type(id, R.id.et_job, "Teacher");
        MineFlows.tap(id, R.id.menu_save);
        AppDriver.await("the job submitted", id::isFinishing);
        MineFlows.returnResult(perfect, request, id);

        assertEquals("Teacher", ((TextView) perfect.findViewById(R.id.tv_identity)).getText().toString());
        JSONObject auth = (JSONObject) me.extra.get("id_auth");
        // The work card is checked by bytes against the server file under the id_auth key.
        assertArrayEquals(card, CoreApi.files(AppDriver.server()).get(auth.getString("key")));
    }

    @Test
    public void aHostChangesAvatarAndNickname() throws Exception {
        Store.User me = AppDriver.loggedIn(1, "Host");
        MineFlows.allowGallery();
        // GirlBean is built through Gson from JSON holding only a nickname and an empty header.
        GirlBean girl = new com.google.gson.Gson().fromJson(
                new JSONObject().put("nickname", "Host").put("header", "").toString(), GirlBean.class);
        EditAvatarNicknameActivity edit = (EditAvatarNicknameActivity) driver.open(
                new Intent(AppDriver.app(), EditAvatarNicknameActivity.class).putExtra("girlBean", girl));

        MineFlows.tap(edit, R.id.ly_avatar);
        MineFlows.choosePhoto();
        byte[] avatar = MineFlows.pickAndCrop(edit, "avatar");
        // The avatar is done once the account's header contains header/. The server's file key is
        // the part of the header from header/ onward, which is how the stored bytes are looked up.
        AppDriver.await("the avatar", () -> com.zenvidor.hongyan.android.function.account.AccountManager.getInstance()
                .getAccountInfo().getHeader().contains("header/"));
        assertArrayEquals(avatar, CoreApi.files(AppDriver.server()).get(me.header.substring(me.header.indexOf("header/"))));
        assertEquals(me.header, com.zenvidor.hongyan.android.function.account.AccountManager.getInstance().getAccountInfo().getHeader());

        MineFlows.tap(edit, R.id.ly_nickname);
        int request = MineFlows.requestCode(edit);
        NicknameActivity nickname = driver.follow(NicknameActivity.class, true);
        MineFlows.type(nickname, R.id.et_nickname, "Renamed");
        MineFlows.tap(nickname, R.id.menu_save);
        AppDriver.await("the nickname saved", nickname::isFinishing);
        MineFlows.returnResult(edit, request, nickname);
        // The new nickname must reach both the server's user and the edit screen, and the screen
        // only shows it after the result is handed back.
        assertEquals("Renamed", me.nickname);
        assertEquals("Renamed", ((TextView) edit.findViewById(R.id.tv_nickname)).getText().toString());
    }
}
