/*
 * STAND-IN for the box's sign-in SDK (tv.pelbevex.ottlogin.loginSDK), which cannot be had here.
 * It signs in nowhere: the ids and server addresses come from settings (system properties
 * loginsdk.deviceId, loginsdk.platformId, loginsdk.templateId and loginsdk.server.NAME, e.g.
 * loginsdk.server.AUTH). Signing in fails, with a message, when no device id is set.
 */
package tv.pelbevex.ottlogin;

public class loginSDK {
    private static loginSDK instance;

    public static synchronized loginSDK getInstance() {
        if (instance == null) {
            instance = new loginSDK();
        }
        return instance;
    }

    /** 0 when signed in; otherwise the reason is appended to message. */
    public int login(StringBuffer message) {
        if (setting("loginsdk.deviceId").isEmpty()) {
            message.append("设备ID未设置");
            return -1;
        }
        return 0;
    }

    public int getDeviceID(StringBuffer out) {
        return read("loginsdk.deviceId", out);
    }

    public int getPlatformID(StringBuffer out) {
        return read("loginsdk.platformId", out);
    }

    public int getTemplateID(StringBuffer out) {
        return read("loginsdk.templateId", out);
    }

    public int getServerAddress(String name, StringBuffer out) {
        return read("loginsdk.server." + name, out);
    }

    private static int read(String key, StringBuffer out) {
        String value = setting(key);
        if (value.isEmpty()) return -1;
        out.append(value);
        return 0;
    }

    private static String setting(String key) {
        return System.getProperty(key, "").trim();
    }
}
