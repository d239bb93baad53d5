/*
 * Popup activity that shows stored notifications from the SQLite table "notifications". Depending
 * on the "showexpanded" preference, it uses either a flat cursor-backed list or an expandable list
 * grouped by package. Both load paths first delete rows older than historyHours unless longdata1
 * is 1. They then query with a date window, optional search text and an optional selected package,
 * placing higher longdata1 values first. Each load also rebuilds appList, which feeds the package
 * spinner, and updateSpinner decides whether that spinner and the selected app's icon show.
 * reloadList is the refresh path after the search text or the chosen package changes, and it
 * finishes by updating the empty-state views.
 */
package com.meltara.notificationwidget;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActionLongClickListener;
import unnamed.Api29Helper;
import unnamed.EntryComparator;
import unnamed.FilterTextWatcher;
import unnamed.GroupAdapter;
import unnamed.HistoryCursorAdapter;
import unnamed.ItemClickListener;
import unnamed.NotificationDatabaseHelper;
import unnamed.NotificationGroup;
import unnamed.PackageSelectedListener;
import unnamed.PackageSpinnerAdapter;
import unnamed.RoundedStateDrawable;
import unnamed.ServiceMessageHandler;
import unnamed.WidgetRenderer;
import unnamed.WidgetUtils;

public class NotificationsHistory extends Activity {
	public NotificationDatabaseHelper dbHelper;
	/**
	 * The most recent query result. In flat mode it backs flatAdapter, and onDestroy closes it.
	 */
	public Cursor cursor;

	/**
	 * Used by the flat list. The database is opened once and kept open, because
	 * flatAdapter.database is given this same handle and it is closed only in onDestroy. The
	 * returned cursor becomes the adapter's cursor, either at creation or through changeCursor in
	 * reloadList.
	 */
	public final Cursor loadCursor(){
		if(database==null){
			database = dbHelper.getWritableDatabase();
		}

		long now=System.currentTimeMillis();
		// Rows whose longdata1 is 1 survive pruning regardless of age. With historyHours 24 the
		// cutoff is now minus 86,400,000 ms. historyHours is clamped to 24 in onCreate, so this
		// int product stays in range.
		database.execSQL("DELETE FROM notifications WHERE longdata1<>1 AND date<"+(now-(historyHours*3600000)));

		// While FULL_HISTORY is true, this contributes no date limit, only the widget's package
		// include and exclude clauses.
		String dateFilter = buildWhereClause(now);
		String searchClause = buildSearchClause();
		String filter = WidgetUtils.joinNonEmpty(dateFilter, searchClause, " AND ");

		cursor = database.query(
				"notifications",
				new String[]{"_id", "package", "appname", "color", "date", "title", "text", "subtext", "infotext", "bigtext", "longdata1"},
				filter, null, null, null, "longdata1 DESC"+ ", date DESC");

		populateAppList(cursor);
		updateSpinner();

		return cursor;
	}

	public final String buildWhereClause(long now) {
		String whereClause;
		// With limited history, only rows from the last hour (3,600,000 ms) are kept.
		if (!FULL_HISTORY) {
			whereClause = "date>" + (now - 3600000L);
		} else {
			whereClause = null;
		}

		if (filter != null) {
			// Included packages are OR-ed together because a row has a single package. Excluded
			// packages are AND-ed so that a row must differ from every one of them.
			String selectedPackagesClause = buildPackageClause(filter.packages, "=", "OR");
			String notSelectedPackagesClause = buildPackageClause(filter.withoutPackages, "<>", "AND");
			String packagesClause = WidgetUtils.joinNonEmpty("", selectedPackagesClause, " AND ");
			packagesClause = WidgetUtils.joinNonEmpty(packagesClause, notSelectedPackagesClause, " AND ");
			return WidgetUtils.joinNonEmpty(whereClause, packagesClause, " AND ");
		}
		return whereClause;
	}

