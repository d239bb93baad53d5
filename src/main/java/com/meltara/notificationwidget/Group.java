/*
 * Holds one app's notification history: package, display name, dates, its entries, and expanded
 * and removed flags.
 */
package com.meltara.notificationwidget;

import java.util.ArrayList;
import java.util.List;

public class Group{
	public String appname;
	public String packagename;
	public long date;
	public long datesort;
	public final List<NotificationsHistoryItem> children = new ArrayList<NotificationsHistoryItem>();
	public boolean expanded;
	public boolean removed;

	public Group(String packagename, long date){
		this.packagename = packagename;
		this.date = date;
		this.datesort = date;
	}
}
