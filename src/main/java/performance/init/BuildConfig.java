package performance.init;

public final class BuildConfig {
  public static final Boolean debugEnabled = false;
  public static final String VERSION_NAME = "21.0.1";
  public static final String LIBRARY_NAME = "FIREPERF";
}
