package com.meltara.notificationwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.view.View;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.util.ReflectionHelpers;

/** What the test classes share: the phone around the app, as the system would present it. */
final class TestApp {
  private TestApp() {}

  /**
   * Runs only what is due on the paused main looper now; its clock does not move, so delayed posts
   * stay queued.
   */
  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Runs what the listener's events scheduled. The service throttles rereads by System.currentTimeMillis, which
   * the paused looper's clock does not move: its last-run times are cleared so a reread never waits on real time.
   */
  static void idleService(NLService service) {
    // A null service skips the clearing, and the looper still runs.
    if (service != null) {
      Arrays.fill(service.lastRunTimes, 0);
    }
    // Two seconds of looper time also runs posts delayed within that span, not only those due now.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
  }

  /** The listener bound as the system binds it, holding the given notifications of pkg. */
  static NLService connect(String pkg, Notification... notifications) {
    // Created but not bound, so connection is called by hand below, after the notifications are in
    // place, and the first read finds them.
    NLService service = Robolectric.buildService(NLService.class).create().get();
    for (int i = 0; i < notifications.length; i++) {
      // Ids run 1, 2, … in argument order, so each notification gets its own key within pkg.
      shadowOf(service).addActiveNotification(pkg, i + 1, notifications[i]);
    }
    service.onListenerConnected();
    idleService(service);
    return service;
  }

  /** An installed app with a label. */
  static void install(String pkg, String label) {
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = pkg;
    // The label is given without a string resource, so the package manager returns it as it
    // stands.
    info.applicationInfo.nonLocalizedLabel = label;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
  }

  /** Lays the view out as its host would, at the given size. */
  static <V extends View> V layout(V v, int width, int height) {
    // EXACTLY forces the given size whatever the view's own params ask; layout must follow
    // measure, or children keep zero bounds.
    v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    v.layout(0, 0, width, height);
    return v;
  }

  static String text(View parent, int id) {
    // The id must name a TextView under parent.
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  /**
   * The player's session as the system would serve it to every MediaController on its token (Robolectric's
   * MediaController does not reach the session). Commands sent through its TransportControls land in commands.
   */
  @Implements(MediaController.class)
  public static class Session extends ShadowMediaController {
    /**
     * Static, so every controller sees the same values, and they outlive a test until reset()
     * runs. A null value is what the getters then return.
     */
    static PlaybackState state;
    static MediaMetadata metadata;
    static List<MediaSession.QueueItem> queue;
    static final List<String> commands = new ArrayList<>();

    static void reset() {
      state = null;
      metadata = null;
      queue = null;
      commands.clear();
    }

    @Implementation @Override protected PlaybackState getPlaybackState() { return state; }
    @Implementation @Override protected MediaMetadata getMetadata() { return metadata; }
    @Implementation protected List<MediaSession.QueueItem> getQueue() { return queue; }
  }

  /** The ranking the system hands the listener (Robolectric's is empty): each key's importance and last sound. */
  @Implements(NotificationListenerService.class)
  public static class Ranked extends ShadowNotificationListenerService {
    static final List<NotificationListenerService.Ranking> rankings = new ArrayList<>();

    /**
     * Ranking has no public setters, so its private fields are set by name. lastAudiblyAlerted is
     * in milliseconds, and 0 marks one that never alerted.
     */
    static void rank(String key, int importance, long lastAudiblyAlerted) {
      NotificationListenerService.Ranking ranking = new NotificationListenerService.Ranking();
      ReflectionHelpers.setField(ranking, "mKey", key);
      ReflectionHelpers.setField(ranking, "mImportance", importance);
      ReflectionHelpers.setField(ranking, "mLastAudiblyAlertedMs", lastAudiblyAlerted);
      rankings.add(ranking);
    }

    @Implementation @Override protected NotificationListenerService.RankingMap getCurrentRanking() {
      // Built from the list on every call, so ranks added after connection are seen on the next
      // read.
      return new NotificationListenerService.RankingMap(rankings.toArray(new NotificationListenerService.Ranking[0]));
    }
  }

  @Implements(MediaController.TransportControls.class)
  public static class SessionControls {
    @Implementation protected void play() { Session.commands.add("play"); }
    @Implementation protected void pause() { Session.commands.add("pause"); }
    @Implementation protected void skipToNext() { Session.commands.add("next"); }
    @Implementation protected void skipToPrevious() { Session.commands.add("previous"); }
    @Implementation protected void skipToQueueItem(long id) { Session.commands.add("skipto " + id); }
    @Implementation protected void sendCustomAction(String action, Bundle args) { Session.commands.add(action); }
  }
}
