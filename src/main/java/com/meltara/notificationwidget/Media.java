/*
 * Shows a dialog listing the playback queue of a media session whose token arrives in the intent
 * extra "android.mediaSession". onCreate builds a MediaController from the token and finds the
 * queue entry whose media id matches the current metadata. It then hands the queue, a
 * theme-dependent colour pair and the matching position to a QueueItemAdapter. The adapter and the
 * content view share one ItemClickListener. The activity finishes itself when there is no queue,
 * and again whenever it pauses, so it never lingers behind other windows.
 */
package com.meltara.notificationwidget;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.util.List;

import unnamed.ItemClickListener;
import unnamed.QueueItemAdapter;
import unnamed.WidgetUtils;

public class Media extends Activity {

    public ListView appsList;
    public View contentView;
    public Media activity;
    public List queueItems;
    public MediaController.TransportControls transportControls;
    /**
     * Stays -1 when there is no token, no transport controls, no metadata or no queue entry with
     * the current media id.
     */
    public int selectedIndex = -1;
    public boolean darkTheme;
    public final ItemClickListener clickListener = new ItemClickListener(this, (byte) 2);
    public QueueItemAdapter adapter;

    @Override
    public final void onCreate(Bundle icicle) {
        // Alias of this, used as the Context for the controller, the adapter's inflater and the
        // divider drawable.
        activity = this;

        overridePendingTransition(R.anim.fadeon, 0);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        boolean isDark = WidgetUtils.isDarkMode(this);
        this.darkTheme = isDark;
        // The theme is set before super.onCreate so the dark or light dialog style applies when
        // the window is built.
        setTheme(isDark ? R.style.Theme_Dialog_Dark : R.style.Theme_Dialog_Light);
        super.onCreate(icicle);

        // A missing extra leaves queueItems null, which ends the activity below.
        MediaSession.Token sessionToken = getIntent().getParcelableExtra("android.mediaSession");
        if (sessionToken != null) {
            MediaController controller = new MediaController(activity, sessionToken);
            transportControls = controller.getTransportControls();
            if (transportControls != null) {
                MediaMetadata metaData = controller.getMetadata();
                if (metaData != null) {
                    String currentMediaId = metaData.getString(MediaMetadata.METADATA_KEY_MEDIA_ID);

                    queueItems = controller.getQueue();
                    if (queueItems != null && queueItems.size() > 0) {

                        // Find the position of the currently playing item in the queue
                        int qiPos = 0;
                        for (Object qiObj : queueItems) {
                            MediaSession.QueueItem qi = (MediaSession.QueueItem) qiObj;
                            MediaDescription desc = qi.getDescription();
                            // The null checks skip entries without a description or media id. A
                            // null currentMediaId never equals a string, so nothing is selected.
                            // Example: if the third of five entries matches, selectedIndex becomes
                            // 2.
                            if (desc != null && desc.getMediaId() != null && desc.getMediaId().equals(currentMediaId)) {
                                selectedIndex = qiPos;
                                break;
                            }
                            qiPos++;
                        }
                    }
                }
            }
        }

        // This covers both a null and an empty queue. Returning after finish keeps the layout from
        // being inflated for a dialog that is closing.
        if (queueItems == null || queueItems.size() == 0) {
            finish();
            return;
        }

        LayoutInflater inflater = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE));
        contentView = inflater.inflate(R.layout.window_media, null);

        if (contentView == null) {
            return;
        }

        appsList = contentView.findViewById(R.id.appsList);
        appsList.setCacheColorHint(Color.parseColor("#00000000"));

        adapter = new QueueItemAdapter();
        // The adapter receives the same list object as queueItems, together with the row layout,
        // an inflater and two theme-dependent colours.
        adapter.items = queueItems;
        adapter.layoutResId = R.layout.item_media;
        adapter.inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        adapter.normalColor = darkTheme ? -6250336 : -14671840;
        adapter.selectedColor = darkTheme ? -6226016 : -14639072;
        appsList.setAdapter(adapter);
        adapter.clickListener = clickListener;

        int dividerDrawableId = darkTheme ? android.R.drawable.divider_horizontal_dark : android.R.drawable.divider_horizontal_bright;

        appsList.setDivider(activity.getDrawable(dividerDrawableId));

        // The adapter is told the position even when it is -1. Scrolling happens only for an index
        // that lies inside the queue.
        adapter.selectedPosition = selectedIndex;
        if (selectedIndex != -1 && selectedIndex < queueItems.size()) {
            appsList.setSelection(selectedIndex);
        }

        this.setContentView(contentView);

        // Taps on the content view itself go to the same listener the adapter was given.
        contentView.setOnClickListener(clickListener);
    }

    @Override
    public final void onPause() {
        // Finishing on pause means that leaving the dialog closes it instead of keeping it in the
        // back stack.
        finish();
        super.onPause();
    }
}
