/*
 * Renders a live preview of a widget notification row inside a preference screen. The first
 * onBindView builds a preview WidgetRenderer from this preference's SharedPreferences, fills its
 * item list with two sample notifications around three markers, and wraps it in an
 * ItemViewFactory. Later binds reuse that renderer and factory. On every bind the system widget
 * frame is emptied and refilled with the view the factory builds for position, inside a rounded
 * background.
 */
package com.meltara.notificationwidget;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import unnamed.WidgetRenderer;
import unnamed.ListItem;
import unnamed.NotificationItem;
import unnamed.ItemViewFactory;
import unnamed.PreferenceSavedState;
import unnamed.PreferenceChangeListener;
import unnamed.RoundedDrawable;
import unnamed.WidgetUtils;

public class PreviewPreference extends Preference {
	/**
	 * Null until the first onBindView; a non-null value is what stops the sample setup from
	 * running again.
	 */
	public WidgetRenderer previewData;
	public ItemViewFactory previewFactory;
	public View rootView;
	public Context context;
	/**
	 * Index of the item the factory builds; read from the unnamespaced "position" XML attribute,
	 * and 0 when absent.
	 */
	public int position;
	/**
	 * Passed to the renderer only on the first bind, so it must be set before then to have any
	 * effect.
	 */
	public int widgetId;
	public boolean darkTheme;
	public PreferenceChangeListener prefListener;

	public PreviewPreference(Context context) {
		super(context);
		readAttributes(context, null);
	}

	public PreviewPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public PreviewPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	/**
	 * Shared by all three constructors. Dark mode is read only here, so the background picks its
	 * variant from the state at construction time.
	 */
	public final void readAttributes(Context context, AttributeSet attrs) {
		this.context = context;
		this.darkTheme = WidgetUtils.isDarkMode(context);

		if (attrs != null)
			this.position = attrs.getAttributeIntValue(null, "position", 0);
	}

	@Override
	public final void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		return;
	}

	@Override
	public final Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	public final void onBindView(View view) {
		// The superclass binds title and summary first; the widget frame is then taken over below.
		super.onBindView(view);

		rootView = view;
		if (previewData == null) {
			previewData = new WidgetRenderer(context, widgetId, true);
			// The renderer gets this preference's store and the preview flag before
			// loadPreferences and updateBitmaps run.
			previewData.prefs = getSharedPreferences();

			previewData.preview = true;
			previewData.loadPreferences(context);
			previewData.updateBitmaps();

			// sample notification with icons and a picture
			Context rendererContext = previewData.context;
			// An existing list is cleared rather than replaced, so the renderer keeps the same
			// list object.
			if (previewData.items == null)
				previewData.items = new ArrayList<>();
			else
				previewData.items.clear();

			ListItem item = new ListItem();
			NotificationItem notification = new NotificationItem();
			item.notification = notification;
			item.position = 0;
			notification.subText = WidgetUtils.getString(rendererContext, R.string.app_name);
			notification.color = -8323328;
			notification.appIcon = WidgetUtils.drawableToBitmap(
				WidgetUtils.getAppIcon(rendererContext, rendererContext.getPackageName()), -1, 0);
			notification.largeIcon = BitmapFactory.decodeResource(rendererContext.getResources(), R.drawable.emo_im_happy);
			notification.picture = BitmapFactory.decodeResource(rendererContext.getResources(), R.drawable.preview);
			notification.preview = true;
			notification.unread = true;
			notification.text = WidgetUtils.getString(rendererContext, R.string.notificationdots);
			// 3600000 ms is one hour, so the sample shows as posted an hour ago.
			notification.when = System.currentTimeMillis() - 3600000L;
			notification.title = WidgetUtils.getString(rendererContext, R.string.notification);
			notification.header = WidgetUtils.getString(rendererContext, R.string.notification_header);
			previewData.items.add(item);
			
			WidgetRenderer.addMarker(previewData.items, -2);
			WidgetRenderer.addMarker(previewData.items, -6);
			WidgetRenderer.addMarker(previewData.items, -3);

			// sample notification with a progress bar and an action
			if (previewData.items == null)
				previewData.items = new ArrayList<>();

			ListItem progressItem = new ListItem();
			NotificationItem progressNotification = new NotificationItem();
			progressItem.notification = progressNotification;
			progressItem.position = 0;
			progressNotification.subText = WidgetUtils.getString(rendererContext, R.string.app_name);
			progressNotification.color = Color.RED;
			progressNotification.appIcon = WidgetUtils.drawableToBitmap(
				WidgetUtils.getAppIcon(rendererContext, rendererContext.getPackageName()), -1, 0);
			progressNotification.preview = true;
			progressNotification.progress = 50;
			progressNotification.progressMax = 100;
			progressNotification.when = System.currentTimeMillis() - 3600000L;
			progressNotification.title = WidgetUtils.getString(rendererContext, R.string.progressbarcolor);
			// The action has icon 0 and no PendingIntent, so it has a label to show but no intent
			// to fire.
			Notification.Action action = new Notification.Action(0, WidgetUtils.getString(rendererContext, R.string.actions), null);
			progressNotification.actions = new Notification.Action[] { action };
			previewData.items.add(progressItem);

			// Built only after both samples are in the list, so the factory sees the full set.
			previewFactory = new ItemViewFactory(context, previewData);

			// The listener is registered only when the preference has a SharedPreferences store;
			// with none, the preview does not follow changes.
			// Kept in a field: SharedPreferences holds its listeners only weakly.
			prefListener = new PreferenceChangeListener(this, (byte) 2);
			SharedPreferences prefs = previewData.prefs;
			if (prefs != null)
				prefs.registerOnSharedPreferenceChangeListener(prefListener);
		}
		
		// Runs on every bind, including the first, so a rebound view always gets a fresh preview.
		if (rootView != null && previewFactory != null) {
			LinearLayout parent = (LinearLayout) rootView.findViewById(android.R.id.widget_frame);

			if (parent != null) {
				parent.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams layout = parent.getLayoutParams();
				layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
				// The margin is 8 scaled by the integer density; at density 3 it is 24 px, used
				// for both the margins and the padding.
				int margin = 8 * previewData.density;
				((LinearLayout.LayoutParams) layout).setMargins(0, margin, 0, margin);
				parent.setLayoutParams(layout);
				// Old children are removed first so repeated binds do not stack one preview on
				// another.
				int count = parent.getChildCount();
				if (count>0)
					parent.removeViews(0, count);
				parent.addView(previewFactory.buildItemView(position).apply(context, parent));
				parent.setPadding(margin, margin, margin, margin);
				// The corner radius uses the same 8 × density value as the margin.
				parent.setBackgroundDrawable(new RoundedDrawable(8 * previewData.density, true, darkTheme));
			}
		}
	}

	@Override
	public final Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}

	@Override
	public final void onRestoreInstanceState(Parcelable state) {
		// Other state types go to the superclass unchanged; a PreferenceSavedState is only
		// unwrapped, and nothing beyond its super state is restored.
		if (state == null || !(state instanceof PreferenceSavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		PreferenceSavedState myState = (PreferenceSavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());
	}
}
