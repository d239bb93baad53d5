package com.meltara.notificationwidget;

/**
 * just a wrapper for a notification and its position in the list
 */
public class OneNotification {
	/**
	 * Index of ntf in the list it was taken from.
	 */
	int position;
	WidgetNotification ntf;
}
