/*
 * Keeps a process-wide stack of live activities, reached through a lazily created singleton.
 * Activities are pushed on creation and removed on destroy. popActivity both finishes an activity
 * and removes it, and the pop-all and back-to-home methods repeatedly pop the top of the stack.
 * The top of the stack is the most recently pushed activity.
 */
package com.pelbetia.application;

import android.app.Activity;
import android.content.Intent;

import com.pelbetia.activity.SlideMenuActivity;

import java.util.Stack;

/**
 * 界面栈管理：每个BaseActivity创建时入栈，销毁时出栈
 */
public class ScreenManager {

	/**
	 * Static, but assigned only in the private constructor, so getInstance must be called before
	 * any stack use.
	 */
	private static Stack<Activity> activityStack;
	private static ScreenManager instance;

	private ScreenManager() {
		activityStack = new Stack<Activity>();
	}

	public static synchronized ScreenManager getInstance() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 从栈中移除（界面已经销毁时调用）
	 */
	public void removeActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
		}
	}

	/**
	 * 结束界面并出栈
	 */
	public void popActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			// Removing an entry that is already gone does nothing, so a later removeActivity for
			// the same activity is harmless.
			activityStack.remove(activity);
		}
	}

	/**
	 * 栈顶的界面，栈为空时为null
	 */
	public Activity currentActivity() {
		if (activityStack.isEmpty()) {
			return null;
		}
		// lastElement is the most recently pushed activity.
		return activityStack.lastElement();
	}

	public int getActivityCount() {
		return activityStack.size();
	}

	/**
	 * 结束所有界面
	 */
	public void popAllActivity() {
		// Each pass finishes and removes the current top, so the stack shrinks by one per loop.
		while (!activityStack.isEmpty()) {
			popActivity(currentActivity());
		}
	}

	/**
	 * 返回首页：结束首页之上的所有界面；首页不在栈中时重新打开首页
	 */
	public void backMainActivity() {
		// The top is saved before popping so a context is still at hand if the home screen has to
		// be relaunched.
		Activity top = currentActivity();
		while (!activityStack.isEmpty() && !(currentActivity() instanceof SlideMenuActivity)) {
			popActivity(currentActivity());
		}
		// The stack is empty here only when no SlideMenuActivity was found. Example: a stack of
		// [A, B] is popped to empty, and SlideMenuActivity is then started from the saved B.
		if (activityStack.isEmpty() && top != null) {
			Intent intent = new Intent(top, SlideMenuActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			top.startActivity(intent);
		}
	}
}
