/*
 * Keeps a foreground service running that switches the VPN to a randomly chosen location on a
 * repeating timer. On creation it collects the locations whose profile files exist in app storage,
 * binds to the OpenVPN service and starts a countdown. Each time the countdown ends,
 * getRandomInlineProfile picks a non-stealth location and stores it in currentCountry, and
 * onFinish reads that field to save the profile, start the VPN and record the choice in shared
 * preferences before restarting the countdown. onDestroy unbinds and cancels the timer.
 */
package net.ixlavan.expatvpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import net.ixlavan.expatvpn.model.Country;

import src.ui.java.net.ixlavan.expatvpn.util.VpnProfileHelper;

/**
 * Started only, not bound: onBind returns null, so clients cannot bind to it.
 */
public class TimerConnectService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Set to this service in onCreate before createList runs, because checkCountry and the timer
     * callbacks build file paths from it.
     */
    Context context;

    /**
     * Holds the OpenVPN service interface while the binding is connected and is reset to null when
     * it drops.
     */
    private IOpenVPNServiceInternal mService;

    private static final String TAG = "BroadcastService";

    public static final String COUNTDOWN_BR = "your_package_name.countdown_br";

    Intent broadcastIntent = new Intent(COUNTDOWN_BR);

    CountDownTimer countDownTimer = null;

    /**
     * Only locations whose profile file exists, sorted by name once in createList.
     */
    ArrayList<Country> countries = new ArrayList<>();
    /**
     * Written by getRandomInlineProfile and read right after in onFinish, so the two calls must
     * stay in that order.
     */
    private Country currentCountry = null;

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        // Must come after context is assigned, since checkCountry calls context.getFilesDir().
        createList();

        // BIND_AUTO_CREATE starts the OpenVPN service if it is not already running; onDestroy
        // undoes this binding.
        Intent i = new Intent(this, OpenVPNService.class);
        i.setAction(OpenVPNService.START_SERVICE);
        this.bindService(i, mConnection, Context.BIND_AUTO_CREATE);

        // Only on Android 8.0 and later does the service create a channel and enter the
        // foreground; earlier versions skip the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "my_channel_01";
            String channelName = "Channel human readable title";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setContentTitle("StreamVPN")
                    .setContentText("Running in Jump Connection Mode").build();

            // Notification ID 1 ties this notification to the foreground state of the service.
            startForeground(1, notification);

        }

        Log.i(TAG, "Starting timer...");

        // switch to a random location every 30 to 44 minutes
        Random r = new Random();
        // nextInt(15) gives 0 to 14, so the period is 30 to 44 minutes; for example 7 gives 37
        // minutes, which is 37 * 60 * 1000 = 2,220,000 ms.
        int addtimermin = r.nextInt(15);
        int countertimer = addtimermin + 30;
        // The duration is drawn once here, so every later restart of this timer reuses the same
        // period for the life of the service.
        int countertimerms = countertimer * 60 * 1000;
        countDownTimer = new CountDownTimer(countertimerms, 1000) {

            // Runs once a second and only logs the remaining milliseconds.
            @Override
            public void onTick(long millisUntilFinished) {
                Log.i(TAG, "Timer " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Null means there is no non-stealth location, in which case the switch is skipped
                // but the timer still restarts.
                String ovpn = getRandomInlineProfile();
                if (ovpn != null) {
                    try {
                        ProfileManager pm = getPM();
                        // Builds a profile from the inlined config text, named after the location
                        // just chosen, and saves it before the VPN is started.
                        VpnProfile vp = OpenVpnApi.getVpnProfile(context, ovpn, currentCountry.getName());
                        pm.saveProfile(context, vp);
                        OpenVpnApi.startVpn(context, ovpn, currentCountry.getName(), null, null);
                        // Stores the chosen name under LastCountry; apply writes the change in the
                        // background.
                        SharedPreferences prefs = context.getSharedPreferences("activities.ChangeLocationActivity", Context.MODE_PRIVATE);
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.putString("LastCountry", currentCountry.getName());
                        ed.apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Restarts this same CountDownTimer, so switching repeats until onDestroy cancels
                // it, even after an exception in the block above.
                start();
                Log.i(TAG, "Timer finished");
            }


        }.start();
    }

    /**
     * Unbinds first and then cancels the timer so no further switch is scheduled once the service
     * is gone.
     */
    @Override
    public void onDestroy() {
        unbindService(mConnection);
        countDownTimer.cancel();
        Log.i(TAG, "Timer cancelled");
        super.onDestroy();
    }

    /**
     * Adds nothing of its own and returns the restart mode the base Service provides.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Keeps mService in step with the binding made in onCreate.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(service);
            Log.i(TAG, "connected service");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mService = null;
        }
    };

    /**
     * Picks a random location, sets currentCountry as a side effect and returns its profile
     * inlined by VpnProfileHelper.
     */
    private String getRandomInlineProfile() {
        Random r = new Random();

        // only non-stealth locations are candidates
        ArrayList<Country> nonStealthCountries = new ArrayList<>();
        // A location counts as stealth when its name contains the exact, case-sensitive text
        // Stealth.
        for (int i = 0; i < countries.size(); i++) {
            if (!countries.get(i).getName().contains("Stealth")) {
                nonStealthCountries.add(countries.get(i));
            }
        }

        // Guards nextInt, which would throw on a bound of zero when no candidates exist.
        if (nonStealthCountries.isEmpty()) {
            return null;
        }

        currentCountry = nonStealthCountries.get(r.nextInt(nonStealthCountries.size()));
        // Profile files live at filesDir/profiles/ followed by the location code, such as the
        // UnitedKingdom.ovpn file.
        String filepath = context.getFilesDir() + "/profiles/" + currentCountry.getCode();

        Log.i("Timer", "Loading Profile " + currentCountry.getName());
        File f = new File(filepath);
        return VpnProfileHelper.inlineConfig(f);
    }

    /**
     * Offers each location in both a plain and a stealth variant, but checkCountry keeps only
     * those whose profile file is present.
     */
    private void createList() {
        checkCountry(new Country("United Kingdom", R.drawable.ukon, R.drawable.uk, "UnitedKingdom.ovpn", R.drawable.uk1));
        checkCountry(new Country("United Kingdom (Stealth Mode)", R.drawable.ukon, R.drawable.uk, "UnitedKingdom-StealthMode.ovpn", R.drawable.uk1));
        checkCountry(new Country("United States", R.drawable.uson, R.drawable.us, "UnitedStates.ovpn", R.drawable.us1));
        checkCountry(new Country("United States (Stealth Mode)", R.drawable.uson, R.drawable.us, "UnitedStates-StealthMode.ovpn", R.drawable.us1));
        checkCountry(new Country("Australia", R.drawable.auson, R.drawable.aus, "Australia.ovpn", R.drawable.aus1));
        checkCountry(new Country("Australia (Stealth Mode)", R.drawable.auson, R.drawable.aus, "Australia-StealthMode.ovpn", R.drawable.aus1));
        checkCountry(new Country("Canada", R.drawable.caon, R.drawable.ca, "Canada.ovpn", R.drawable.ca1));
        checkCountry(new Country("Canada (Stealth Mode)", R.drawable.caon, R.drawable.ca, "Canada-StealthMode.ovpn", R.drawable.ca1));
        checkCountry(new Country("Denmark", R.drawable.denon, R.drawable.den, "Denmark.ovpn", R.drawable.den1));
        checkCountry(new Country("Denmark (Stealth Mode)", R.drawable.denon, R.drawable.den, "Denmark-StealthMode.ovpn", R.drawable.den1));
        checkCountry(new Country("France", R.drawable.franceon, R.drawable.france, "France.ovpn", R.drawable.france1));
        checkCountry(new Country("France (Stealth Mode)", R.drawable.franceon, R.drawable.france, "France-StealthMode.ovpn", R.drawable.france1));
        checkCountry(new Country("Germany", R.drawable.geron, R.drawable.ger, "Germany.ovpn", R.drawable.ger1));
        checkCountry(new Country("Germany (Stealth Mode)", R.drawable.geron, R.drawable.ger, "Germany-StealthMode.ovpn", R.drawable.ger1));
        checkCountry(new Country("Italy", R.drawable.italyon, R.drawable.italy, "Italy.ovpn", R.drawable.italy1));
        checkCountry(new Country("Italy (Stealth Mode)", R.drawable.italyon, R.drawable.italy, "Italy-StealthMode.ovpn", R.drawable.italy1));
        checkCountry(new Country("Netherlands", R.drawable.neton, R.drawable.net, "Netherlands.ovpn", R.drawable.net1));
        checkCountry(new Country("Netherlands (Stealth Mode)", R.drawable.neton, R.drawable.net, "Netherlands-StealthMode.ovpn", R.drawable.net1));
        checkCountry(new Country("Norway", R.drawable.noon, R.drawable.no, "Norway.ovpn", R.drawable.no1));
        checkCountry(new Country("Norway (Stealth Mode)", R.drawable.noon, R.drawable.no, "Norway-StealthMode.ovpn", R.drawable.no1));
        checkCountry(new Country("Spain", R.drawable.spainon, R.drawable.spain, "Spain.ovpn", R.drawable.spain1));
        checkCountry(new Country("Spain (Stealth Mode)", R.drawable.spainon, R.drawable.spain, "Spain-StealthMode.ovpn", R.drawable.spain1));
        checkCountry(new Country("Sweden", R.drawable.seon, R.drawable.se, "Sweden.ovpn", R.drawable.se1));
        checkCountry(new Country("Sweden (Stealth Mode)", R.drawable.seon, R.drawable.se, "Sweden-StealthMode.ovpn", R.drawable.se1));

        // String.compareTo orders by character codes, so United Kingdom sorts before United
        // Kingdom (Stealth Mode) because it is its shorter prefix.
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country o1, Country o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
    }

    /**
     * Adds the location only when its profile file exists, so countries may end up empty.
     */
    private void checkCountry(Country c) {
        String filepath = context.getFilesDir() + "/profiles/" + c.getCode();
        File f = new File(filepath);
        if (f.exists()) {
            countries.add(c);
        }
    }

    /**
     * Returns the shared ProfileManager for this context, used to save each new profile.
     */
    private ProfileManager getPM() {
        return ProfileManager.getInstance(context);
    }
}
