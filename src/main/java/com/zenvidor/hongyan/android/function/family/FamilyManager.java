/*
 * Keeps one lazily created manager that owns three reusable network requests for family features:
 * joining a family, loading quest info, and wearing or removing a badge. Each public request
 * method first cancels the same request when isRequested reports it is pending, then sets new
 * parameters on the shared object and sends it again. Results are not returned to the caller.
 * Instead, the listeners built in the constructor post success events or FamilyErrorEvent objects
 * through sfApplication.postEvent. The class also offers a level-to-icon lookup and a spacing
 * decoration for family lists.
 */
package com.zenvidor.hongyan.android.function.family;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.family.bean.FamilyJoin;
import com.zenvidor.hongyan.android.function.family.bean.FamilyMineInfo;
import com.zenvidor.hongyan.android.function.family.event.BadgeWearEvent;
import com.zenvidor.hongyan.android.function.family.event.FamilyErrorEvent;
import com.zenvidor.hongyan.android.function.family.event.FamilyInfoEvent;
import com.zenvidor.hongyan.android.function.family.event.FamilyJoinEvent;
import com.zenvidor.hongyan.android.function.family.request.BadgeWearRequest;
import com.zenvidor.hongyan.android.function.family.request.JoinRequest;
import com.zenvidor.hongyan.android.function.family.request.QuestRequest;
import com.zenvidor.hongyan.android.utils.ResourceUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

/**
 * 家族通用数据管理类
 */

public class FamilyManager {
    /**
     * Single shared instance, built on the first getInstance call and reused by every later call.
     */
    private static FamilyManager instance;
    /**
     * These request objects are static but are assigned in the private constructor, so they are
     * non-null only after getInstance has run once. The instance methods below depend on that.
     */
    private static JoinRequest joinRequest;
    private static QuestRequest questRequest;
    private static BadgeWearRequest wearBadgeRequest;

    public static FamilyManager getInstance() {
        if (instance == null) {
            instance = new FamilyManager();
        }
        return instance;
    }

    /**
     * Builds each request once together with its listener. The codes 0, 1 and 2 passed to
     * FamilyErrorEvent tell subscribers whether the join, quest or badge request failed.
     */
    private FamilyManager() {
        joinRequest = new JoinRequest(new SecureRequest.ResponseListener<FamilyJoin>() {

            @Override
            public void onSuccess(FamilyJoin obj) {
                sfApplication.postEvent(new FamilyJoinEvent(obj));
            }

            @Override
            public void onError(ErrorCollector errorCollector) {
                sfApplication.postEvent(new FamilyErrorEvent(0, errorCollector));
            }
        });
        questRequest = new QuestRequest(new SecureRequest.ResponseListener<FamilyInfoEvent>() {
            @Override
            public void onSuccess(FamilyInfoEvent obj) {
                // The quest response is already the event type, so it is posted unchanged.
                sfApplication.postEvent(obj);
            }

            @Override
            public void onError(ErrorCollector errorCollector) {
                sfApplication.postEvent(new FamilyErrorEvent(1, errorCollector));
            }
        });

        wearBadgeRequest = new BadgeWearRequest(new SecureRequest.ResponseListener<BadgeWearEvent>() {
            @Override
            public void onSuccess(BadgeWearEvent obj) {
                // A new badge with family id 0 counts as no badge, so the toast says the badge was
                // removed. Any other id shows the "worn" message. In both cases the event is
                // posted after the toast.
                if (obj.getNewBadge().getFamily_id() != 0) {
                    ToastUtils.showToast(ResourceUtils.getString2(R.string.family_badge_wear));
                } else {
                    ToastUtils.showToast(ResourceUtils.getString2(R.string.family_badge_remove));
                }
                sfApplication.postEvent(obj);
            }

            @Override
            public void onError(ErrorCollector errorCollector) {
                sfApplication.postEvent(new FamilyErrorEvent(2, errorCollector));
            }
        });
    }


    /**
     * Maps a family level to one of four icons: levels 1–4 give the first, 5–10 the second and
     * 11–15 the third. Every other value, including 0, negative numbers and 16 or more, falls to
     * the fourth. For example, level 7 gives icon_family_two and level 20 gives icon_family_four.
     */
    public static Drawable getLevelDrawable(int level, Context context) {
        switch (level) {
            case 1:
            case 2:
            case 3:
            case 4:
                return context.getResources().getDrawable(R.drawable.icon_family_one);
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return context.getResources().getDrawable(R.drawable.icon_family_two);

            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return context.getResources().getDrawable(R.drawable.icon_family_three);
            default:
                return context.getResources().getDrawable(R.drawable.icon_family_four);

        }
    }

    /**
     * Cancels a pending badge call before reusing the same request object, because setBadges
     * overwrites its parameters. The result arrives as a BadgeWearEvent, or as a FamilyErrorEvent
     * with code 2.
     */
    public void wearBadge(FamilyMineInfo.WearingBadge wearing, FamilyMineInfo.WearingBadge moreWearing) {
        if (wearBadgeRequest.isRequested()) {
            wearBadgeRequest.cancel();
        }
        wearBadgeRequest.setBadges(wearing, moreWearing);
        wearBadgeRequest.put();
    }

    /**
     * Uses the same cancel-then-resend pattern. The outcome is posted as a FamilyInfoEvent, or as
     * a FamilyErrorEvent with code 1.
     */
    public void requestQuest(int familyId) {
        if (questRequest.isRequested()) {
            questRequest.cancel();
        }
        questRequest.setFamilyId(familyId);
        questRequest.put();
    }

    /**
     * The outcome is posted as a FamilyJoinEvent wrapping the FamilyJoin response, or as a
     * FamilyErrorEvent with code 0.
     */
    public void requestJoin(int familyId, int type, int recommenderId) {
        if (joinRequest.isRequested()) {
            joinRequest.cancel();
        }
        joinRequest.setParams(familyId, type, recommenderId);
        joinRequest.put();
    }

    /**
     * 分割线
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int itemSpacing;

        public SpaceItemDecoration(Context context) {
            // The spacing is read once, in pixels, when the decoration is built, so a changed
            // dimension needs a new decoration.
            itemSpacing = context.getResources().getDimensionPixelOffset(R.dimen.family_item_between);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Only the bottom edge gets the gap, so every item, including the last, has spacing
            // below it and the first has none above it.
            outRect.bottom = itemSpacing;
        }
    }
}
