/*
 * Item click listener for two activities, selected by mode. Mode 0 (SelectApplications) toggles
 * the clicked CheckableItem. When only one app may be chosen, it first clears every other selected
 * entry in selectedApps, then refreshes the list adapter. Other modes (SmartSelect) use the
 * clicked string from the grid adapter. If ready is set, the string replaces the output text and
 * ready is cleared. Otherwise the string is appended through insertText, with a space first when
 * addSpace is on and the text is non-empty.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.meltara.notificationwidget.R;
import com.meltara.notificationwidget.SelectApplications;
import com.meltara.notificationwidget.SmartSelect;

import java.util.ArrayList;

public final class ItemClickHandler
   implements AdapterView.OnItemClickListener {
   public final byte mode;
   public final Activity activity;
   
   public ItemClickHandler(Activity activity, byte mode) {
      this.mode = mode;
      this.activity = activity;
   }
   
   @Override
   public final void onItemClick(AdapterView adapter, View view, int position, long unused) {
      if (mode == 0) {
         // SelectApplications specific
         SelectApplications selectApplications = (SelectApplications) activity;
         CheckableItem item = (CheckableItem) adapter.getItemAtPosition(position);
         if (item != null) {
            if (selectApplications.oneAppOnly) {
               ArrayList items = selectApplications.selectedApps;
               // A null or empty selectedApps leaves nothing to clear, so only the toggle below
               // runs.
               if (items != null && items.size() != 0) {
                  int index, size;
                  index = 0;
                  size = items.size();
                  while (index < size) {
                     CheckableItem appItem = (CheckableItem) items.get(index);
                     if (appItem.selected) {
                        // The clicked entry keeps its state for the toggle below (the list shown
                        // may be filtered, so positions differ from indexes here).
                        if (appItem != item) {
                           appItem.selected = false;
                        }
                     }
                     index++;
                  }
               }
            }
            // Example in one-app mode: A is selected and B is clicked, so A is cleared and B
            // becomes selected. Clicking A again instead deselects it, leaving nothing selected.
            if (item.selected) {
               item.selected = false;
            } else {
               item.selected = true;
            }
            selectApplications.appListAdapter.notifyDataSetChanged();
         }
         return;
         
      }
      // SmartSelect specific
      SmartSelect smartSelect = (SmartSelect) activity;
      ListAdapter listAdapter = (ListAdapter) smartSelect.gridView.getAdapter();
      if (smartSelect.ready) {
         // position indexes the grid adapter's items directly. A null entry skips the text update
         // but still clears ready.
         String selectedItem =
           (String) listAdapter.items.get(position);
         if (selectedItem != null) {
            EditText outputText = (EditText) smartSelect.findViewById(R.id.outputtext);
            outputText.setText(selectedItem);
            // Puts the cursor after the inserted text, e.g. at offset 5 for a five-character
            // string.
            outputText.setSelection(selectedItem.length());
         }
         smartSelect.ready = false;
         return;
      }
      // The field's current content is stored in text before any insertText call, so the space
      // check below sees the latest edits.
      smartSelect.text =
        ((EditText) smartSelect.findViewById(R.id.outputtext)).getText().toString();
      if (smartSelect.addSpace) {
         if (smartSelect.text.length() > 0) {
            smartSelect.insertText(" ");
         }
      }
      smartSelect.insertText((String) listAdapter.items.get(position));
   }
}
