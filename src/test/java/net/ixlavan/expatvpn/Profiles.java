package net.ixlavan.expatvpn;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.robolectric.RuntimeEnvironment;

/**
 * Writes profile files into the app's files/profiles, as installing them on a device would.
 */
public class Profiles {

    public static Context install(String... codes) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "profiles");
        dir.mkdirs();
        for (String code : codes) {
            try (FileWriter writer = new FileWriter(new File(dir, code))) {
                writer.write("client\nremote localhost 1194\n");
            }
        }
        return app;
    }
}
