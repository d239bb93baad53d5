/*
 * Backs a list of BluetoothDeviceItem rows. getView fills each row's name, address and check box
 * from its item, and sets the adapter itself as the row's click listener. onClick flips that
 * item's selected flag and redraws the list. Rows are reused views, so getView rewrites the id,
 * the check state and the listener on every bind.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.meltara.notificationwidget.R;

import java.util.ArrayList;

/**
 * Lists Bluetooth devices (name, address, check mark); a tap on a row toggles its device.
 */
public final class DeviceListAdapter extends BaseAdapter implements View.OnClickListener {
    public final Activity activity;
    public final LayoutInflater inflater;
    /**
     * Raw list: getView and onClick cast each element to BluetoothDeviceItem, so an element of any
     * other type fails with ClassCastException.
     */
    public ArrayList items;

    public DeviceListAdapter(Activity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
        this.inflater = activity.getLayoutInflater();
    }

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
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_select_applications, parent, false);
            // The image is hidden only at inflation; no bind shows it again, so recycled rows keep
            // it hidden.
            WidgetUtils.setVisibility(convertView, R.id.itemImage, View.GONE);
        }
        BluetoothDeviceItem item = (BluetoothDeviceItem) items.get(position);
        WidgetUtils.setTextOrHide(convertView, R.id.itemName, item.name);
        WidgetUtils.setTextOrHide(convertView, R.id.packageName, item.address);
        ((CheckBox) convertView.findViewById(R.id.isselected)).setChecked(item.selected);
        // The row's id carries its position for onClick.
        convertView.setId(position);
        convertView.setOnClickListener(this);
        return convertView;
    }

    @Override
    public final void onClick(View v) {
        // The index is the position that getView stored as the row's view id.
        BluetoothDeviceItem item = (BluetoothDeviceItem) items.get(v.getId());
        item.selected = !item.selected;
        // Rebinding the visible rows reads the new selected value into each check box.
        notifyDataSetChanged();
    }
}
