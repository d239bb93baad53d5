/*
 * Pairs a key string with its summary text.
 */
package com.meltara.notificationwidget;

public class KeysTexts {
	String key;
	String summary;
}
