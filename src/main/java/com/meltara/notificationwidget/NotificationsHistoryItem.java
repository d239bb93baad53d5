package com.meltara.notificationwidget;

import android.graphics.Bitmap;

/**
 * In-memory form of one row of the notifications table; packagename is the only field set on
 * construction.
 */
public class NotificationsHistoryItem {
	public NotificationsHistoryItem(String _packagename) {
		packageName = _packagename;
	}
	public String packageName;
	String appname;
	public String title; 
	public String bigText;
	public String text;
	public String subText;
	Bitmap icon;
	public int color;
	int progress;
	int progressmax;
	public long date;
	public int id;
	public String infoText;

	public long longData1;

	public NotificationsHistoryItem() {
	}
}
