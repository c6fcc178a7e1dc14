/*
 * Wraps the FamilyJoin from a finished join so listeners get the family's id, name, avatar and
 * greeting.
 */
package com.zenvidor.hongyan.android.function.family.event;

import com.zenvidor.hongyan.android.function.family.bean.FamilyJoin;

/**
 * Posted after the user joined a family.
 */
public class FamilyJoinEvent {
    private final FamilyJoin family;

    public FamilyJoinEvent(FamilyJoin family) {
        this.family = family;
    }

    public FamilyJoin getFamily() {
        return family;
    }
}
