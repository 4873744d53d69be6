package nl.alvinor.socie;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "nl.alvinor.socie.exampleclub";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "exampleclub";
  public static final int VERSION_CODE = 306;
  public static final String VERSION_NAME = "4.13.1";
  public static final String API_URL = "https://api.clubapp.example/";
  public static final String SERVER = "PRODUCTIE";
}
