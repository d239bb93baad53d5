/*
 * Adapts notification groups, held in a SparseArray, to a two-level expandable list, with each
 * group's items as its children. updateVisibleGroups must run after groups change: it collects the
 * keys of groups that are non-empty and not deleted into visibleGroups and quicksorts them by
 * sortTime. Every group lookup by position goes through that array. Rows are bound with text,
 * theme colours, sizes scaled from textSize, and images read from the notifications table. Each
 * row also gets click, swipe and long-click listeners.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.meltara.notificationwidget.NLService;
import com.meltara.notificationwidget.NotificationsHistory;
import com.meltara.notificationwidget.NotificationsHistoryItem;
import com.meltara.notificationwidget.R;
import com.meltara.notificationwidget.SwipeTouchListener;

public final class GroupAdapter extends BaseExpandableListAdapter {

	/**
	 * The base text size; titles use 1.2 times this value, app names 1.05 times and item counts
	 * 0.8 times.
	 */
	public static int textSize = 14;
	public WidgetRenderer renderer;
	public NotificationsHistory history;
	public LayoutInflater inflater;
	/**
	 * Maps a list position to a key in groups. Only the first visibleGroupCount entries are valid.
	 */
	public int[] visibleGroups;
	public SparseArray groups;
	public NotificationDatabaseHelper dbHelper;
	public ServiceMessageHandler updateListener;
	public boolean darkTheme;
	public Drawable fallbackIcon;
	public int visibleGroupCount;
	/**
	 * Used as a multiplier on padding; for example, a density of 3 gives 12 px of padding on child
	 * rows.
	 */
	public int density;
	
	/**
	 * Reads one blob column from the row whose _id equals date, and decodes it into a bitmap. The
	 * result is null unless exactly one row matches and the blob is present. Each call opens and
	 * closes its own database handle.
	 */
	public final Bitmap loadImage(long date, String column, boolean rounded){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cur = db.query("notifications", new String[] { column }, "_id=" + date, null, null, null, null);
		Bitmap bitmap = null;
		if(cur.getCount() == 1){
			cur.moveToFirst();
			int idx = cur.getColumnIndex(column);
			byte[] blob = idx >= 0 ? cur.getBlob(idx) : null;
			if(blob != null){
				bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
			}
			if(rounded){
				bitmap = renderer.makeRounded(bitmap, 10, false, false, 256, renderer.borderSize, false);
			}
		}
		cur.close();
		db.close();
		return bitmap;
	}
	
	// Quicksort of group indices, highest sortTime first
	public final void sortGroups(int list[], int low, int high){
	    if(low >= high){
	        return;
	    }
	    // This is a Lomuto partition that uses the last element as the pivot; entries with a
	    // strictly larger sortTime are moved to the front.
	    int tmp = list[high];
	    long pivot = ((NotificationGroup)groups.get(tmp)).sortTime;
	    int i = low - 1;
	    for(int j = low; j < high; j++){
	    	tmp = list[j];
	        if(((NotificationGroup)groups.get(tmp)).sortTime > pivot){
	            i++;
	            tmp = list[i];
	            list[i] = list[j];
	            list[j] = tmp;
	        }
	    }
	    // Places the pivot just after the larger entries, then recurses on each side of it,
	    // excluding the pivot itself.
	    int i1 = i + 1;
	    tmp = list[i1];
	    list[i1] = list[high];
	    list[high] = tmp;
	    sortGroups(list, low, i);
	    sortGroups(list, i + 2, high);
	}
	
	/**
	 * Looks up groups by the keys 0 through size-1, so it expects the keys to be contiguous from
	 * zero.
	 */
	public final void updateVisibleGroups(){
		visibleGroupCount = 0;
		int len = groups.size();
		if(len != 0){
			// The array is reused while the group count stays the same, and reallocated only when
			// the count changes.
			if(visibleGroups == null || visibleGroups.length != len){
				visibleGroups = new int[len];
			}
			int idx = 0;
			for(int i = 0; i < len; i++){
				NotificationGroup grp = (NotificationGroup)groups.get(i);
				if(grp.items.size() > 0 && !grp.deleted){
					visibleGroups[idx] = i;
					idx++;
				}
			}
			visibleGroupCount = idx;
			if(visibleGroupCount > 1){
				sortGroups(visibleGroups, 0, visibleGroupCount - 1);
			}
		}
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		return ((NotificationGroup)getGroup(groupPosition)).items.get(childPosition);
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		// Every child reports id 0, which matches hasStableIds returning false.
		return 0;
	}

	@Override
	public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		NotificationsHistoryItem msg = (NotificationsHistoryItem) getChild(groupPosition, childPosition);
		// Inflation, background and padding happen only for a new row. Recycled rows keep them and
		// are only rebound.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_history, null);
			convertView.findViewById(R.id.widget_item).setBackgroundResource(darkTheme ? R.drawable.background_item_dark : R.drawable.background_item_light);
			int pad = density * 4;
			convertView.setPadding(pad, pad, pad, pad);
		}
		// Both images are read from the database on every bind; the picture is rounded and the
		// icon is not.
		bindItem(convertView, msg, history, darkTheme, textSize, loadImage(msg.id, "icon", false), loadImage(msg.id, "blobdata1", true));
		convertView.setOnClickListener(new ChildClickListener(this, msg));
		// Type 1 marks the swipe as being on a child, whereas group rows use type 2.
		convertView.setOnTouchListener(new SwipeTouchListener(convertView, new SwipeHandler(this, msg, groupPosition, (byte) 1)));
		convertView.setOnLongClickListener(new ChildLongClickListener(this, msg));
		return convertView;
	}

	/**
	 * Fills an item_history row with one stored notification; shared with the flat list.
	 */
	public static void bindItem(View convertView, NotificationsHistoryItem msg, Context history, boolean darkTheme, int textSize, Bitmap icon, Bitmap picture) {
		String title = msg.title;
		String text = msg.text;
		WidgetUtils.setTextOrHideView(convertView, R.id.widget_text, text, title);
		WidgetUtils.setTextOrHideView(convertView, R.id.widget_subtext, msg.subText, text);
		WidgetUtils.setTextOrHideView(convertView, R.id.widget_infotext, msg.infoText, msg.subText);
		String bigtext = msg.bigText;
		boolean set = WidgetUtils.setTextOrHideView(convertView, R.id.widget_bigtext, bigtext, text);
		// When the big text begins with the short text, the short line is hidden so the same words
		// do not appear twice.
		if(set && text != null){
			if(bigtext.startsWith(text)){
				WidgetUtils.setVisibility(convertView, R.id.widget_text, View.GONE);
			}
		}
		WidgetUtils.setImageBitmap(convertView, R.id.icon, icon, false);
		WidgetUtils.setImageBitmap(convertView, R.id.picture, picture, true);
		WidgetUtils.setTextOrHide(convertView, R.id.widget_item_title, title);
		WidgetUtils.setTextSizes(convertView, new int[]{R.id.widget_text, R.id.widget_infotext}, textSize * 1.0f);
		WidgetUtils.setTextSizes(convertView, new int[]{R.id.widget_bigtext, R.id.widget_subtext}, textSize * 1.0f);
		WidgetUtils.setTextSizes(convertView, new int[]{R.id.widget_item_title,}, textSize * 1.2f);
		WidgetUtils.setTextSizes(convertView, new int[]{R.id.widget_item_time, R.id.widget_ispendingintent}, textSize * 1.0f);
		
		String time = WidgetUtils.formatTime(history, msg.date, 3, null, null);
		WidgetUtils.setTextOrHide(convertView, R.id.widget_item_time, time);
		WidgetUtils.setTextColors(convertView, new int[]{R.id.widget_item_title,}, WidgetUtils.adjustColorForTheme(msg.color, darkTheme));
		int color = darkTheme ? 0xffc0c0c0 : 0xff606060;
		WidgetUtils.setTextColors(convertView, new int[]{R.id.widget_infotext, R.id.widget_bigtext, R.id.widget_subtext, R.id.widget_text}, color);
		
		// Shows a marker when NLService holds an entry for this id and another when longData1 is
		// 1, joined with a separator. The field is hidden when neither applies.
		WidgetUtils.setTextOrHide(convertView, R.id.widget_ispendingintent,
				WidgetUtils.joinNonEmpty(NLService.hasEntryWithId(msg.id) ? "\u00bb" : "", msg.longData1 == 1L ? "\ud83d\udccc" : "", " \u00b7 "));
		int dateColor = darkTheme ? 0xffa515f7 : 0xff8909d2;
		WidgetUtils.setTextColors(convertView, new int[]{R.id.widget_ispendingintent}, dateColor);
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		int idx = visibleGroups[groupPosition];
		return ((NotificationGroup)groups.get(idx)).items.size();
	}

	@Override
	public final Object getGroup(int groupPosition) {
		// The position is translated through visibleGroups, so it must be below visibleGroupCount.
		return groups.get(visibleGroups[groupPosition]);
	}

	@Override
	public final int getGroupCount() {
		return visibleGroupCount;
	}

	@Override
	public final long getGroupId(int groupPosition) {
		// The id comes from the group object's hash.
		return ((NotificationGroup)getGroup(groupPosition)).hashCode();
	}

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_group, null);
			int z = 8;
			int w = 4;
			int padx = z * density;
			int pady = w * density;
			convertView.setPadding(padx, pady, padx, pady);
			holder = new GroupViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.icon);
			int resource = isExpanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float;
			WidgetUtils.setVisibility(convertView, resource, View.GONE);
			convertView.setTag(holder);
		}else{
			holder = (GroupViewHolder)convertView.getTag();
		}
		NotificationGroup grp = (NotificationGroup)getGroup(groupPosition);
		if(grp != null){
			String package_ = grp.packageName;
			if(holder != null){
				if(holder.icon != null){
					holder.icon.setTag(package_);
				}
				// The divider line is drawn under collapsed groups only, and never under the last
				// visible group.
				WidgetUtils.setVisibility(convertView, R.id.line, groupPosition != (visibleGroupCount - 1) && !isExpanded ? View.VISIBLE : View.GONE);
				WidgetUtils.setTextOrHide(convertView, R.id.date, WidgetUtils.formatTime(history, grp.timestamp, 3, null, null));
				int count = grp.items.size();
				String res =  WidgetUtils.getStringResource(history, R.string.itemscount);
				WidgetUtils.setTextOrHide(convertView, R.id.itemscount, String.format(res, Integer.valueOf(count)));
				String appname = grp.appName;
				WidgetUtils.setTextOrHide(convertView, R.id.appname, appname != null && appname.length() > 0 ? grp.appName : "-");
				WidgetUtils.setTextOrHide(convertView, R.id.packagename, package_);
				WidgetUtils.setTextColors(convertView, new int[]{R.id.appname}, grp.color);
				WidgetUtils.setTextColors(convertView, new int[]{R.id.packagename, R.id.itemscount}, this.darkTheme ? 0xffd0d0d0 : 0xff606060);
				WidgetUtils.setTextColors(convertView, new int[]{R.id.widget_item_time}, this.darkTheme ? 0xff9fc9f1 : 0xff2c92f0);
				WidgetUtils.setTextSize(convertView, R.id.itemscount, textSize * 0.8f);
				WidgetUtils.setTextSize(convertView, R.id.appname, textSize * 1.05f);
				WidgetUtils.setTextSize(convertView, R.id.packagename, textSize);
				WidgetUtils.setTextSizes(convertView, new int[]{R.id.date}, textSize * 1.0f);
				
				convertView.setOnClickListener(new GroupClickListener(isExpanded, parent, groupPosition));
				// Only groups with a longData1 of 0 can be swiped away. For the others, any touch
				// listener left on a recycled row is removed.
				if(grp.longData1 == 0){
					convertView.setOnTouchListener(new SwipeTouchListener(convertView, new SwipeHandler(this, grp, groupPosition, (byte) 2)));
				}else{
					convertView.setOnTouchListener(null);
				}
				
				ImageView iconView = holder.icon;
				if(iconView != null){
					Bitmap bmp = grp.icon;
					// A cached icon is shown directly; otherwise an IconLoadTask is started for
					// this view, which carries the package name as its tag.
					if(bmp != null){
						iconView.setImageBitmap(bmp);
					}else{
						IconLoadTask task = new IconLoadTask(this, iconView);
						task.execute(grp);
					}
				}
			}
		}
		return convertView;
	}

	@Override
	public final boolean hasStableIds() {
		return false;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