	/**
	 * Splits a semicolon-separated list, skips empty pieces, joins one comparison per package with
	 * the separator and wraps the result in parentheses. Example: "a;;b" with "=" and "OR" gives
	 * (package="a" OR package="b"). A null or empty list returns null.
	 */
	public static String buildPackageClause(String packageList, String comparisonOp, String separator) {
		if (WidgetUtils.isEmptyString(packageList)) {
			return null;
		}
		String clause = "";
		String[] packages = packageList.split("[;]");
		if (packages.length > 0) {
			for (String pkg : packages) {
				if (!WidgetUtils.isEmptyString(pkg)) {
					if (clause.length() > 0) {
						clause = clause + " " + separator + " ";
					}
					clause = clause + "package" + comparisonOp + "\"" + pkg + "\"";
				}
			}
		}
		if (!WidgetUtils.isEmptyString(clause)) {
			clause = "(" + clause + ")";
		}
		return clause;
	}

	/**
	 * Columns matched by the free-text search, OR-ed so that a hit in any one of them keeps the
	 * row.
	 */
	public final String[] searchColumns= new String[] {"title", "text", "bigtext", "infotext", "subtext"};

	/**
	 * Trims searchText in place. Each search column gets a LIKE test in which spaces become %
	 * wildcards and apostrophes are dropped so the quoted literal stays closed. Example: "foo bar"
	 * gives title LIKE '%foo%bar%' OR text LIKE '%foo%bar%' and so on, in parentheses. A chosen
	 * package is then AND-ed on.
	 */
	public final String buildSearchClause() {
		if (searchText != null) {
			searchText = searchText.trim();
		}
		String conditions = "";
		if (!WidgetUtils.isEmptyString(searchText)) {
			for (String searchColumn : searchColumns) {
				String searchCondition = searchColumn + " LIKE '%" + searchText.replace(" ", "%").replace("'", "") + "%'";
				conditions = WidgetUtils.joinNonEmpty(conditions, searchCondition, " OR ");
			}
			conditions = "(" + conditions + ")";
		}

		if (selectedPackage != null) {
			return WidgetUtils.joinNonEmpty(conditions, "package='" + selectedPackage + "'", " AND ");
		}
		return conditions;
	}

	/**
	 * appList holds the spinner entries as maps with the keys packageName and Name. appListCache
	 * keeps the last full scan.
	 */
	public ArrayList appList,appListCache;
	public final void populateAppList(final Cursor cursor) {
		if (cursor == null) {
			return;
		}
		int count = cursor.getCount();
		if(appList==null){
			appList = new ArrayList<>();
		}else{
			appList.clear();
			// With a package selected, the search clause limits the cursor to that single package.
			// Rescanning would therefore shrink the spinner to one app, so the cached full list is
			// restored instead.
			if(selectedPackage != null && appListCache.size() > 0){
				appList.addAll(appListCache);
				return;
			}
		}
		// An empty cursor leaves appList empty, without even the "all apps" entry.
		if(count > 0){
			cursor.moveToFirst();
			Map<String, String> map = new HashMap<>();
			String appName = null;
			map = new HashMap<>();
			// A fixed package name marks the "all apps" choice at the start of the list.
			map.put("packageName", "com.meltara.notificationwidget.all");
			map.put("Name", getString(R.string.allapps));
			appList.add(map);
			do{
				String apppackage = WidgetUtils.getStringColumn(cursor, "package");
				boolean hidden = false;
				// In grouped mode, packages that the widget filter includes or excludes get the
				// same treatment here as in loadHistory, so the spinner only offers apps that can
				// appear.
				if (!showExpanded && filter != null) {
					if (!WidgetUtils.isEmptyString(filter.packages) && !WidgetUtils.listContains(filter.packages, apppackage)) {
						hidden = true;
					}
					if (!WidgetUtils.isEmptyString(filter.withoutPackages) && WidgetUtils.listContains(filter.withoutPackages, apppackage)) {
						hidden = true;
					}
				}
				if (!hidden) {
					map = new HashMap<>();
					map.put("packageName", apppackage);
					appName = WidgetUtils.getStringColumn(cursor, "appname");
					map.put("Name", appName);
					// HashMap equality compares both keys, so repeated rows of the same package
					// and name add one entry only.
					if (!appList.contains(map)) {
						appList.add(map);
					}
				}
			}while (cursor.moveToNext());
			Collections.sort(appList, new EntryComparator((byte) 0));
			if (appListCache == null) {
				appListCache = new ArrayList();
			}
			// The cache is refreshed only after a full scan, which is what the selected-package
			// branch above relies on.
			appListCache.clear();
			appListCache.addAll(appList);
			if(searchText!=null){
				searchText.trim();
			}
		}
	}

