package com.zenvidor.hongyan.android.function.buy;

/**
 * One VIP privilege: its icon URL and its title.
 */
public class PrivilegeDescBean {
    private String icon;
    private String title;

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
