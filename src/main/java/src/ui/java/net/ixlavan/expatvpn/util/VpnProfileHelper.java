/*
 * Reads a whole text file into one string, or returns null when the file does not exist.
 */
package src.ui.java.net.ixlavan.expatvpn.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class VpnProfileHelper {

    /**
     * Each line is rejoined with "\n", so CRLF endings become LF and the result ends in a newline.
     * The bytes are decoded with the platform default charset.
     */
    public static String inlineConfig(File sourceOvpn) {
        String configString = "";
        try {
            if(sourceOvpn.exists()) {
                InputStream ovpnStream = new FileInputStream(sourceOvpn);
                InputStreamReader inputStreamReader = new InputStreamReader(ovpnStream);
                BufferedReader reader = new BufferedReader(inputStreamReader);

                String line;
                while((line = reader.readLine()) != null) {
                    configString += line + "\n";
                }
                reader.readLine();
                ovpnStream.close();
                reader.close();
                inputStreamReader.close();
            } else {
                return null;
            }
        } catch (Exception e) {
            // After a read error, the lines gathered so far are still returned, which may be "".
            e.printStackTrace();
        }
        return configString;
    }
}