	public ExpandableListView historyList;

	public View mainLayout;
	public WidgetRenderer filter;
	public boolean darkTheme;
	public GroupAdapter groupAdapter;
	public ServiceMessageHandler updateListener;
	/**
	 * Maps each group index to its NotificationGroup. loadHistory rebuilds it, and GroupAdapter
	 * reads the same instance through adapter.groups.
	 */
	public final SparseArray groups = new SparseArray();

	/**
	 * Used by the grouped list. Rows are ordered by longdata1, then package, then date, so each
	 * package's rows within one longdata1 value arrive together and can be cut into groups in a
	 * single pass. Items are copied out through NotificationsHistoryItem.fromRow, which allows the
	 * cursor and database to be closed at the end.
	 */
	public final void loadHistory(){
		final SQLiteDatabase db = dbHelper.getWritableDatabase();

		groups.clear();

		long now=System.currentTimeMillis();
		db.execSQL("DELETE FROM notifications WHERE longdata1<>1 AND date<"+(now-(historyHours*3600000)));
		// timeFrame is long, so the window is computed in long arithmetic: 24 hours gives
		// 86,400,000 ms.
		long timeFrame = FULL_HISTORY ? historyHours : 1;
		String dateFilter = "date>" + (now - timeFrame * 3600000);
		String searchClause = buildSearchClause();
		String filter = WidgetUtils.joinNonEmpty(dateFilter, searchClause, " AND ");

		cursor = db.query(
				"notifications",
				new String[]{"_id", "package", "appname", "color", "date", "title", "text", "subtext", "infotext", "bigtext", "longdata1"},
				filter, null, null, null, "longdata1 DESC ,package ASC, date DESC");

		NotificationGroup group = null;
		if(cursor.getCount() > 0){
			cursor.moveToFirst();

			// Starts at -1 so the first group created gets index 0.
			int index = -1;

			long groupBy = 0;
			String packageName;
			String groupPackage = null;
			do{
				packageName = WidgetUtils.getStringColumn(cursor, "package");

				String appName = WidgetUtils.getStringColumn(cursor, "appname");
				if (!WidgetUtils.isEmptyString(appName)) {
					appName = appName.toUpperCase();
				}
				long date = WidgetUtils.getLongColumn(cursor, "date");
				long longData1 = WidgetUtils.getLongColumn(cursor, "longdata1");
				int color = WidgetUtils.getIntColumn(cursor, "color");
				color = WidgetUtils.adjustColorForTheme(color, darkTheme);

				boolean selected = true;
				// this.filter is the WidgetRenderer holding the widget's package lists, not the
				// local SQL string named filter.
				if (this.filter != null) {
					if (!WidgetUtils.isEmptyString(this.filter.packages) && !WidgetUtils.listContains(this.filter.packages, packageName)) {
						selected = false;
					}
					if (!WidgetUtils.isEmptyString(this.filter.withoutPackages) && WidgetUtils.listContains(this.filter.withoutPackages, packageName)) {
						selected = false;
					}
				}
				if (selected) {

					// A new group starts whenever the package or the longdata1 value changes
					if (!packageName.equals(groupPackage) || groupPackage == null || groupBy != longData1) {
						index++;
						groupPackage = packageName;

						// Example: rows (x,1), (y,0), (y,0), (z,0) as (package, longdata1) give
						// groups 0 for x, 1 for y with two items, and 2 for z.
						group = new NotificationGroup(packageName, date, longData1);

						group.appName = appName;
						group.color = color;
					}
					if (group != null) {
						NotificationsHistoryItem entry = NotificationsHistoryItem.fromRow(cursor);
						group.items.add(entry);
						// Each item appends the same index again. SparseArray.append falls back to
						// put for a key that is not larger than the last one, so each index still
						// maps to one group.
						groups.append(index, group);
					}
				}
				// This is updated for filtered-out rows too, so the comparison is always against
				// the previous row read.
				groupBy = longData1;
			}while(cursor.moveToNext());
		}
		// The cursor is past its last row here, and populateAppList moves it back to the first row
		// itself.
		populateAppList(cursor);
		updateSpinner();
		cursor.close();
		db.close();
	}

