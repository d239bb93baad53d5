/*
 * Runnable that dispatches on kind; only kind 1 does any work, and any other kind returns without
 * doing anything. Kind 1 stores a posted notification in the service database's notifications
 * table. It skips items that are marked skip or exclude, ongoing, without text, or repeated. When
 * exactly one earlier row matches, that row is replaced with a new one that carries scaled PNG
 * images. The new row's id is paired with the content intent at the front of a static list that
 * holds at most 128 entries.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import com.meltara.notificationwidget.NLService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Runnable whose work is chosen by {@code kind}.
 */
public final class MultiTask implements Runnable {

	public final byte kind;
	public final Object primary;
	public final Object secondary;

	public MultiTask(Object primary, Object secondary, byte kind) {
		this.kind = kind;
		this.primary = primary;
		this.secondary = secondary;
	}

	// Takes the two objects in reverse order.
	public MultiTask(Object secondary, Object primary, byte kind, boolean swapped) {
		this.kind = kind;
		this.secondary = secondary;
		this.primary = primary;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 1:
				NLService service = (NLService) this.secondary;
				NotificationItem info = (NotificationItem) this.primary;
				// Proceeds only when the ongoing flag is clear, at least one of the four texts is
				// non-empty, and repeatCount is zero or less.
				if (!info.skip && !info.exclude && (info.flags & Notification.FLAG_ONGOING_EVENT) == 0 && (!WidgetUtils.isEmptyString(info.text) || !WidgetUtils.isEmptyString(info.bigText) || !WidgetUtils.isEmptyString(info.infoText) || !WidgetUtils.isEmptyString(info.subText)) && info.repeatCount <= 0) {
					String dateArg = String.format("%d", new Object[]{
							Long.valueOf(info.date)});
					// One hour before the post date, e.g. date 7,200,000 gives 3,600,000.
					long since = info.date - 3600000;
					// Null texts become empty strings so they can match the empty strings that the
					// insert below stores for null fields.
					String subText = info.subText;
					if (subText == null) {
						subText = "";
					}
					String infoText = info.infoText;
					if (infoText == null) {
						infoText = "";
					}
					String bigText = info.bigText;
					if (bigText == null) {
						bigText = "";
					}
					String text = info.text;
					if (text == null) {
						text = "";
					}
					// Matches rows of the same package that either have exactly the same date, or
					// are no older than one hour and have identical bigtext, text, infotext and
					// subtext.
					Cursor query = service.database.query("notifications", new String[]{"_id"}, "package=?" + " AND " + "(" + "date" + "=?" + " OR " + "(" + "date" + ">=?" + " AND " + "bigtext" + "=?" + " AND " + "text" + "=?" + " AND " + "infotext" + "=?" + " AND " + "subtext" + "=?" + ")" + ")", new String[]{info.packageName, dateArg, String.format("%d", new Object[]{
							Long.valueOf(since)}), bigText, text, infoText, subText}, null, null, null);
					int count = query.getCount();
					// A single match is deleted and count is reset to 0, so a fresh row is
					// inserted; two or more matches leave count positive and nothing is inserted.
					if (count == 1) {
						query.moveToFirst();
						long rowId = query.getLong(0);
						service.database.execSQL("DELETE FROM notifications WHERE _id=" + rowId);
						NLService.removeById(rowId);
						count = 0;
					}
					query.close();
					if (count <= 0) {
						ContentValues contentValues = new ContentValues();
						String packageValue = info.packageName;
						String textData = "";
						if (packageValue == null) {
							packageValue = textData;
						}
						contentValues.put("package", packageValue);
						String appNameValue = info.appName;
						if (appNameValue == null) {
							appNameValue = textData;
						}
						contentValues.put("appname", appNameValue);
						String titleValue = info.title;
						if (titleValue == null) {
							titleValue = textData;
						}
						contentValues.put("title", titleValue);
						String infoValue = info.infoText;
						if (infoValue == null) {
							infoValue = textData;
						}
						contentValues.put("infotext", infoValue);
						String bigValue = info.bigText;
						if (bigValue == null) {
							bigValue = textData;
						}
						contentValues.put("bigtext", bigValue);
						String subValue = info.subText;
						if (subValue == null) {
							subValue = textData;
						}
						contentValues.put("subtext", subValue);
						String textValue = info.text;
						if (textValue == null) {
							textValue = textData;
						}
						contentValues.put("text", textValue);
						String textDataValue = info.key;
						if (textDataValue != null) {
							textData = textDataValue;
						}
						contentValues.put("textdata1", textData);
						contentValues.put("longdata1", Integer.valueOf(0));
						// The when time is used only if showWhen is set; a result of zero or less
						// falls back to lastActiveTime.
						long date = info.showWhen ? info.when : 0;
						if (date <= 0) {
							date = info.lastActiveTime;
						}
						contentValues.put("date", Long.valueOf(date));
						int color = info.color;
						// A color of 0 is replaced by the default color.
						if (color == 0) {
							color = info.defaultColor;
						}
						contentValues.put("color", Integer.valueOf(color));
						Bitmap icon = WidgetUtils.loadNotificationBitmap(service.appContext, info);
						// Falls back to the app icon; if both are null, no icon column is written.
						if (icon == null) {
							icon = info.appIcon;
						}
						if (icon != null) {
							ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
							// The edge size is round(textSize × 1.2 × displayScale), e.g. textSize
							// 20 at scale 2 gives 48. PNG is lossless, so the quality value of 80
							// has no effect.
							WidgetUtils.scaleBitmap(icon, Math.round(GroupAdapter.textSize * 1.2f * NLService.displayScale), true, false, 0).compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
							contentValues.put("icon", byteArrayOutputStream.toByteArray());
						}
						Bitmap bitmap = info.picture;
						if (bitmap != null) {
							// Scaled with a size of displayScale × 256, e.g. 512 at scale 2; the
							// blob is stored only if scaling returns a bitmap.
							Bitmap scaleBitmap = WidgetUtils.scaleBitmap(bitmap, NLService.displayScale * 256, false, false, 0);
							if (scaleBitmap != null) {
								ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
								scaleBitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream2);
								contentValues.put("blobdata1", byteArrayOutputStream2.toByteArray());
							}
						}
						long rowId = service.database.insert("notifications", null, contentValues);
						PendingIntent pendingIntent = info.contentIntent;
						// insert returns -1 on failure, so a failed insert or a missing intent
						// records no entry.
						if (!(pendingIntent == null || rowId == -1)) {
							if (NLService.pendingIntents == null) {
								NLService.pendingIntents = new ArrayList();
							}
							NLService.removeById(rowId);
							PendingEntry entry = new PendingEntry();
							entry.id = rowId;
							entry.pendingIntent = pendingIntent;
							// The newest entry goes first; once the list grows past 128, its last
							// entry is dropped.
							NLService.pendingIntents.add(0, entry);
							if (NLService.pendingIntents.size() > 128) {
								NLService.pendingIntents.remove(NLService.pendingIntents.size() - 1);
							}
						}
					}
				}
				return;
		}
	}

}
