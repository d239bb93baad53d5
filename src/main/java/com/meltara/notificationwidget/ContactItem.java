/*
 * Holds one contact or phone number entry as package-private fields, with equality decided by the
 * phone number alone.
 */
package com.meltara.notificationwidget;

import android.view.View;

public class ContactItem {
	int type;
	String name;
	String company;
	String dianame;
	String locasename;
	String number;
	String formattednumber;
	String packagename;
	String filter;
	String mimetypestr;
	int filterlength;
	int person;
	int numbertype;
	String numbertypestring;
	boolean isphonenumber;
	long id, numberflags;
	int mimetype, starred;
	String lastcall;
	String sortkey;
	boolean flagsreaded;
	String firstchar;	
	boolean visible;
	boolean fillit;
	int color;
	View view;
	
    @Override
    public boolean equals(Object o) {
    	// True when the other item's number is non-null and equal to this one; an item whose
    	// number is null equals only itself.
    	return o == this || o instanceof ContactItem && ((ContactItem) o).number!=null && ((ContactItem) o).number.equals(number);
    }
	
	
}
