package com.meltara.notificationwidget;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
