/*
 * checkQueryNew blocks on the network, so on Android it has to be called off the main thread. It
 * builds a GET from the SDK's AUTH address, with appId, id, type and the SDK device id as
 * URL-encoded query parameters. A 200 reply is read as JSON: its "message" is kept, and the call
 * passes only when "result" reads as "0". Each failure path returns false and stores a reason text
 * instead, so getResultMessage explains whichever call came last.
 */
package tv.pelbevex.util;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import tv.pelbevex.ottlogin.loginSDK;

/**
 * The licence check: asks the licence server, whose address the sign-in SDK gives, whether this
 * app may play the program. Only the server's "0" result passes.
 */
public class CheckQuery {
    private static final String TAG = "CheckQuery";
    private String resultMessage = "";

    public boolean checkQueryNew(String appId, String id, String type) {
        StringBuffer address = new StringBuffer();
        // A non-zero return or an empty address fails before any connection is opened.
        if (loginSDK.getInstance().getServerAddress("AUTH", address) != 0 || address.length() == 0) {
            resultMessage = "鉴权服务器地址获取失败";
            return false;
        }
        StringBuffer deviceId = new StringBuffer();
        loginSDK.getInstance().getDeviceID(deviceId);
        HttpURLConnection connection = null;
        try {
            // A null id is sent as empty; a null appId or type makes URLEncoder throw, which the
            // catch below turns into false.
            String url = address + "?appId=" + URLEncoder.encode(appId, "UTF-8")
                    + "&id=" + URLEncoder.encode(id == null ? "" : id, "UTF-8")
                    + "&type=" + URLEncoder.encode(type, "UTF-8")
                    + "&deviceId=" + URLEncoder.encode(deviceId.toString(), "UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                resultMessage = "鉴权请求失败:" + connection.getResponseCode();
                return false;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            in.close();
            JSONObject reply = new JSONObject(out.toString("UTF-8"));
            resultMessage = reply.optString("message", "");
            // optString turns a numeric result into text, so both {"result":0} and {"result":"0"}
            // pass, while a missing result gives "" and fails.
            return "0".equals(reply.optString("result"));
        } catch (Exception e) {
            Log.e(TAG, "checkQueryNew: " + e);
            resultMessage = "鉴权请求失败:" + e.getMessage();
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
