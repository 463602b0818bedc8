/*
 * Copies the profiles before any activity exists, so the launcher sees them on its first setup.
 * The launcher class is read from the package's launch intent instead of being named, then
 * created, started and resumed with that intent, and the main looper is drained before printing.
 * Printing walks the content view depth first and skips any view that is not VISIBLE, together
 * with its children.
 */
package net.ixlavan.expatvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the Android launcher would, under Robolectric, and prints its main screen:
 * mvn -q test -Dtest=Start -Dprofiles=DIR -Dusername=NAME
 * The .ovpn files of DIR are installed into the app's files/profiles first; the username is what
 * the login screen would hand on.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File installed = new File(app.getFilesDir(), "profiles");
        installed.mkdirs();
        // The profiles property defaults to the working directory; listFiles gives null when the
        // path is not a directory, and the loop turns that into no copies.
        File[] profiles = new File(System.getProperty("profiles", ".")).listFiles();
        for (File profile : profiles == null ? new File[0] : profiles) {
            if (profile.getName().endsWith(".ovpn")) {
                Files.copy(profile.toPath(), new File(installed, profile.getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }

        // getLaunchIntentForPackage gives null when no activity is declared as launcher, and the
        // next line then throws NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra("username", System.getProperty("username"));
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs what setup left queued on the main looper, so the printed screen is its settled
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        print(screen.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // The resource the drawable was created from, as recorded by Robolectric; its entry
            // name is printed after the content description, or after the word image when there is
            // none.
            int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            String word = view.getContentDescription() == null ? "image" : view.getContentDescription().toString();
            System.out.println("[" + word + ": " + view.getResources().getResourceEntryName(image) + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
