/*
 * Plain mutable holder for the icon, title, summary and checkbox views of one list item.
 */
package unnamed;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * リスト項目のビューを保持するクラス.
 */
public final class ItemViewHolder {

	public ImageView icon;

	public TextView title;

	public TextView summary;

	public CheckBox checkBox;
}
