/*
 * Plain data holder for one notification: its texts, images, colours, progress, timing, flags,
 * actions, intents, remote views and message parcels. It has no methods, so code in the same
 * package fills and reads its package-private fields directly.
 */
package com.meltara.notificationwidget;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.widget.RemoteViews;

public class WidgetNotification {
		
	int id;
	String packagename;
	String title, text, subtext, infotext, bigtext;
	Bitmap picture, appicon, largeIcon;
	
	int color, appcolor, progress, progressmax;
	
	boolean indeterminate, autocancel, ongoing, colorized, noclear, areactions, mediastyle, showwhen, aremessages;
	long when, posttime;
	
	int flags, hashCode;
	String appname, key;
	String groupKey;
	Notification.Action[] actions;
	PendingIntent contentIntent;
	boolean isClearable;
	
	RemoteViews contentView;
	
	RemoteViews bigContentView;
	
	Object largeIconExtra;
	Parcelable[] messages; 
	boolean summary, isContentIntent;
	boolean updated, compactactions;

}
