package org.pelrolix.music;

final public class BuildConfig {
  final public static boolean DEBUG = false;

  final public static String APPLICATION_ID = "org.pelrolix.music";

  final public static String BUILD_TYPE = "release";

  final public static int VERSION_CODE = 61;

  final public static String VERSION_NAME = "0.8 (61)";

  final public static String LASTFM_KEY = "YOUR_LASTFM_API_KEY";

  final public static String LASTFM_SECRET = "YOUR_LASTFM_SECRET";
}
