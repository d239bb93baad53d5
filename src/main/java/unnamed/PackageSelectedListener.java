package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.meltara.notificationwidget.NotificationsHistory;

import java.util.Map;

/**
 * App spinner of the history: picking an app narrows the list to that package, the "all apps"
 * entry clears the choice.
 */
public final class PackageSelectedListener implements AdapterView.OnItemSelectedListener {
    public final NotificationsHistory history;

    public PackageSelectedListener(NotificationsHistory history) {
        this.history = history;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Rows are the SimpleAdapter's maps, and the package sits under the key "packageName".
        Map item = (Map) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        String packageName = (String) item.get("packageName");
        // This fixed name marks the "all apps" row; a null selectedPackage means no package
        // filter.
        if ("com.meltara.notificationwidget.all".equals(packageName)) {
            packageName = null;
        }
        // The spinner reports its first selection on layout; an unchanged choice needs no reload.
        if (packageName == null ? history.selectedPackage == null : packageName.equals(history.selectedPackage)) {
            return;
        }
        // Set before the reload, which reads it.
        history.selectedPackage = packageName;
        history.reloadList();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
