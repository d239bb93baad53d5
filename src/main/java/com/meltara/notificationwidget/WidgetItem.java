/*
 * Holds a number string, a person id and two colour values, all set by its constructor.
 */
package com.meltara.notificationwidget;

public class WidgetItem {
	
	String number;
	int person, color, contactcolor;
	
	public WidgetItem(String number, int person, int color, int contactcolor) {
		this.number = number;
		this.person = person;
		this.color = color;
		this.contactcolor = contactcolor;
	}

}
