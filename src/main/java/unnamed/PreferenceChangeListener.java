/*
 * Lets one of three settings screens react when a shared preference changes. The constructor that
 * is used sets the owner, and onSharedPreferenceChanged casts the owner back according to kind. A
 * kind other than 1, 2 or 3 does nothing.
 */
package unnamed;

import android.content.SharedPreferences;

import com.meltara.notificationwidget.Preferences;
import com.meltara.notificationwidget.PreviewPreference;
import com.meltara.notificationwidget.SelectAppsPreference;

/**
 * Follows changes of the settings being edited. Kind 1 refreshes the summary of the changed
 * preference, 2 reloads and redraws the widget preview, 3 reloads the app list and its icons.
 */
public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Object because three owner types share the field. Each constructor must get the kind that
     * matches its owner (1 Preferences, 2 PreviewPreference, 3 SelectAppsPreference), or the cast
     * fails on the first change.
     */
    public final Object owner;
    public final byte kind;

    public PreferenceChangeListener(Preferences owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public PreferenceChangeListener(PreviewPreference owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public PreferenceChangeListener(SelectAppsPreference owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (kind) {
            case 1: {
                Preferences preferences = (Preferences) owner;
                // A null key has no single preference whose summary could be refreshed, so it is
                // skipped.
                if (key != null) {
                    preferences.updateSummary(preferences.findPreference(key));
                }
                break;
            }
            case 2: {
                PreviewPreference preview = (PreviewPreference) owner;
                // Before the preview data exists there is nothing to reload or redraw.
                if (preview.previewData != null) {
                    // The settings are reloaded before the bitmaps are rebuilt, because the
                    // bitmaps depend on them.
                    preview.previewData.loadPreferences(preview.context);
                    preview.previewData.updateBitmaps();
                    // rebinding the shown row builds the sample item again with the new settings
                    if (preview.rootView != null) {
                        preview.onBindView(preview.rootView);
                    }
                }
                break;
            }
            case 3: {
                SelectAppsPreference apps = (SelectAppsPreference) owner;
                // The app list is reloaded only once its data exists; the icons are refreshed
                // after that, from the new settings.
                if (apps.notificationData != null) {
                    apps.notificationData.loadPreferences(apps.context);
                    apps.refreshIcons();
                }
                break;
            }
        }
    }
}
