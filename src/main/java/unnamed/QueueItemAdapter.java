/*
 * List adapter that shows media session queue items, one row per item with a title and a subtitle.
 * Rows are inflated once and then reused through a ViewHolder kept in the view's tag. Each bind
 * sets the row's id to its position and attaches the shared click listener. The item at
 * selectedPosition is drawn bold in selectedColor; the others use normalColor and the default
 * typeface. All fields are public and set by the owner; items, inflater and layoutResId must be
 * set before the list is shown, since getCount and getView use them directly.
 */
package unnamed;

import android.graphics.Typeface;
import android.media.MediaDescription;
import android.media.session.MediaSession;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltara.notificationwidget.R;

import java.util.List;

public final class QueueItemAdapter 
        extends BaseAdapter {
    public LayoutInflater inflater;
    public List items;
    public ItemClickListener clickListener;
    public int selectedPosition;
    public int layoutResId;
    public int selectedColor;
    public int normalColor;

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final boolean isEnabled(int position) {
        return true;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the layout_ attributes on the row's root are not
            // applied.
            convertView = inflater.inflate(layoutResId, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.itemTitle);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.itemDescription);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // the view id carries the item position for the click listener
        convertView.setId(position);
        convertView.setOnClickListener(clickListener);

        MediaDescription description = ((MediaSession.QueueItem) items.get(position)).getDescription();
        // A null description leaves a recycled row showing its previous text, typeface and colors.
        if (description != null) {
            TextView titleView = holder.titleView;
            // A null typeface makes the TextView fall back to its default typeface, which clears
            // bold from a recycled row.
            Typeface typeface = selectedPosition == position ? Typeface.DEFAULT_BOLD : null;
            if (titleView != null) {
                titleView.setTypeface(typeface);
            }
            WidgetUtils.setTextColor(holder.titleView, -1,
             (selectedPosition == position) ? selectedColor : normalColor);

            CharSequence title = description.getTitle();
            WidgetUtils.setTextOrHide(holder.titleView, -1, (title != null ? title.toString() : null));
          
            CharSequence subtitle = description.getSubtitle();
            WidgetUtils.setTextOrHide(holder.descriptionView, -1, (subtitle != null ? subtitle.toString() : null));
        }
        return convertView;
    }

    public static final class ViewHolder {
        public TextView titleView;
        public TextView descriptionView;
    }
}
