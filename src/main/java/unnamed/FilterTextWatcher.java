package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.meltara.notificationwidget.NotificationsHistory;

/**
 * Search box of the history (mode 0): each edit becomes the search text and the list is reloaded,
 * so only rows containing the text stay.
 */
public final class FilterTextWatcher implements TextWatcher {
    public final NotificationsHistory history;

    /**
     * mode is accepted but not kept; every instance acts as the history's search box.
     */
    public FilterTextWatcher(NotificationsHistory history, byte mode) {
        this.history = history;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Runs after every edit, including clearing the field, so the search text always matches
        // the box before the reload.
        history.searchText = s.toString();
        history.reloadList();
    }
}