	public Spinner packageSpinner;

	/**
	 * The spinner's adapter is built only the first time the spinner should show. It wraps appList
	 * itself, so later in-place rebuilds reach it through notifyDataSetChanged in reloadList.
	 */
	public final void updateSpinner() {
		// The value 0 here is View.VISIBLE; 1 just means "hide".
		// The spinner shows when there are more than two entries ("all apps" plus at least two
		// apps) or a package is already chosen.
		int visibility = 1;
		if((appList!=null && appList.size() > 2) || selectedPackage != null){
			visibility = 0;
		}
		if(visibility==0 && packageSpinner==null){
			List<Map<String, String>> data = appList;
			packageSpinner  = mainLayout.findViewById(R.id.spinner_packages);
			int itemHeader = R.layout.item_spinner_header;
			String[] from = new String[] {"Name"};
			int[] to = new int[] { R.id.ccontName };
			SimpleAdapter spinnerAdapter = new PackageSpinnerAdapter(this, data, itemHeader, from, to);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			spinnerAdapter.setDropDownViewResource(R.layout.item_spinner_package);
			packageSpinner.setAdapter(spinnerAdapter);
			packageSpinner.setOnItemSelectedListener(new PackageSelectedListener(this));
		}
		WidgetUtils.setVisibility(mainLayout, R.id.spinner_packages, visibility != 0 ? View.GONE : View.VISIBLE);
		if(selectedPackage != null){
			// Falls back to this app's own icon, cached in appIcon, when the selected package has
			// none.
			Drawable icon = WidgetUtils.getAppIcon(self, selectedPackage);
			if (icon == null) {
				if (appIcon != null) {
					icon = appIcon;
				} else {
					icon = WidgetUtils.getAppIcon(self, "com.meltara.notificationwidget");
					appIcon = icon;
				}
			}
			Bitmap largeIcon = null;
			if (icon != null) {
				// The icon is scaled to textSize × density × 1.2 pixels. For example, 16 × 3 × 1.2
				// rounds to 58.
				largeIcon = WidgetUtils.scaleBitmap(WidgetUtils.drawableToBitmap(icon, -1, 0), Math.round(textSize * density * 1.2f), true, false, 0);
			}

			((ImageView) mainLayout.findViewById(R.id.spinner_appicon)).setImageBitmap(largeIcon);
		}
		// The app icon shows only when a package is chosen and the spinner is visible.
		WidgetUtils.setVisibility(mainLayout, R.id.spinner_appicon, (selectedPackage == null || visibility != 0) ? View.GONE : View.VISIBLE);
	}

	public int density;

	public HistoryCursorAdapter flatAdapter;
	public boolean showExpanded;
	public String selectedPackage;
	public String appFilter;
	public String searchText;
	public int textSize;
	public ListView expandedList;
	public SQLiteDatabase database;
	public Drawable appIcon;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setupWindow( savedInstanceState);
		self = this;
		dbHelper = new NotificationDatabaseHelper(self);
		darkTheme = WidgetUtils.isDarkMode(self);
		SharedPreferences settings = self.getSharedPreferences("NOTIFICATIONWIDGETPREFS-0", 0);
		textSize = settings.getInt("historytextsize", 16);
		showExpanded = settings.getBoolean("showexpanded", true);

		ArrayList pendingIntents = NLService.pendingIntents;
		// historylength is clamped to 1..24 hours: 48 becomes 24, and 0 becomes 1.
		int hours = settings.getInt("historylength",1);
		if(hours>24){
			hours=24;
		}
		historyHours = hours < 1 ? 1 : hours;

		setTheme(darkTheme ? R.style.PopupWindow_Dark : R.style.PopupWindow_Light);
		Window window = this.getWindow();
		if(window!=null){
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				Api29Helper.configureWindow(window);
			}
			View decorView = window.getDecorView();
			int systemUiVisibility = decorView.getSystemUiVisibility();
			// Clearing the light-status-bar flag makes the status bar draw light icons over the
			// dimmed popup.
			window.getDecorView().setSystemUiVisibility(systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setDimAmount(0.6f);
		}

