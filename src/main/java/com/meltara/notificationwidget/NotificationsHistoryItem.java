/*
 * Holds one stored notification as plain fields and builds it from a database row. fromRow copies
 * the package, id, texts, first long data column, date and color out of the cursor's current row
 * by column name. Those names are written as literals here, so they must stay equal to the
 * NotificationsContract constants.
 */
package com.meltara.notificationwidget;

import android.database.Cursor;
import android.graphics.Bitmap;

import unnamed.WidgetUtils;

public class NotificationsHistoryItem {
	public NotificationsHistoryItem(String _packagename) {
		packageName = _packagename;
	}
	public String packageName;
	/**
	 * appname, icon, progress and progressmax are never set by fromRow, so items read from the
	 * database keep their Java defaults (null or 0) in these fields.
	 */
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

	/**
	 * Reads the row the cursor stands on.
	 */
	public static NotificationsHistoryItem fromRow(Cursor cursor) {
		NotificationsHistoryItem item = new NotificationsHistoryItem(WidgetUtils.getStringColumn(cursor, "package"));
		item.id = WidgetUtils.getIntColumn(cursor, "_id");
		item.title = WidgetUtils.getStringColumn(cursor, "title");
		item.text = WidgetUtils.getStringColumn(cursor, "text");
		item.infoText = WidgetUtils.getStringColumn(cursor, "infotext");
		item.bigText = WidgetUtils.getStringColumn(cursor, "bigtext");
		item.subText = WidgetUtils.getStringColumn(cursor, "subtext");
		item.longData1 = WidgetUtils.getLongColumn(cursor, "longdata1");
		item.date = WidgetUtils.getLongColumn(cursor, "date");
		item.color = WidgetUtils.getIntColumn(cursor, "color");
		return item;
	}
}
