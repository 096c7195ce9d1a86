/*
 * Keeps one process-wide list of live activities behind a lazily created singleton. Activities add
 * themselves in onCreate and call removeActivity in onDestroy. finishAll finishes every activity
 * still listed and then ends the process.
 */
package com.calvilor.recovery.ui;

import android.app.Activity;
import android.app.Application;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ApplicationManager extends Application {
	
	/** Applicaiton实例 */
	private static ApplicationManager instance = null;
	private static Object lock = new Object();
	
	/** 存储应用中所有已创建的Activity对象 */
	private List  activities = new LinkedList();
	
	/**
	 * 获取Applicaiton对象
	 */
	public static ApplicationManager getInstance() {
		// Creation is locked so that two threads making the first call at once still get a single
		// instance.
		synchronized (lock) {
			if (instance == null) {
				instance = new ApplicationManager();
			}
		}
		return instance;
	}
	
	/**
	 * 私有构造函数
	 */
	private ApplicationManager() {
		super();
	}
	/**
	 * 向应用添加一个新的活动
	 */
	public final void addActivity(Activity activity) {
		// The list accepts the same activity twice, and removeActivity then drops only its first
		// occurrence.
		activities.add(activity);
	}
	/**
	 * 关闭应用中当前打开的所有Activity
	 */
	public final void finishAll() {
		/* 依次关闭活动 */
		Iterator i = activities.iterator();
		// Entries are finished but not removed from the list, because System.exit right after ends
		// the process anyway.
		while (i.hasNext()) {
			Activity current = (Activity)i.next();
			current.finish();
		}
		/* 关闭应用进程 */
		System.exit(0);
	}
	/**
	 * 关闭某一特定Activity
	 */
	public final void removeActivity(Activity target) {
		/* 关闭指定活动 */
		target.finish();
		/* 从活动列表中移除 */
		activities.remove(target);
	}
}