		int widgetId = getIntent().getIntExtra("WIDGETID", -1);
		// A missing WIDGETID falls back to widget 0.
		if(widgetId == -1){
			widgetId = 0;
		}
		// The renderer supplies the widget's packages and withoutPackages used by the SQL and
		// grouping filters. It is also passed to both adapters.
		filter = new WidgetRenderer(this,widgetId,false);
		filter.borderSize=(filter.density*6);
		filter.iconBorderColor= darkTheme ? 0xd0404040 : 0xd0d0d0d0;
		setContentView(R.layout.window_notificationshistory);
		mainLayout=findViewById(R.id.mainlayout);
		RoundedStateDrawable popupBackground = new RoundedStateDrawable();
		popupBackground.paint=new Paint();
		popupBackground.paint.setAntiAlias(true);
		popupBackground.xfermode=new PorterDuffXfermode(PorterDuff.Mode.SRC);
		String colors = WidgetUtils.getStringResource(self, R.string.popupbackgroundcolors);
		// The dark theme takes entries 0 and 2 of the colour string for fill and stroke, and the
		// light theme takes entries 1 and 3.
		popupBackground.color =  WidgetUtils.getColorAt(darkTheme ? 0: 1, colors);
		popupBackground.strokeColor =  WidgetUtils.getColorAt(darkTheme ? 2: 3, colors);
		popupBackground.strokeWidth =  WidgetUtils.getSplitInt(5, colors)*2;
		popupBackground.dark =  darkTheme ;
		popupBackground.cornerRadius=WidgetUtils.dpToPx(self ,24);
		popupBackground.strokeWidth=0;
		popupBackground.shape=-1;
		popupBackground.highlightColor=Color.WHITE;
		mainLayout.setBackground(popupBackground);
		if(NLService.carModeActive){
			// Car mode enlarges the text by 30%, for example from 16 to 20.
			textSize=(int) (textSize*1.3f);
		}

		// Pixels per dp, stored as an int.
		density = WidgetUtils.dpToPx(this, 1);
		updateListener = new ServiceMessageHandler(this, this);
		// "showexpanded" false selects the grouped ExpandableListView, and true selects the flat
		// cursor list. The unused view of the pair is hidden.
		if(!showExpanded){
			loadHistory();
			WidgetUtils.setVisibility(mainLayout, R.id.no_history, groups.size() == 0 ? View.VISIBLE : View.GONE);
			historyList = (ExpandableListView) findViewById(R.id.listView);
			GroupAdapter adapter = new GroupAdapter();
			adapter.groups = groups;
			adapter.history = self;
			adapter.density = WidgetUtils.dpToPx(self, 1);
			adapter.inflater = getLayoutInflater();
			adapter.renderer = this.filter;
			// This fills visibleGroupCount, which updateEmptyViews and setGroupsExpanded read.
			adapter.updateVisibleGroups();
			groupAdapter = adapter;
			historyList.setAdapter(groupAdapter);
			historyList.setGroupIndicator(null);
			historyList.setDivider(self.getDrawable(darkTheme ? android.R.drawable.divider_horizontal_dark : android.R.drawable.divider_horizontal_bright));
			GroupAdapter.textSize = textSize;
			groupAdapter.darkTheme = darkTheme;
			groupAdapter.updateListener = updateListener;
			groupAdapter.dbHelper = dbHelper;
			WidgetUtils.setVisibility(mainLayout, R.id.expandedListView, View.GONE);
		} else {
			expandedList = (ListView)findViewById(R.id.expandedListView);
			// loadCursor opens the database handle that flatAdapter.database reuses below.
			Cursor cursor = loadCursor();

			HistoryCursorAdapter adapter = new HistoryCursorAdapter(self, cursor, 0);
			adapter.renderer = this.filter;
			adapter.context = self;
			adapter.inflater = (LayoutInflater) self.getSystemService(LAYOUT_INFLATER_SERVICE);
			// A snapshot of the row count that updateEmptyViews reads.
			adapter.itemCount = cursor.getCount();
			adapter.density = WidgetUtils.dpToPx(self, 1);
			flatAdapter = adapter;
			WidgetUtils.setVisibility(mainLayout, R.id.listView, View.GONE);
			expandedList.setAdapter(flatAdapter);
			flatAdapter.darkTheme = darkTheme;
			HistoryCursorAdapter.textSize = textSize;
			expandedList.setDivider(self.getDrawable(darkTheme ? android.R.drawable.divider_horizontal_dark : android.R.drawable.divider_horizontal_bright));
			flatAdapter.updateListener = updateListener;
			flatAdapter.database = database;
		}
		EditText searchInput = (EditText) findViewById(R.id.widget_filter);
		searchInput.setTextSize(textSize*1.2f);

