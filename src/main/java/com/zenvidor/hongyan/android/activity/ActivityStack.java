package com.zenvidor.hongyan.android.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, oldest first. IActivity adds itself in onCreate and removes itself in
 * onDestroy; lookups match the activity's full class name.
 */
public class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();
    /**
     * Set once the first activity recreated after the process was reclaimed has sent the user back
     * to the launch page.
     */
    private static boolean restoreHandled;

    private final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public static boolean isRestoreHandled() {
        return restoreHandled;
    }

    public static void setRestoreHandled(boolean handled) {
        restoreHandled = handled;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The activity opened last, or null when none is open. */
    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public Activity getCurrentActivity() {
        return getTopActivity();
    }

    public synchronized boolean containsActivity(String className) {
        for (Activity activity : activities) {
            if (activity.getClass().getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public boolean contains(String className) {
        return containsActivity(className);
    }

    public boolean hasActivity(String className) {
        return containsActivity(className);
    }

    /** Finishes and drops every open activity of the given class name. */
    public void finishActivity(String className) {
        for (Activity activity : snapshot()) {
            if (activity.getClass().getName().equals(className)) {
                removeActivity(activity);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    public void remove(String className) {
        finishActivity(className);
    }

    public void finishAllActivities() {
        for (Activity activity : snapshot()) {
            removeActivity(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void clear() {
        finishAllActivities();
    }

    /**
     * Finishes every activity; with exitProcess the process ends too (a forced update that the user
     * declined).
     */
    public void finishAll(boolean exitProcess) {
        finishAllActivities();
        if (exitProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private synchronized List<Activity> snapshot() {
        return new ArrayList<>(activities);
    }
}
