/*
 * Streams a file through MD5 in 8 KB chunks and writes the 16-byte digest as 32 lower-case hex
 * characters.
 */
package upgrade;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * The file's MD5 as lower-case hex.
     */
    public static String computeMd5(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Wrapped so that callers deal with one checked exception type, IOException, for both
            // a read failure and a missing algorithm.
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
        } finally {
            // The stream is closed even when a read throws.
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // %02x on a byte prints its unsigned value with a leading zero, so 0x0a gives "0a" and
            // -1 gives "ff".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
