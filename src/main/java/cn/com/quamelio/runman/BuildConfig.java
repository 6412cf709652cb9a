package cn.com.quamelio.runman;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
