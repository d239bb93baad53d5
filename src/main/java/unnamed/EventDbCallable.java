/*
 * Runs one of two jobs inside a transaction on the store's SQLite database, chosen by kind. Kind 0
 * reads the log_event_dropped table through a CursorCallback and returns the resulting
 * MetricsReport. Every other kind counts events older than the configured maximum age for each
 * transport, records them as dropped with MESSAGE_TOO_OLD, deletes them and returns the number of
 * deleted rows. Each path commits only when it reaches setTransactionSuccessful, and
 * endTransaction runs in a finally block in both paths.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Database work on the event store; {@code kind} selects which.
 */
public final class EventDbCallable implements StoreWork {

	public final byte kind;
	public final TaskQueue store;

	public EventDbCallable(TaskQueue store, byte kind) {
		this.kind = kind;
		this.store = store;
	}

	@Override
	public final Object call() {
		byte kind = this.kind;
		TaskQueue store = this.store;
		switch (kind) {
			case 0:
				int defaultValue = MetricsReport.defaultValue;
				MetricsReportBuilder builder = new MetricsReportBuilder();
				builder.header = null;
				builder.entries = new ArrayList();
				builder.footer = null;
				builder.name = "";
				HashMap hashMap = new HashMap();
				SQLiteDatabase db = store.getDatabase();
				db.beginTransaction();
				try {
					// The callback gets the builder, already set to empty values, together with a
					// fresh empty map.
					MetricsReport report = (MetricsReport) TaskQueue.readCursor(db.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]), new CursorCallback(store, hashMap, builder, (byte)3));
					db.setTransactionSuccessful();
					return report;
				} finally {
					db.endTransaction();
				}
			default:
				// Example: clock 1,000,000 ms and maxAge 600,000 give a cutoff of 400,000, so only
				// rows with timestamp_ms below 400,000 are counted and deleted.
				long cutoff = store.clock.getTime() - store.config.maxAge;
				SQLiteDatabase database = store.getDatabase();
				database.beginTransaction();
				try {
					String[] strArr = {String.valueOf(cutoff)};
					Cursor rawQuery = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", strArr);
					try {
						while (rawQuery.moveToNext()) {
							int i = rawQuery.getInt(0);
							String string = rawQuery.getString(1);
							store.recordDropped(i, DropReason.MESSAGE_TOO_OLD, string);
						}
						rawQuery.close();
						// Reuses strArr, so the delete uses the same cutoff as the count within
						// one transaction.
						int delete = database.delete("events", "timestamp_ms < ?", strArr);
						database.setTransactionSuccessful();
						return delete;
					} catch (Throwable th) {
						// Closes the cursor on failure and rethrows, so the finally block ends the
						// transaction without committing it.
						rawQuery.close();
						throw th;
					}
				} finally {
					database.endTransaction();
				}
		}
	}
}
