package app.logging;

/**
 * Version of this auth logger, as its log prefix states it.
 */
public class BuildInfo {

  public static String getVersionName() {
    return "1.1.19";
  }
}
