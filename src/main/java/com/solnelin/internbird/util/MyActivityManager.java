package com.solnelin.internbird.util;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open screens. Screens close through popOneActivity; finishAllActivity closes every
 * screen on the stack (MainActivity is never pushed, so it stays).
 */
public class MyActivityManager {

    private static MyActivityManager instance;

    private Stack<Activity> activityStack = new Stack<Activity>();

    private MyActivityManager() {
    }

    public static MyActivityManager getInstance() {
        if (instance == null) {
            instance = new MyActivityManager();
        }
        return instance;
    }

    /**
     * Pushes the activity; an activity already on the stack is not pushed twice.
     */
    public void pushOneActivity(Activity activity) {
        if (!activityStack.contains(activity)) {
            activityStack.push(activity);
        }
    }

    /**
     * Removes the activity from the stack and finishes it, also when it was never pushed.
     */
    public void popOneActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every activity on the stack and empties it.
     */
    public void finishAllActivity() {
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
