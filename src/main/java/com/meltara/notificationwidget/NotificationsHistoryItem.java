package com.meltara.notificationwidget;

import android.graphics.Bitmap;

/**
 * In-memory form of one row of the notifications table; packagename is the only field set on
 * construction.
 */
public class NotificationsHistoryItem {
	public NotificationsHistoryItem(String _packagename) {
		packagename = _packagename;
	}
	String packagename;
	String appname;
	String title; 
	String bigtext;
	String text;
	String subtext;
	Bitmap icon;
	int color;
	int progress;
	int progressmax;
	long date;
	int id;
	String infotext;
}
