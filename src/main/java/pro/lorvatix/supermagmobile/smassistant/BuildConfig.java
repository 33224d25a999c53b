package pro.lorvatix.supermagmobile.smassistant;

public final class BuildConfig {
    public static final String APPLICATION_ID = "pro.lorvatix.supermagmobile.smassistant";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 170879;
    public static final String VERSION_NAME = "1.0.1607.179";
}
