package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

/**
 * Tapping a group row of the history collapses an expanded group and expands a collapsed one.
 */
public final class GroupClickListener implements View.OnClickListener {
    /**
     * This is the state when the row was bound, so a new listener is needed on each bind;
     * otherwise a second tap repeats the first action.
     */
    public final boolean expanded;
    public final ViewGroup parent;
    public final int groupPosition;

    public GroupClickListener(boolean expanded, ViewGroup parent, int groupPosition) {
        this.expanded = expanded;
        this.parent = parent;
        this.groupPosition = groupPosition;
    }

    @Override
    public final void onClick(View v) {
        ExpandableListView listView = (ExpandableListView) parent;
        if (expanded) {
            listView.collapseGroup(groupPosition);
        } else {
            // The true argument animates the expansion.
            listView.expandGroup(groupPosition, true);
        }
    }
}
