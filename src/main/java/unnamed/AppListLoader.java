package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.meltara.notificationwidget.SelectApplications;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the installed applications off the main thread, then runs once more on the handler's
 * thread to hand the sorted list to the screen (handler messages 1: list changed, 2: loaded).
 */
public final class AppListLoader extends Thread {
    public final SelectApplications selectApplications;
    /**
     * This is null on the first run on the loader thread and holds the sorted CheckableItems on
     * the second run.
     */
    public ArrayList apps;

    public AppListLoader(SelectApplications selectApplications) {
        this.selectApplications = selectApplications;
    }

    @Override
    public final void run() {
        ServiceMessageHandler handler = selectApplications.loadHandler;
        if (apps != null) {
            // Second run, on the handler's thread: the adapter's list is only changed here.
            selectApplications.selectedApps.clear();
            selectApplications.selectedApps.addAll(apps);
            // dispatchMessage handles message 1 right away on this thread, before message 2 is
            // queued.
            handler.dispatchMessage(handler.obtainMessage(1));
            handler.sendEmptyMessage(2);
            return;
        }
        ArrayList list = new ArrayList();
        PackageManager packageManager = selectApplications.getPackageManager();
        List<ApplicationInfo> installed = packageManager.getInstalledApplications(0);
        for (ApplicationInfo info : installed) {
            CheckableItem item = new CheckableItem();
            item.value = info.packageName;
            CharSequence label = info.loadLabel(packageManager);
            // An app without a label is listed by its package name.
            item.label = label != null ? label.toString() : info.packageName;
            // Apps already chosen come checked, and sort first.
            item.selected = WidgetUtils.listContains(selectApplications.preselectedPackages, info.packageName);
            list.add(item);
        }
        Collections.sort(list, new EntryComparator((byte) 2));
        apps = list;
        // This runs the same object again on the handler's thread, now with apps set.
        handler.post(this);
    }
}
