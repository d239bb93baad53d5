package com.meltara.notificationwidget;

import android.provider.BaseColumns;

/**
 * 
 * A class describing the notification database tables
 * 
 *
 */
public final class NotificationsContract {
	// To prevent someone from accidentally instantiating the contract class,
	// make the constructor private.
	private NotificationsContract() {
	}

	/* Inner class that defines the table contents */
	public static class NotificationsEntry implements BaseColumns {
		/**
		 * Column names are shared with the CREATE TABLE statement in NotificationDatabaseHelper, so
		 * renaming one here changes the schema and needs a DATABASE_VERSION bump.
		 */
		public static final String TABLE_NAME = "notifications";
		public static final String COLUMN_NAME_PACKAGE = "package"; // TEXT
		public static final String COLUMN_NAME_APPNAME = "appname"; // TEXT
		public static final String COLUMN_NAME_TITLE = "title"; // TEXT
		public static final String COLUMN_NAME_BIGTEXT = "bigtext"; // TEXT
		public static final String COLUMN_NAME_TEXT = "text"; // TEXT
		public static final String COLUMN_NAME_SUBTEXT = "subtext"; // TEXT

		/**
		 * The numbered textdata, longdata and blobdata columns are generic slots; nothing in this
		 * contract gives them a fixed meaning.
		 */
		public static final String COLUMN_NAME_TEXTDATA1 = "textdata1"; // TEXT
		public static final String COLUMN_NAME_TEXTDATA2 = "textdata2"; // TEXT
		public static final String COLUMN_NAME_TEXTDATA3 = "textdata3"; // TEXT
		public static final String COLUMN_NAME_TEXTDATA4 = "textdata4"; // TEXT
		public static final String COLUMN_NAME_TEXTDATA5 = "textdata5"; // TEXT

		/**
		 * SQLite ignores the (10) width, so these columns keep any 64-bit integer value.
		 */
		public static final String COLUMN_NAME_LONGDATA1 = "longdata1"; // INT(10)
		public static final String COLUMN_NAME_LONGDATA2 = "longdata2"; // INT(10)
		public static final String COLUMN_NAME_LONGDATA3 = "longdata3"; // INT(10)
		public static final String COLUMN_NAME_LONGDATA4 = "longdata4"; // INT(10)
		public static final String COLUMN_NAME_LONGDATA5 = "longdata5"; // INT(10)

		public static final String COLUMN_NAME_BLOBDATA1 = "blobdata1"; // BLOB
		public static final String COLUMN_NAME_BLOBDATA2 = "blobdata2"; // BLOB
		public static final String COLUMN_NAME_BLOBDATA3 = "blobdata3"; // BLOB
		public static final String COLUMN_NAME_BLOBDATA4 = "blobdata4"; // BLOB
		public static final String COLUMN_NAME_BLOBDATA5 = "blobdata5"; // BLOB

		public static final String COLUMN_NAME_ICON = "icon"; // BLOB
		public static final String COLUMN_NAME_COLOR = "color"; // INT(10)
		/**
		 * Holds a long timestamp; INT(32) is only a declared type and does not limit the stored
		 * value in SQLite.
		 */
		public static final String COLUMN_NAME_DATE = "date"; // INT(32)

		public static final String COLUMN_NAME_INFOTEXT = "infotext"; // TEXT
	}
}
