package com.zenvidor.hongyan.android.function.family.event;

/**
 * Posted after the user left the family familyId.
 */
public class FamilyInfoEvent {
    private final int familyId;

    public FamilyInfoEvent(int familyId) {
        this.familyId = familyId;
    }

    public int getFamilyId() {
        return familyId;
    }
}
