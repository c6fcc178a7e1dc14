package com.zenvidor.hongyan.android.function.family.event;

import com.zenvidor.hongyan.android.function.family.bean.FamilyMineInfo;

/**
 * Posted after a badge change: newBadge is the badge now worn (family id 0 when taken off),
 * oldBadge the one worn before.
 */
public class BadgeWearEvent {
    private final FamilyMineInfo.WearingBadge newBadge;
    private final FamilyMineInfo.WearingBadge oldBadge;

    public BadgeWearEvent(FamilyMineInfo.WearingBadge newBadge, FamilyMineInfo.WearingBadge oldBadge) {
        this.newBadge = newBadge;
        this.oldBadge = oldBadge;
    }

    public FamilyMineInfo.WearingBadge getNewBadge() {
        return newBadge;
    }

    public FamilyMineInfo.WearingBadge getOldBadge() {
        return oldBadge;
    }
}
