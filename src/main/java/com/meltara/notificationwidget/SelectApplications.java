/*
 * Shows a dialog for choosing applications. onCreate reads the preselected packages and a
 * one-app-only flag from the intent, inflates the layout, and backs the list view with an adapter
 * whose items list is the same object as selectedApps. It hides the search view, shows the content
 * and then posts message 3 to a ServiceMessageHandler bound to this activity, which takes over
 * loading. List taps go to an ItemClickHandler, and the add button goes to addAppsClickListener.
 */
package com.meltara.notificationwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.util.ArrayList;

import unnamed.ServiceMessageHandler;
import unnamed.ItemClickHandler;
import unnamed.ItemClickListener;
import unnamed.WidgetUtils;

public class SelectApplications extends Activity {
	public ArrayList selectedApps;
	public SelectApplications activity;
	public ListView listView;
	public ServiceMessageHandler loadHandler;
	public View rootView;
	public SelectApplicationsAdapter appListAdapter;
	public String preselectedPackages;
	public boolean oneAppOnly;

	public final ItemClickListener addAppsClickListener = new ItemClickListener(this, (byte) 6);

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		activity = this;
		// Requests a fade-in as the dialog opens.
		overridePendingTransition(R.anim.fadeon, 0);
		// Requested before super.onCreate and before any content is set, as window features
		// require.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int style = WidgetUtils.isDarkMode(this) ? R.style.Theme_Dialog_Dark : R.style.Theme_Dialog_Light;
		this.setTheme(style);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		if (intent != null) {
			preselectedPackages = intent.getStringExtra("PACKAGES");
			oneAppOnly = intent.getBooleanExtra("ONEAPP", false);
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.window_select_applications, null);

		// If inflation yields nothing, onCreate returns without setting any content.
		if (rootView == null)
			return;

		listView = (ListView) rootView.findViewById(R.id.appsList);
		listView.setCacheColorHint(Color.parseColor("#00000000"));

		final int[] buttonIds = {R.id.addApps};
		WidgetUtils.setClickListeners(rootView, buttonIds, addAppsClickListener, null);
		selectedApps = new ArrayList();
		loadHandler = new ServiceMessageHandler(this, this);

		SelectApplicationsAdapter appListAdapter = new SelectApplicationsAdapter();
		appListAdapter.context = this;
		// The adapter shares this list, so entries added to selectedApps appear in the adapter.
		appListAdapter.items = selectedApps;
		appListAdapter.filteredItems = new ArrayList();
		appListAdapter.layoutId = R.layout.item_select_applications;
		appListAdapter.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The local adapter shadows the field; this line makes the two the same object.
		this.appListAdapter = appListAdapter;
		listView.setAdapter(appListAdapter);
		listView.setOnItemClickListener(new ItemClickHandler(this, (byte) 0));

		WidgetUtils.setVisibility(rootView, R.id.search, View.GONE);

		setContentView(rootView);
		// Posted after setContentView so loading starts only once the list is on screen.
		loadHandler.sendEmptyMessage(3);
	}
}
