package tech.velreto.tpdirect;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "tech.velreto.tpdirect";
  public static final String BUILD_TYPE = "release";
  public static final Boolean isShowLog = true;
  public static final Boolean isUseDevelopServerType = false;
  public static final long VERSION_CODE = 29;
  public static final String VERSION_NAME = "3.9.1";
}
