/*
 * Lets SimpleAdapter bind the spinner's rows from the maps, then restyles the ccontName text of
 * each returned view. The style uses the history's current textSize and darkTheme on every call,
 * so a change reaches recycled views too.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.meltara.notificationwidget.NotificationsHistory;
import com.meltara.notificationwidget.R;

import java.util.List;
import java.util.Map;

/**
 * App list of the history's spinner; the names follow the history's text size and theme.
 */
public final class PackageSpinnerAdapter extends SimpleAdapter {
    public final NotificationsHistory history;

    public PackageSpinnerAdapter(NotificationsHistory history, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(history, data, resource, from, to);
        this.history = history;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner shows the name 10% larger: a textSize of 14 becomes 15.4.
        return style(super.getView(position, convertView, parent), 1.1f);
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Rows of the open drop-down use the history's text size unscaled.
        return style(super.getDropDownView(position, convertView, parent), 1.0f);
    }

    public final View style(View view, float scale) {
        WidgetUtils.setTextSize(view, R.id.ccontName, history.textSize * scale);
        // Opaque light grey text on the dark theme, opaque dark grey otherwise.
        WidgetUtils.setTextColor(view, R.id.ccontName, history.darkTheme ? 0xfff0f0f0 : 0xff303030);
        return view;
    }
}