		searchInput.addTextChangedListener(new FilterTextWatcher(this, (byte) 0));
		WidgetUtils.setClickListeners(mainLayout, actionButtonIds, mainClickListener, buttonClickListener);

		if(!FULL_HISTORY){
			Toast toast = Toast.makeText(this, WidgetUtils.getStringResource(self, R.string.limitedhistory), Toast.LENGTH_LONG);
			toast.show();
		}

		// This needs the adapter of the active mode to exist, so it runs after the branch above.
		updateEmptyViews();
	}

	public final ActionLongClickListener buttonClickListener = new ActionLongClickListener(this, (byte)0);

	@Override
	public final void onRestoreInstanceState(final Bundle savedInstance) {
		super.onRestoreInstanceState(savedInstance);
	}

	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();

		// The cursor and database are still open in flat mode. loadHistory closes its own in
		// grouped mode.
		if (cursor != null) {
			cursor.close();
		}
		if( database!=null && database.isOpen()){
			database.close();
		}
	}

	/**
	 * Runs super.onCreate and requests the no-title feature, which must happen before
	 * setContentView in onCreate.
	 */
	public final void setupWindow(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Walks the first visibleGroupCount groups and skips empty ones. A group is expanded without
	 * animation when expand is true or the group is already marked expanded; otherwise it is
	 * collapsed.
	 */
	public final void setGroupsExpanded(boolean expand) {
		if (groupAdapter != null) {
			for (int i = 0; i < groupAdapter.visibleGroupCount; i++) {
				NotificationGroup group = (NotificationGroup) groupAdapter.getGroup(i);
				if (group.items.size() > 0) {
					if (group.expanded || expand){
						historyList.expandGroup(i, false);
					}else{
						historyList.collapseGroup(i);
					}
				}
			}
		}
	}


	public final int[] actionButtonIds= new int[]{R.id.sendbutton, R.id.widget_deleteall};
	public final ItemClickListener mainClickListener = new ItemClickListener(this, (byte)4);

	@Override
	public final void onNewIntent(final Intent intent) {
		// Only the stored intent changes; the list is not reloaded.
		setIntent(intent);
	}

	public NotificationsHistory self;
	public int visibleCount;
	/**
	 * Static, so it is shared by all instances. It holds 24 until onCreate reads the preference.
	 */
	public static int historyHours=24;
	// When false, the history only covers the last hour
	static final boolean FULL_HISTORY = true;

	/**
	 * Takes the count from the active mode's adapter. It shows the "no history" view when that
	 * count is zero, and shows the delete-all button otherwise.
	 */
	public final void updateEmptyViews(){
		if (showExpanded) {
			visibleCount = flatAdapter.itemCount;
		} else {
			visibleCount = groupAdapter.visibleGroupCount;
		}
		WidgetUtils.setVisibility(mainLayout, R.id.no_history, visibleCount > 0 ? View.GONE : View.VISIBLE);
		WidgetUtils.setVisibility(mainLayout, R.id.widget_deleteall, visibleCount > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Reloads the active list after the search text or the chosen app changed.
	 */
	public final void reloadList() {
		if (showExpanded) {
			// CursorAdapter.changeCursor closes the old cursor after swapping in the new one.
			flatAdapter.changeCursor(loadCursor());
		} else {
			loadHistory();
			groupAdapter.updateVisibleGroups();
			groupAdapter.notifyDataSetChanged();
		}
		// The spinner's adapter wraps appList, which the reload rebuilt in place, so a
		// notification is enough.
		if (packageSpinner != null) {
			((SimpleAdapter) packageSpinner.getAdapter()).notifyDataSetChanged();
		}
		updateEmptyViews();
	}
}
