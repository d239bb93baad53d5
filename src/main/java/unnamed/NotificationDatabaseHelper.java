/*
 * Creates and versions the SQLite file that stores notification history. onCreate builds the
 * single notifications table from the column names in NotificationsContract. Any version change,
 * up or down, drops that table and recreates it empty, so stored history is lost whenever
 * DATABASE_VERSION changes.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meltara.notificationwidget.NotificationsContract;

public class NotificationDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number triggers onUpgrade on the next open, which wipes the table; it must
	 * change after any column change in SQL_CREATE_ENTRIES.
	 */
	public static final int DATABASE_VERSION = 3;
	public static final String DATABASE_NAME = "notifications.db";

    /**
     * Column order and types here are the schema; _ID is the INTEGER PRIMARY KEY, so SQLite
     * assigns it as the row id when an insert leaves it out.
     */
    private static final String SQL_CREATE_ENTRIES =
	        "CREATE TABLE " + NotificationsContract.NotificationsEntry.TABLE_NAME + " (" +
	        NotificationsContract.NotificationsEntry._ID 		   + " INTEGER PRIMARY KEY," +
	        NotificationsContract.NotificationsEntry.COLUMN_NAME_PACKAGE	 + " TEXT," +
	        NotificationsContract.NotificationsEntry.COLUMN_NAME_APPNAME	 + " TEXT," +
	        NotificationsContract.NotificationsEntry.COLUMN_NAME_TITLE + " TEXT," +
	        NotificationsContract.NotificationsEntry.COLUMN_NAME_BIGTEXT + " TEXT," +
	        NotificationsContract.NotificationsEntry.COLUMN_NAME_TEXT + " TEXT," +
	        NotificationsContract.NotificationsEntry.COLUMN_NAME_SUBTEXT + " TEXT," +

	        NotificationsContract.NotificationsEntry.COLUMN_NAME_TEXTDATA1 + " TEXT," +
	        NotificationsContract.NotificationsEntry.COLUMN_NAME_TEXTDATA2 + " TEXT," +
	        NotificationsContract.NotificationsEntry.COLUMN_NAME_TEXTDATA3 + " TEXT," +
	        NotificationsContract.NotificationsEntry.COLUMN_NAME_TEXTDATA4 + " TEXT," +
	        NotificationsContract.NotificationsEntry.COLUMN_NAME_TEXTDATA5 + " TEXT," +

	        NotificationsContract.NotificationsEntry.COLUMN_NAME_LONGDATA1 + " INT(10)," +
	        NotificationsContract.NotificationsEntry.COLUMN_NAME_LONGDATA2 + " INT(10)," +
	        NotificationsContract.NotificationsEntry.COLUMN_NAME_LONGDATA3 + " INT(10)," +
	        NotificationsContract.NotificationsEntry.COLUMN_NAME_LONGDATA4 + " INT(10)," +
	        NotificationsContract.NotificationsEntry.COLUMN_NAME_LONGDATA5 + " INT(10)," +

	        NotificationsContract.NotificationsEntry.COLUMN_NAME_BLOBDATA1 + " BLOB," +
	        NotificationsContract.NotificationsEntry.COLUMN_NAME_BLOBDATA2 + " BLOB," +
	        NotificationsContract.NotificationsEntry.COLUMN_NAME_BLOBDATA3 + " BLOB," +
	        NotificationsContract.NotificationsEntry.COLUMN_NAME_BLOBDATA4 + " BLOB," +
	        NotificationsContract.NotificationsEntry.COLUMN_NAME_BLOBDATA5 + " BLOB," +

	        NotificationsContract.NotificationsEntry.COLUMN_NAME_ICON	 + " BLOB," +
	        NotificationsContract.NotificationsEntry.COLUMN_NAME_COLOR + " INT(10)," +
	        NotificationsContract.NotificationsEntry.COLUMN_NAME_DATE + " INT(32)," +
	        NotificationsContract.NotificationsEntry.COLUMN_NAME_INFOTEXT + " TEXT)";
    static final String SQL_DELETE_TABLE =
	    "DELETE TABLE IF EXISTS " + NotificationsContract.NotificationsEntry.TABLE_NAME;
	
    /**
     * IF EXISTS keeps the drop from failing when the table is already gone.
     */
    static final String SQL_DELETE_ENTRIES =
    	    "DROP TABLE IF EXISTS " + NotificationsContract.NotificationsEntry.TABLE_NAME;

	public NotificationDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The old table must be dropped before onCreate, since CREATE TABLE without IF NOT EXISTS
		// fails when the table exists.
		db.execSQL(SQL_DELETE_ENTRIES);
		onCreate(db);
	}

	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DELETE_ENTRIES);
		// Overriding onDowngrade replaces the framework default, which throws, so opening with a
		// lower version rebuilds the table; the second drop inside onUpgrade is a no-op thanks to
		// IF EXISTS.
		onUpgrade(db, oldVersion, newVersion);
	}    
}
