package ch.pete.wakeupwell;

/**
 * Build constants of the app (written by hand; no build tool generates it here).
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
