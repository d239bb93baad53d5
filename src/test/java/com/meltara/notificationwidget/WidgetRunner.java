/*
 * Runs the app under Robolectric on a simulated phone, feeds it notifications read from a text
 * file, then prints the widget's rows and draws the widget to a PNG. main runs the nested Phone
 * class through JUnit and turns its result into the exit status. Phone.start binds the listener
 * service, has a host allocate and bind widget id 1, sends the provider its first update, and then
 * posts one notification per file line. After that it lays out the widget, reads its rows back and
 * renders it. Each stage idles the main looper before the next one starts, so the work it
 * scheduled has already run.
 */
package com.meltara.notificationwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric as a phone would (see README, "Start"). Not a test: surefire
 * does not pick this name up. System properties: notifications (the file to post), png (output).
 */
public class WidgetRunner {
  public static void main(String[] args) {
    // runClasses collects failures instead of throwing them, so their traces are printed here
    // before exiting.
    Result result = JUnitCore.runClasses(Phone.class);
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    // The exit status is 0 only when the test passed, which lets a calling script check the run.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /**
   * NATIVE graphics mode makes draw and compress produce real pixels. At xhdpi (2 px per dp), the
   * 360 dp width is the 720 px used for the layout below.
   */
  @RunWith(RobolectricTestRunner.class)
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public static class Phone {
    @Test
    public void start() throws Exception {
      List<String> lines = new ArrayList<>();
      // Uses the file named by the notifications property. Blank lines are dropped. A line is
      // dropped as a comment only when '#' is its very first character, so an indented '#' line is
      // kept.
      for (String line : Files.readAllLines(Paths.get(System.getProperty("notifications")))) {
        if (!line.trim().isEmpty() && !line.startsWith("#")) {
          lines.add(line);
        }
      }
      Application app = RuntimeEnvironment.getApplication();
      ShadowLooper main = shadowOf(Looper.getMainLooper());

      // The system binds the listener service and tells it that it is connected.
      NLService service = Robolectric.buildService(NLService.class,
          new Intent(NotificationListenerService.SERVICE_INTERFACE)).create().bind().get();
      service.onListenerConnected();
      // Advancing the paused looper by two seconds runs the delayed work that connecting
      // scheduled.
      main.idleFor(Duration.ofSeconds(2));

      // A launcher allocates a widget id, binds it to the provider and the system sends UPDATE.
      ComponentName provider = new ComponentName(app, MainWidgetProvider.class);
      AppWidgetManager manager = AppWidgetManager.getInstance(app);
      ShadowAppWidgetManager shadowManager = shadowOf(manager);
      AppWidgetProviderInfo info = new AppWidgetProviderInfo();
      info.provider = provider;
      // The provider must be listed as installed, and binding must be allowed, for
      // bindAppWidgetIdIfAllowed below to succeed.
      shadowManager.addInstalledProvider(info);
      shadowManager.setAllowedToBindAppWidgets(true);
      // A host applies each update anew; Robolectric's reapply would drop the list's new items.
      shadowManager.setAlwaysRecreateViewsDuringUpdate(true);
      // The first id a phone hands out is 1 (0 is AppWidgetManager.INVALID_APPWIDGET_ID).
      AppWidgetHost host = new AppWidgetHost(app, 1);
      // Pins the id that the shadow host hands out, so the widget gets id 1.
      shadowOf(host).setAppWidgetIdToAllocate(1);
      int widgetId = host.allocateAppWidgetId();
      manager.bindAppWidgetIdIfAllowed(widgetId, provider);
      // The UPDATE broadcast is addressed to the provider and carries just the one widget id, as a
      // launcher sends it after binding.
      app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
          .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
      main.idleFor(Duration.ofSeconds(2));

      // Each line: package|app name|title|text; a minute apart, the last line the newest.
      long now = System.currentTimeMillis();
      // n runs from 1 to the number of lines. It serves both as the notification id and as the
      // basis for each post's age.
      int n = 0;
      for (String line : lines) {
        // The limit of -1 keeps trailing empty fields, so "pkg|Name|Title|" still gives four
        // fields with an empty text. A line with fewer than four fields throws here.
        String[] f = line.split("\\|", -1);
        install(app, f[0], f[1]);
        // ++n is incremented before use. With 3 lines, the first post is 2 minutes old, the second
        // 1 minute old, and the third is now.
        long when = now - (lines.size() - ++n) * 60000L;
        Notification notification = new Notification.Builder(app, "sample")
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(f[2]).setContentText(f[3])
            .setWhen(when).setShowWhen(true).build();
        // The post time is the same as the notification's when. No tag is given and no group key
        // is overridden.
        StatusBarNotification sbn = new StatusBarNotification(f[0], f[0], n, null,
            Process.myUid(), 0, notification, UserHandle.getUserHandleForUid(Process.myUid()), null, when);
        // The notification goes into the shadow's active list first, so a reread triggered by
        // onNotificationPosted finds it.
        shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        // Runs only the tasks that are due now, without moving the looper clock.
        main.idle();
      }
      // The service coalesces posts against the wall clock: let a second pass, then run what is due.
      Thread.sleep(1000);
      // After the real second has passed, advancing the looper clock lets the coalesced reread
      // run.
      main.idleFor(Duration.ofSeconds(2));

      // This is the view the shadow manager built from the provider's most recent RemoteViews for
      // this id.
      View widget = shadowManager.getViewFor(widgetId);
      int width = 720;
      int height = 1120;
      widget.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
      widget.layout(0, 0, width, height);
      // If the list has no adapter, 0 rows are printed and the loop below is skipped.
      AdapterView<?> list = widget.findViewById(R.id.gridView1);
      Adapter adapter = list.getAdapter();
      System.out.println("Widget " + widgetId + ": " + (adapter == null ? 0 : adapter.getCount()) + " rows");
      for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
        StringBuilder row = new StringBuilder("  row " + i + ":");
        // Passing no view to reuse makes the adapter inflate a fresh view for each position.
        texts(adapter.getView(i, null, list), row);
        System.out.println(row);
      }
      Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      // The background is filled first, so transparent parts of the widget show as dark blue in
      // the PNG.
      canvas.drawColor(Color.rgb(40, 60, 90));
      widget.draw(canvas);
      try (FileOutputStream out = new FileOutputStream(System.getProperty("png"))) {
        // Quality 100 has no effect here, because PNG is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Widget drawn to " + System.getProperty("png"));
    }

    /** Installs a package with its label and a plain coloured icon, so the app can name it. */
    private static void install(Application app, String packageName, String label) {
      PackageInfo packageInfo = new PackageInfo();
      packageInfo.packageName = packageName;
      packageInfo.applicationInfo = new ApplicationInfo();
      packageInfo.applicationInfo.packageName = packageName;
      packageInfo.applicationInfo.nonLocalizedLabel = label;
      shadowOf(app.getPackageManager()).installPackage(packageInfo);
      Bitmap icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
      // The hue comes from the package name's hash modulo 360, with fixed saturation and value.
      // This gives each package the same colour on every run.
      icon.eraseColor(Color.HSVToColor(new float[] {Math.abs(packageName.hashCode()) % 360, 0.6f, 0.9f}));
      // The icon is registered apart from the package info, so the app can load it by package
      // name.
      shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new BitmapDrawable(app.getResources(), icon));
    }

    /** Appends the shown texts of a row, each as id="text", and the names of shown images. */
    private static void texts(View view, StringBuilder row) {
      // INVISIBLE and GONE views are both skipped, together with all of their children.
      if (view.getVisibility() != View.VISIBLE) {
        return;
      }
      if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
        // A text view without an id is printed as text. With an id it prints as, for example,
        // widget_item_title="Hello".
        String name = view.getId() == View.NO_ID ? "text" : view.getResources().getResourceEntryName(view.getId());
        row.append(' ').append(name).append("=\"").append(((TextView) view).getText()).append('"');
      } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && view.getId() != View.NO_ID) {
        // An image is listed only if it shows a drawable and has an id, in the form
        // [widget_app_icon_small].
        row.append(" [").append(view.getResources().getResourceEntryName(view.getId())).append(']');
      }
      // Children are visited after their parent, depth first, so the printed order follows the
      // row's view tree.
      if (view instanceof ViewGroup) {
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
          texts(((ViewGroup) view).getChildAt(i), row);
        }
      }
    }
  }
}
