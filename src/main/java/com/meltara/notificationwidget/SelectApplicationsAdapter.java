/*
 * Backs a list of apps the user can check, showing each app's icon, label, package name and
 * selected state. The list shows items, or filteredItems while filter is non-empty; shownItems
 * makes that choice for getCount, getItem and getView, so whoever sets filter must also fill
 * filteredItems. Icons load off the UI thread through ImageDownloaderTask, and rows stay disabled
 * until SetLoaded is called.
 */
package com.meltara.notificationwidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.CheckableItem;
import unnamed.WidgetUtils;

public class SelectApplicationsAdapter extends BaseAdapter {
	public Context context;
	public LayoutInflater inflater;
	public ArrayList<CheckableItem> items;
	public int layoutId;	
	public boolean loaded = false;
	/**
	 * filteredItems is shown instead of items while the search text (filter) is not empty.
	 */
	public ArrayList<CheckableItem> filteredItems;
	public String filter;

	public SelectApplicationsAdapter() {
	}

	public SelectApplicationsAdapter(Context context, ArrayList<CheckableItem> apps, int layoutId) {
		this.context = context;
		this.items = apps;
		this.layoutId = layoutId;
		inflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	public void SetLoaded() {
		loaded = true;
	}
	
	public void SetCheckBox(View view, int position, boolean selected) {
		CheckBox b =  (CheckBox)view.findViewById(R.id.isselected);
		if (b != null) {
			b.setChecked(selected);
		}
	}

	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
		// Rows are recycled: a new view is inflated and its child views are looked up once, then
		// kept in a ViewHolder tag so later calls skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.itemImage);
			holder.nameView = (TextView) convertView.findViewById(R.id.itemName);
			holder.packagenameView = (TextView) convertView.findViewById(R.id.packageName);
			holder.isselectedView = (CheckBox) convertView.findViewById(R.id.isselected);
			convertView.setTag(holder);	
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CheckableItem item = (CheckableItem) getItem(position);
		// The image view's tag records which package its icon belongs to; if a recycled row last
		// showed another package, the old icon is hidden until the new one arrives.
		if (!item.value.equals(holder.imageView.getTag()))
			holder.imageView.setVisibility(View.INVISIBLE);

		holder.imageView.setTag(item.value);
		if (holder.imageView != null) {
			// A new task starts on every getView call, and only a task whose package still matches
			// the view's tag when it finishes may show its icon.
			new ImageDownloaderTask(holder.imageView).execute(item);
		}
		
		holder.isselectedView.setChecked(item.selected);
		String name = item.label;
		WidgetUtils.setTextOrHide(holder.nameView, -1, name);
		WidgetUtils.setTextOrHide(holder.packagenameView, -1, item.value);
		
		return convertView;
    }
    
	static class ViewHolder {
		ImageView imageView;
		TextView nameView;
		TextView packagenameView;
		CheckBox isselectedView;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return shownItems().get(position);
	}
	    
	@Override
	public int getCount() {
		return shownItems().size();
	}

	public ArrayList<CheckableItem> shownItems() {
		return WidgetUtils.isEmptyString(filter) ? items : filteredItems;
	}

	/**
	 * Every row reports the same state: false until SetLoaded runs, so no row can be clicked
	 * before then.
	 */
	public boolean isEnabled(int position) {
		return loaded;

	}
	
	/**
	 * Loads the icon of the app passed to execute() in the background
	 */
	class ImageDownloaderTask extends AsyncTask<CheckableItem, Void, Drawable> {
		private final WeakReference imageViewReference;
		private String path;

		public ImageDownloaderTask(ImageView imageView) {
			imageViewReference = new WeakReference(imageView);
			// path snapshots the tag set just before this task was created, which is the package
			// of the row the task was started for.
			path = imageView.getTag().toString();
		}

		@Override
		// Actual loading method, run in the task thread
		protected Drawable doInBackground(CheckableItem... params) {
			return WidgetUtils.getAppIcon(context, params[0].value);
		}

		@Override
		// Once the icon is loaded, associates it to the imageView
		protected void onPostExecute(Drawable icon) {
			if (imageViewReference != null) {
				ImageView imageView = (ImageView) imageViewReference.get();
				if (imageView != null) {
					String tag = imageView.getTag().toString();
					// If the view was recycled to another package while loading, the tags differ
					// and the result is dropped; a missing icon falls back to the launcher
					// drawable.
					if (tag.equals(path)) {
						if (icon != null)
							imageView.setImageDrawable(icon);
						else
							imageView.setImageResource(R.drawable.ic_launcher);
						imageView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}	
}
