/*
 * Rebuilds the application list's filtered view after each edit of the search field. The text is
 * trimmed and lower-cased, each item of the adapter's full list is tested against it, and the
 * result and the filter string are handed to the adapter, which is then told to redraw.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.meltara.notificationwidget.SelectApplications;
import com.meltara.notificationwidget.SelectApplicationsAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Filters the application list by the search text: an app stays when its name or package name
 * contains the text, case ignored. Empty text shows the whole list again.
 */
public final class SearchTextWatcher implements TextWatcher {
    public final byte mode;
    public final SelectApplications selectApplications;

    public SearchTextWatcher(SelectApplications selectApplications, byte mode) {
        this.mode = mode;
        this.selectApplications = selectApplications;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        SelectApplicationsAdapter adapter = selectApplications.appListAdapter;
        // Trim and lower-case together make the match ignore spaces at either end and letter case,
        // so " CHAT " becomes "chat" and matches a label "Group Chat" or the package
        // "com.example.chat".
        String filter = s.toString().trim().toLowerCase(Locale.getDefault());
        ArrayList<CheckableItem> filtered = new ArrayList<CheckableItem>();
        // Blank text skips the loop, so the adapter receives an empty filtered list together with
        // an empty filter string.
        if (filter.length() > 0) {
            for (CheckableItem item : adapter.items) {
                // Both sides use the default locale, so the case folding on either side of
                // contains follows the same rules.
                if (item.label.toLowerCase(Locale.getDefault()).contains(filter)
                        || item.value.toLowerCase(Locale.getDefault()).contains(filter)) {
                    filtered.add(item);
                }
            }
        }
        // The list and the filter are stored before notifyDataSetChanged so the redraw sees both.
        adapter.filteredItems = filtered;
        adapter.filter = filter;
        adapter.notifyDataSetChanged();
    }
}
