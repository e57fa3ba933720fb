/*
 * Static helpers that read a bitmap from a file and look up the device's first IPv4 address and
 * its Wi-Fi MAC address.
 */
package tv.pelbevex.icntvplayersdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class PelbevexUtils {

    /**
     * The context is ignored; every helper is static.
     */
    public PelbevexUtils(Context context) {
    }

    /**
     * Returns null when the file is missing, when decoding fails, or when any exception is thrown,
     * since the catch block swallows it.
     */
    public static Bitmap getDiskBitmap(String filePath) {
        Bitmap bitmap = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(filePath);
            }
        } catch (Exception e) {

        }
        return bitmap;
    }


    /**
     * Get the first non-loopback IPv4 address
     */
    public static String getIP(){
        String ip = "";
        try {
            // Walks interfaces and their addresses in enumeration order and returns the first
            // match, so on a device with several interfaces the result depends on that order.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Skips loopback addresses and any host address that is not IPv4 text, so IPv6
                    // addresses are never returned.
                    if (!inetAddress.isLoopbackAddress()&&InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        // Reached only when no address matched or a SocketException was caught; either way the
        // empty string is returned.
        return ip;
    }


    /**
     * 获取Mac地址
     */
    public static String getMAC(Context context) {
        // The initial string is returned unchanged when the connection info or its MAC address is
        // null.
        String    result = "00:00:00:00:00:00";
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
        if (null != info) {
			String s = info.getMacAddress();
			if (null != s) {
			    result = s;
			    Log.d("PelbevexUtils","getWifiMacAddr:"+result);

			}
        }
        return result;
    }
}
