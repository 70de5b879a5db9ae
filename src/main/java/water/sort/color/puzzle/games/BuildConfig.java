package water.sort.color.puzzle.games;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "water.sort.color.puzzle.games";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 4021;
  public static final String VERSION_NAME = "4.021";
}
