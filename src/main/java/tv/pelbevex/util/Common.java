package tv.pelbevex.util;

/**
 * Switches of the SDK's running log: to logcat, and to the log SDK.
 */
public class Common {
    public static boolean isOpenRunningLog = true;
    public static boolean isOpenADSDKRunningLog = false;
}
