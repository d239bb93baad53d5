/*
 * Supplies an ExpandableListView with app groups and their notification entries, held in a shared
 * SparseArray. updateVisibleList builds visibleitems, an index of the groups that have entries and
 * are not removed, sorted with the largest datesort first. Each group position the list asks for
 * is mapped through this index to a key. Rows take their colors from the dark flag and their sizes
 * from the static TEXTSIZE; they open the app on tap, copy their text on long press and report
 * swipe dismissals to the caller's Handler. Group icons load on an AsyncTask and are applied only
 * if the row still shows the same package.
 */
package com.meltara.notificationwidget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {

	public Activity activity;
	public LayoutInflater inflater;
	private SparseArray<Group> groups;
	Context mContext;
	Handler handler;
	/**
	 * Keys into groups for the shown groups, in display order; only the first numofvisibleitems
	 * entries are valid, and the array is reused while it is large enough.
	 */
	int[] visibleitems;
	int numofvisibleitems;
	/**
	 * Static, so setTextSize changes the base size for every adapter instance.
	 */
	static int TEXTSIZE = 14;
	/**
	 * Pixels in one dp, used to size group icons.
	 */
	int pixelsize;
	boolean dark;

	public MyExpandableListAdapter(Context context, Activity act, SparseArray<Group> g) {
		activity = act;
		groups = g;
		mContext = context;
		pixelsize = StaticFunctions.convertDpToPixel(mContext, 1);
		inflater = act.getLayoutInflater();
		// Builds the index at once, so getGroupCount is valid before the first layout.
		updateVisibleList();
	}
	
	
	long getGroupValue(int i){
		Group group = groups.get(i);
		return group.datesort;
	}
	
	/**
	 * Lomuto partition in descending order: entries whose datesort exceeds the pivot, the last
	 * element, move left. Example: values 5, 9, 7 give pivot 7; 9 swaps to the front and the pivot
	 * lands at index 1, giving 9, 7, 5.
	 */
	private int partition(int[] arr, int begin, int end)
	{
	    long pivot = getGroupValue(arr[end]);
	    int i = (begin-1);
	    int swapTemp;

	    for (int j = begin; j < end; j++)
	    {
	        if (getGroupValue(arr[j]) > pivot)
	        {
	            i++;
	            // swap arr[i] and arr[j]
	            swapTemp = arr[i];
	            arr[i] = arr[j];
	            arr[j] = swapTemp;
	        }
	    }

	    // swap arr[i+1] and arr[end]
	    swapTemp = arr[i+1];
	    arr[i+1] = arr[end];
	    arr[end] = swapTemp;

	    return i+1;
	}

	public void quickSort(int[] arr, int begin, int end)
	{
	    // Sorts arr[begin..end] inclusive; ranges of zero or one element end the recursion.
	    if (begin < end)
	    {
	        int partitionIndex = partition(arr, begin, end);

	        quickSort(arr, begin, partitionIndex-1);
	        quickSort(arr, partitionIndex+1, end);
	    }
	}


	void sortVisible() {
		// Sorting is skipped for zero or one visible group.
		if (numofvisibleitems > 1)
			quickSort(visibleitems, 0, numofvisibleitems-1);
	}	


	

	/**
	 * Walks keys 0 to size-1 through groups.get, so it relies on the array being keyed by those
	 * numbers. It must be called again after the groups change, since setGroups does not rebuild
	 * the index.
	 */
	void updateVisibleList() {
		numofvisibleitems = 0;
		// An empty array leaves the count at zero and keeps any old index array.
		if (groups.size()==0)
			return;
		if (visibleitems == null || visibleitems.length < groups.size())
			visibleitems = new int[groups.size()]; 
		for (int i = 0, j=0; i < groups.size(); i++) {
			Group group = groups.get(i);
			if (group.children.size()>0 && !group.removed){
				visibleitems[j++] = i;
				numofvisibleitems++;
			}
		}
		sortVisible();
	}

	void setGroups(SparseArray<Group> g){
		groups = g;
	}
	
	void setDark(boolean Dark){
		dark = Dark;
	}
	
	void setTextSize(int textsize){
		TEXTSIZE = textsize;
	}

	void setHandler(Handler H){
		handler = H;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// groupPosition is a display position; visibleitems turns it into the SparseArray key.
		return groups.get(visibleitems[groupPosition]).children.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	
	boolean  SetTextViewText(View v, int resid, String text, String forcompare){
		boolean visible;
		// Shows text only when it is non-empty and differs from forcompare, otherwise hides the
		// view, and returns whether it is shown. Passing the previous line as forcompare hides
		// repeats, such as a text equal to the title.
		if (text != null && text.length() >0 && (forcompare == null || !forcompare.equals(text))){
			visible = true;
			StaticFunctions.setTextViewText(v, resid, text);
		} else {
			visible = false;
			StaticFunctions.SetViewVisibility(v, resid, View.GONE);
		}
		return visible;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, 
			boolean isLastChild, View convertView, ViewGroup parent) {
		final NotificationsHistoryItem item = (NotificationsHistoryItem) getChild(
				groupPosition, childPosition);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_history, null);
		}
		
		
		String title = item.title;
		String text = item.text;
		
		SetTextViewText(convertView ,R.id.widget_text, text, title);
		SetTextViewText(convertView ,R.id.widget_subtext, item.subtext, text);
		SetTextViewText(convertView ,R.id.widget_infotext, item.infotext, item.subtext);
		
		
		String bigtext = item.bigtext;
		// When the big text is shown and starts with the short text, the short text view is
		// hidden, since the big text repeats it. A true return already proves bigtext is non-null.
		if (SetTextViewText(convertView ,R.id.widget_bigtext, bigtext, text) && text !=null && bigtext.startsWith(text))
			StaticFunctions.SetViewVisibility(convertView, R.id.widget_text, View.GONE);

		ImageView iv = (ImageView) convertView.findViewById(R.id.icon);
		if (iv != null)
			iv.setImageBitmap(item.icon);


		StaticFunctions.setTextViewText(convertView, R.id.widget_title, title);
		StaticFunctions.setTextViewTextSize(convertView, new int[] { R.id.widget_text, R.id.widget_infotext }, TEXTSIZE*1.0f);
		StaticFunctions.setTextViewTextSize(convertView, new int[] { R.id.widget_bigtext, R.id.widget_subtext }, TEXTSIZE*1.0f);
		StaticFunctions.setTextViewTextSize(convertView, new int[] { R.id.widget_title }, TEXTSIZE*1.05f);
		StaticFunctions.setTextViewTextSize(convertView, new int[] { R.id.widget_date }, TEXTSIZE*1.0f);
		
		StaticFunctions.setTextViewText(convertView, R.id.widget_date, StaticFunctions.GetTimeString(mContext, item.date, 3, null));
		StaticFunctions.setTextViewTextColor(convertView, new int[] { R.id.widget_title }, dark?0xfff0f0f0:0xff303030);
		StaticFunctions.setTextViewTextColor(convertView, new int[] { R.id.widget_infotext, R.id.widget_bigtext, R.id.widget_subtext, R.id.widget_text }, 
				dark?0xffc0c0c0:0xff606060);
		// The divider is hidden only under the last child of the last visible group.
		StaticFunctions.SetViewVisibility(convertView, R.id.line, ((isLastChild &&  groupPosition ==  numofvisibleitems-1) ? View.GONE : View.VISIBLE));


		
		View c = convertView.findViewById(R.id.colorline);
		if (c != null)
			c.setBackgroundColor(item.color);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StaticFunctions.runApp(mContext, item.packagename, item.appname);
			}
		});
		
		
		
		// A swipe sends message what=1 carrying the item and its group position; setHandler must
		// have been called before any swipe.
		convertView.setOnTouchListener(new SwipeTouchListener(convertView, null,
				new SwipeTouchListener.OnDismissCallback() {

					@Override
					public void onDismiss(View view) {

						Message msg = new Message();
						msg.what = 1;
						msg.obj = item;
						msg.arg1 = groupPosition;
						handler.sendMessage(msg);
						
						
					}
				}));
		
		
		
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Copies title, text, subtext and infotext to the clipboard. When text is null or
				// bigtext starts with it, bigtext takes the place of text; otherwise text is used
				// and bigtext is appended at the end.
				String src = item.title;
				boolean appendbig = false;
				
				String text;
				
				if (item.bigtext   != null){
					if (item.text != null && !item.bigtext.startsWith(item.text)){
						appendbig = true;
						text = item.text;
					} else {
						text = item.bigtext;
					}
				} else {
					text = item.text;
				}
				
				src = StaticFunctions.appendToString(src, text);
				src = StaticFunctions.appendToString(src, item.subtext);
				src = StaticFunctions.appendToString(src, item.infotext);
				if (appendbig)
					src = StaticFunctions.appendToString(src, item.bigtext);
				

				StaticFunctions.textToClipboard(mContext, src);
				
				return true;
			}
		});		
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(visibleitems[groupPosition]).children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(visibleitems[groupPosition]);
	}

	@Override
	public int getGroupCount() {
		return numofvisibleitems;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {

		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {

		super.onGroupExpanded(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The Group object's hashCode serves as its id; hasStableIds reports that ids are not
		// stable.
		return ((Group) getGroup(groupPosition)).hashCode();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return  false;
	}	
	
	@Override
	public boolean hasStableIds() {
		return false;
	}

	static class ViewHolder {
		ImageView imageView;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		// New group rows cache their icon view in a ViewHolder stored as the tag, so recycled rows
		// skip the lookup.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_group, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
			StaticFunctions.SetViewVisibility(convertView, (isExpanded ? 
					android.R.drawable.arrow_up_float : 
					android.R.drawable.arrow_down_float), View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Group group = (Group) getGroup(groupPosition);
		
		 if (group != null){
			// The package tag lets ImageDownloaderTask detect that a recycled row now shows
			// another group; it must be set before the task is built, since the constructor reads
			// it.
			holder.imageView.setTag(group.packagename);
			// The divider shows between collapsed groups and is hidden for the last group or when
			// the group is expanded.
			StaticFunctions.SetViewVisibility(convertView, R.id.line, (groupPosition !=  numofvisibleitems-1 && !isExpanded ? View.VISIBLE : View.GONE));
			StaticFunctions.setTextViewText(convertView, R.id.date,  StaticFunctions.GetTimeString(mContext, group.date, 3, null));
			StaticFunctions.setTextViewText(convertView, R.id.itemscount,  String.format(StaticFunctions.GetString(mContext, R.string.itemscount),group.children.size()));
			StaticFunctions.setTextViewText(convertView, R.id.appname, group.appname);
			StaticFunctions.setTextViewText(convertView, R.id.packagename, group.packagename);
			
			StaticFunctions.setTextViewTextColor(convertView, new int[] { R.id.appname }, dark?0xffffffff:0xff202020);
			StaticFunctions.setTextViewTextColor(convertView, new int[] { R.id.packagename, R.id.itemscount}, dark?0xffd0d0d0:0xff606060);
			
			StaticFunctions.setTextViewTextSize(convertView, R.id.itemscount, TEXTSIZE*0.8f);
			StaticFunctions.setTextViewTextSize(convertView, R.id.appname, TEXTSIZE*1.05f);
			StaticFunctions.setTextViewTextSize(convertView, R.id.packagename, TEXTSIZE*1.0f);
			StaticFunctions.setTextViewTextSize(convertView, new int[] { R.id.date }, TEXTSIZE*1.0f);
			
			// Tapping toggles expansion; parent must be the ExpandableListView, since it is cast
			// to one.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isExpanded)
						((ExpandableListView) parent).collapseGroup(groupPosition);
					else
						((ExpandableListView) parent).expandGroup(groupPosition, true);
				}
			});
			
			
			
			// A swipe sends message what=2 carrying the group and its position.
			convertView.setOnTouchListener(new SwipeTouchListener(convertView, null,
					new SwipeTouchListener.OnDismissCallback() {
						@Override
						public void onDismiss(View view) {

							Message msg = new Message();
							msg.what = 2;
							msg.obj = group;
							msg.arg1 = groupPosition;
							handler.sendMessage(msg);
		                	
						}
					}));
			
			
			
			ImageView im = holder.imageView;

			if (im != null) {
				// A new task starts on every bind, including rebinds of recycled rows.
				new ImageDownloaderTask(im).execute(group);
			}
		} 
		return convertView;
	}
	
	
	/**
	 * Loads the app icon off the UI thread, then applies it on the UI thread only if the view
	 * still exists and still carries the same package tag.
	 */
	class ImageDownloaderTask extends AsyncTask<Group, Void, Drawable> {
		/**
		 * Weak, so a pending task does not keep a discarded row alive.
		 */
		private final WeakReference imageViewReference;
		private  String path;

		public ImageDownloaderTask(ImageView imageView) {
			imageViewReference = new WeakReference<>(imageView);
			path = imageView.getTag().toString();
		}
		
		@Override
		protected Drawable doInBackground( Group... params) {
			return StaticFunctions.GetAppIcon(mContext,	params[0].packagename);
		}

		
		// Once the icon is loaded, associates it to the imageView if it still shows the same package
		@Override
		protected void onPostExecute(Drawable bitmap) {
			if (imageViewReference == null) {
				return;
			}

			ImageView imageView = (ImageView) imageViewReference.get();
			if (imageView != null) {
				if (imageView.getTag().toString().equals(path)){ 
				
					Bitmap bmp = null;
					if (bitmap != null) {
						bmp = StaticFunctions.drawableToBitmap(bitmap);
						// The icon edge is TEXTSIZE times 1.2 in dp, converted to pixels; for
						// example, TEXTSIZE 14 at 3 pixels per dp gives round(50.4) = 50.
						int appiconsize = Math.round(TEXTSIZE*1.2f*pixelsize);
						bmp = StaticFunctions.getGridBitmap(bmp, 0xa0a0a0, appiconsize, true);
						imageView.setImageBitmap(bmp);
					} else {
						// When no icon is returned, the launcher drawable is shown instead.
						imageView.setImageResource(R.drawable.ic_launcher);
					}
					
					// The icon view is made visible in both cases.
					imageView.setVisibility(View.VISIBLE);
				}
			}
		}
	}	
	
	
}
