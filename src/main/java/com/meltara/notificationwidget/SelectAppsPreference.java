/*
 * Shows, in a preference row, the icons of up to three applications chosen for one widget setting.
 * The first onBindView creates a preview WidgetRenderer over this preference's SharedPreferences,
 * derives widgetId from the preference key with lastDigit and registers a change listener held in
 * prefListener. Each bind then calls refreshIcons. refreshIcons rebuilds the widget frame from the
 * ';'-separated package list that getPackagesByType returns for that id.
 */
package com.meltara.notificationwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import unnamed.WidgetRenderer;
import unnamed.PreferenceSavedState;
import unnamed.PreferenceChangeListener;
import unnamed.WidgetUtils;

public class SelectAppsPreference extends Preference implements Comparable<Preference> {
	/**
	 * Kept in a field because SharedPreferences holds its listeners only weakly.
	 */
	public PreferenceChangeListener prefListener;
	public View rootView;
	public final Context context;
	public int widgetId;
	public WidgetRenderer notificationData;

	public SelectAppsPreference(Context context) {
		super(context);
		this.context = context;
		WidgetUtils.isDarkMode(context);
	}

	public SelectAppsPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		WidgetUtils.isDarkMode(context);
	}

	public SelectAppsPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		WidgetUtils.isDarkMode(context);
	}

	@Override
	public final void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		return;
	}

	@Override
	public final Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	/**
	 * Depends on notificationData, which the first onBindView creates. Only a null rootView is
	 * checked, and that check comes before notificationData is used.
	 */
	public final void refreshIcons() {
		if (rootView == null)
			return;

		LinearLayout linearLayout = (LinearLayout) rootView.findViewById(android.R.id.widget_frame);

		if (linearLayout == null)
			return;

		linearLayout.setVisibility(View.VISIBLE);

		// Margins are 2 and icons 24 scaled by the integer density; at density 3 that is a 6 px
		// margin around each 72 px icon.
		int spacing = notificationData.density * 2;
		int count = linearLayout.getChildCount();
		// Old icons are removed first so each refresh starts from an empty frame.
		if (count>0)
			linearLayout.removeViews(0, count);
		String packages = notificationData.getPackagesByType(widgetId);
		LinearLayout.LayoutParams layoutParams;

		// With no packages the frame stays empty, but the padding below is still applied.
		if (!WidgetUtils.isEmptyString(packages)) {
			LinearLayout parent = new LinearLayout(context);
			parent.setOrientation(LinearLayout.HORIZONTAL);
			parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			count = 0;

			for (String packageName: packages.split("[;]")) {
				ImageView imageView = new ImageView(context);
				layoutParams = new LinearLayout.LayoutParams(
					24 * notificationData.density,
					24 * notificationData.density
				);

				layoutParams.setMargins(spacing, spacing, spacing, spacing);
				imageView.setLayoutParams(layoutParams);
				imageView.setImageDrawable(WidgetUtils.getAppIcon(context, packageName));
				parent.addView(imageView);

				// at most three icons
				if (++count > 2)
					break;
			}
			linearLayout.addView(parent);
		}
		linearLayout.setPadding(spacing, spacing, spacing, spacing);
	}

	@Override
	public final void onBindView(View view) {
		super.onBindView(view);
		rootView = view;

		if (notificationData == null) {
			// The renderer is built with id 0; widgetId is used only for the package lookup in
			// refreshIcons.
			notificationData = new WidgetRenderer(context, 0, true);
			notificationData.prefs = getSharedPreferences();
			notificationData.preview = true;
			notificationData.loadPreferences(context);
			// Derived from the preference key through lastDigit, so the key decides which package
			// list is shown.
			widgetId = WidgetRenderer.lastDigit(getKey());
			prefListener = new PreferenceChangeListener(this, (byte) 3);
			getSharedPreferences().registerOnSharedPreferenceChangeListener(prefListener);
		}

		// Runs on every bind, so a rebound row always reflects the current package list.
		refreshIcons();
	}

	@Override
	public final Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}

	@Override
	public final void onRestoreInstanceState(Parcelable state) {
		// Other state types go to the superclass unchanged; a PreferenceSavedState is only
		// unwrapped.
		if (state == null || !(state instanceof PreferenceSavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		PreferenceSavedState myState = (PreferenceSavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());
	}
}
