/*
 * Lets the user connect to a VPN location whose OpenVPN profile file exists in the app's
 * files/profiles folder, pick another location, connect to a random non-stealth one, or
 * disconnect. onCreate builds and sorts the location list and restores the last used one. A flag
 * tap goes through connectToVpn, which may first detour through the system VPN consent screen and
 * back via onActivityResult, then saves the name as LastCountry and starts the tunnel under a
 * progress dialog. VpnStatus calls updateState, which drives setIsConnected to switch buttons,
 * images and labels. The static isConnected and the initiatedConnection flag are shared by all
 * handlers: the first routes taps to disconnect, the second ignores taps while an attempt is
 * pending.
 */
package net.ixlavan.expatvpn.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.activities.ConfigConverter;
import de.blinkt.openvpn.activities.DisconnectVPN;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.Preferences;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Random;

import net.ixlavan.expatvpn.R;
import net.ixlavan.expatvpn.ScaleButtonView;
import net.ixlavan.expatvpn.TimerConnectService;
import net.ixlavan.expatvpn.model.Country;

import src.ui.java.net.ixlavan.expatvpn.util.VpnProfileHelper;

/**
 * Registers itself as a VpnStatus state listener in onCreate, but only when at least one location
 * was found, and removes itself in onDestroy.
 */
public class ChangeLocationActivity extends Activity implements VpnStatus.StateListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult;
     * IMPORT_PROFILE has no branch of its own and is handled by the final else, like any unmatched
     * code.
     */
    private static final int DISCONNECT_VPN = 232;
    private static final int CONNECT_VPN = 233;
    private static final int IMPORT_PROFILE = 231;
    private static final int PREPARE_VPN = 7483;
    /**
     * The country picker returns its choice under this code as the Serializable extra "country".
     */
    static final int SELECT_COUNTRY = 1;
    /**
     * Holds only entries whose profile file exists, sorted by name in onCreate; the same list is
     * handed to the picker.
     */
    ArrayList<Country> countries = new ArrayList<Country>();

    ScaleButtonView countryFlag;
    ImageView mapImageView;
    ImageButton disconnectButton;
    ImageButton logoutButton;
    Button changeCountry;
    Button randomCountry;
    TextView touchToConnectLabel;
    TextView username;
    ImageView settingsIv;


    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Static, so its value is shared across instances; only setIsConnected writes it. It blocks
     * changing country, swallows the back key and turns flag or random taps into a disconnect.
     */
    public static boolean isConnected;
    /**
     * Set true when a connection attempt starts and cleared by setIsConnected, by cancelling a
     * progress dialog, by refused VPN consent or by a failed start. While true, flag and random
     * taps return at once.
     */
    boolean initiatedConnection;
    /**
     * Stays null when no profile file exists; every path that shows or connects a country reads
     * it.
     */
    Country currentCountry;
    /**
     * Created by attachProgressBar, startVPN or a confirmed disconnect; updateState rewrites its
     * message and setIsConnected dismisses and nulls it.
     */
    ProgressDialog progressDialog;
    /**
     * Name of the store holding the "quick_connect" flag, which is separate from the
     * activity-private store that holds "LastCountry".
     */
    String PREFS_NAME = "QUICK_CONNECT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_location);
        username =  findViewById(R.id.username);
        settingsIv =  findViewById(R.id.settings_iv);
        disconnectButton =  findViewById(R.id.disconnectButton);
        logoutButton =  findViewById(R.id.logoutButton);
        countryFlag =  findViewById(R.id.countryFlag);
        changeCountry =  findViewById(R.id.changeCountry);
        randomCountry =  findViewById(R.id.randomCountry);
        touchToConnectLabel =  findViewById(R.id.selectcountry);
        mapImageView =  findViewById(R.id.mapImageView);
        // On a TV the map and settings icon are hidden; setIsConnected checks the mode again to
        // say "Select flag" instead of "Touch flag".
        final UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType()== Configuration.UI_MODE_TYPE_TELEVISION) {
            mapImageView.setVisibility(View.GONE);
            settingsIv.setVisibility(View.GONE);

        }

        username.setText("Username: " + getIntent().getStringExtra("username"));
        // The editor is kept in a field and used by the flag and random handlers to write
        // "quick_connect".
        prefs = Preferences.getSharedPreferencesMulti(
                PREFS_NAME, ChangeLocationActivity.this);
        editor = prefs.edit();



        // checkCountry adds each candidate only if its profile file exists, so the list mirrors
        // the installed profiles. Each stealth variant reuses the images of its plain country and
        // differs only by name and profile file.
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

        //alphabetize
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country lhs, Country rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        // With no profile files, currentCountry stays null, no state listener is registered and the
        // flag does nothing.
        if (countries.size() > 0) {
            // Defaults to the first name in sorted order when nothing was saved or the saved name
            // is no longer listed.
            int pos = 0;
            // LastCountry lives in the activity-private preferences and is written by connectToVpn
            // and by a picker result; the match ignores case.
            String countryName = getPreferences(Context.MODE_PRIVATE).getString("LastCountry", null);
            if (!TextUtils.isEmpty(countryName)) {
                int index = 0;
                for (Country country : countries) {
                    if (countryName.equalsIgnoreCase(country.getName())) {
                        pos = index;
                        break;
                    }
                    index++;

                }

            }
            currentCountry = countries.get(pos);
            VpnStatus.addStateListener(this);





        }


    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate.
        VpnStatus.removeStateListener(this);
        super.onDestroy();
    }


        /**
         * VpnStatus may call this off the main thread, so all work is posted with runOnUiThread.
         * Every report updates the progress message from localizedResId; only the connected and
         * not-connected levels change the screen, and other levels leave it as it is.
         */
        @Override
        public void updateState(final String state, final String logmessage, final int localizedResId, final ConnectionStatus level, Intent intent) {

            runOnUiThread(new Runnable() {
                public void run() {
                    Log.d("update State", state + ": Log: " + logmessage + ": Level :" + String.valueOf(level));
                    if (progressDialog != null) {
                        progressDialog.setMessage(getResources().getString(localizedResId) + " ...");
                    }


                    if (level == ConnectionStatus.LEVEL_CONNECTED) {
                        setIsConnected(true);
                    } else if (level == ConnectionStatus.LEVEL_NOTCONNECTED) {
                        setIsConnected(false);

                        // When the link drops while the quick-connect flag is set, the timer
                        // service started by a random connect is stopped; the flag itself stays as
                        // it is here.
                        SharedPreferences prefs = Preferences.getSharedPreferencesMulti(
                                PREFS_NAME, ChangeLocationActivity.this);
                        boolean isQuickConnect = prefs.getBoolean("quick_connect", false);
                        if(isQuickConnect){
                            Intent service = new Intent(ChangeLocationActivity.this, TimerConnectService.class);
                            stopService( service);
                        }
                    }
                }
            });
        }


    /**
     * Posts the dialog to the main thread so it can be called from any thread; the OK button only
     * closes it.
     */
    private void displayError(final String titleStr, final String errorStr) {
        // show error
        runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(ChangeLocationActivity.this)
                        .setTitle(titleStr)
                        .setMessage(errorStr)
                        .setNegativeButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .show();
            }
        });
    }


    /**
     * Changing location is refused while connected; otherwise the picker gets the current list and
     * answers under SELECT_COUNTRY.
     */
    public void changeCountry(View view) {
        if(isConnected){
            displayError("Connected", "You have an active VPN session. Please disconnect first before changing to another country.");
        }else {
            SelectCountryActivity_.intent(this).countries(countries).startForResult(SELECT_COUNTRY);
        }
    }






    /**
     * Only closes this screen and leaves any running VPN as it is.
     */
    public void logoutPressed(View view) {
        finish();
    }


    /**
     * Clears initiatedConnection first, so any settled state re-enables taps. Connected shows the
     * disconnect button, the selected flag and that country's map; disconnected shows the logout
     * button, the unselected flag and the generic map. It reads currentCountry, so it needs a
     * selected country.
     */
    protected  void setIsConnected(boolean connected) {

        try {
            final UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

            initiatedConnection = false;
            isConnected = connected;
            if (!isConnected) {
                disconnectButton.setVisibility(View.INVISIBLE);
                logoutButton.setVisibility(View.VISIBLE);
                countryFlag.setImageResource(currentCountry.getUnselectedImageResID());
                mapImageView.setImageResource(R.drawable.map);
                if (uiModeManager.getCurrentModeType()== Configuration.UI_MODE_TYPE_TELEVISION) {
                    touchToConnectLabel.setText("Select flag to connect");
                }else {
                    touchToConnectLabel.setText("Touch flag to connect");
                }
            } else {
                disconnectButton.setVisibility(View.VISIBLE);
                logoutButton.setVisibility(View.INVISIBLE);
                countryFlag.setImageResource(currentCountry.getImageResID());
                mapImageView.setImageResource(currentCountry.getMapResID());
                if (uiModeManager.getCurrentModeType()== Configuration.UI_MODE_TYPE_TELEVISION) {
                    touchToConnectLabel.setText("Select flag to disconnect");
                }else {
                    touchToConnectLabel.setText("Touch flag to disconnect");
                }

            }

            // A settled state ends whichever connecting or disconnecting dialog is open.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (isConnected) {

                // The connected message is shown 250 ms later on a Handler bound to the calling
                // thread; both callers run on the main thread. The isDestroyed check keeps a
                // dialog from being attached to an activity that has already gone away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final String finalMessage;
                        if (uiModeManager.getCurrentModeType()== Configuration.UI_MODE_TYPE_TELEVISION) {
                            finalMessage = "You can now return to your home screen and the VPN will continue to run in the background.";
                        }else {
                            finalMessage = "You can now return to your home screen and the VPN will continue to run in the background. Go to our website, click on the Channels tab to find available TV Apps.";
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if(!isDestroyed()) {
                                    new AlertDialog.Builder(ChangeLocationActivity.this)
                                            .setTitle("You are connected")
                                            .setMessage(finalMessage)
                                            .setNegativeButton(android.R.string.ok,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {

                                                        }
                                                    })
                                            .show();

                                    // Re-reads LastCountry and, if it names a listed entry, makes
                                    // that entry current so the flag and map show the profile that
                                    // was last started; with no match currentCountry is left
                                    // unchanged.
                                    String countryName = getPreferences(Context.MODE_PRIVATE).getString("LastCountry", null);

                                    if (!TextUtils.isEmpty(countryName)) {
                                        for (Country country : countries) {
                                            if (countryName.equalsIgnoreCase(country.getName())) {
                                                currentCountry = country;
                                                break;
                                            }
                                        }
                                    }
                                    countryFlag.setImageResource(currentCountry.getImageResID());
                                    mapImageView.setImageResource(currentCountry.getMapResID());
                                    Log.i("Timer", " current profile " + countryName);
                                }
                            }
                        });
                    }
                }, 250L);

            }

        }catch (Exception e){

        }
    }

    /**
     * "always_on_vpn" in the "disconnect_data" store blocks disconnecting with an alert and
     * changes nothing else. Otherwise the timer service is stopped when quick connect was on, the
     * flag is cleared, and DisconnectVPN is opened; its result under DISCONNECT_VPN shows the
     * waiting dialog.
     */
    public void disconnectPressed(View view) {

        SharedPreferences appPrefs = Preferences.getSharedPreferencesMulti(
                "disconnect_data", ChangeLocationActivity.this);

        // The editor and the reader are opened separately on the same QUICK_CONNECT store.
        SharedPreferences.Editor quickConnectEditor = Preferences.getSharedPreferencesMulti(
                PREFS_NAME, ChangeLocationActivity.this).edit();
        SharedPreferences quickConnectPrefs = Preferences.getSharedPreferencesMulti(
                PREFS_NAME, ChangeLocationActivity.this);

        boolean isQuickConnect = quickConnectPrefs.getBoolean("quick_connect", false);
        boolean killSwitchEnabled = appPrefs.getBoolean("always_on_vpn", false);
        if(!killSwitchEnabled) {
            if(isQuickConnect){
                Intent service = new Intent(this, TimerConnectService.class);
                stopService( service);
            }
            // Cleared even when quick connect was already off, so the timer service is not treated
            // as running afterwards.
            quickConnectEditor.putBoolean("quick_connect", false).apply();
            startActivityForResult(new Intent(this, DisconnectVPN.class), DISCONNECT_VPN);
        }else {
            showKillAlert();
        }

    }

    public void settingsPressed(View view) {
        Intent myIntent = new Intent(ChangeLocationActivity.this, SettingsActivity.class);
        startActivity(myIntent);


    }

    /**
     * Shown by onCountryFlagPressed when the stealth preference is on and the current entry is not
     * a stealth variant.
     */
    public void showStealthAlert(){
        new AlertDialog.Builder(ChangeLocationActivity.this)
                .setTitle("Country not available in stealth mode")
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    /**
     * Shown by disconnectPressed when the always-on setting is enabled.
     */
    public void showKillAlert(){
        new AlertDialog.Builder(ChangeLocationActivity.this)
                .setTitle("Disable Always-on VPN before disconnecting")
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    private void checkCountry(Country country) {
        // The profile path is files/profiles/ plus the country code; importProfileAndConnect and
        // connectToVpn build the same path.
        final String profileFilepath = getFilesDir()+ "/profiles/" + country.getCode();
        // Only existence is tested; connectToVpn reads the contents later.
        File check = new File(profileFilepath);
        if (check.exists()) {
            countries.add(country);
        }

    }
    /**
     * Does nothing while connected and shows an error when the profile file is missing. Otherwise
     * it removes every stored profile from the ProfileManager and hands the file to
     * ConfigConverter; the result reaches the final else of onActivityResult, which starts the
     * first profile in the list.
     */
    private void importProfileAndConnect(String countryCode) {


        if (isConnected) {
            return;
        }


            final String profileFilepath = getFilesDir() + "/profiles/" + countryCode;
            final File sourceFile = new File(profileFilepath);
            if (!sourceFile.exists()) {
                displayError("Error", "You are not authorized to connect to this country.");
                return;
            } else {


                // The removal runs under the activity's monitor, so two callers cannot empty the
                // list at the same time.
                synchronized (this) {
                    // remove one profile per pass, taking a fresh iterator each time
                    while (getPM().getProfiles().size() > 0) {
                        Iterator<VpnProfile> iterator = getPM().getProfiles().iterator();
                        if (iterator.hasNext()) {
                            VpnProfile vpnProfile = iterator.next();
                            ProfileManager.getInstance(this).removeProfile(this, vpnProfile);
                        }
                    }
                    getPM().getProfiles().clear();

                }

             // ConfigConverter is driven by the IMPORT_PROFILE action and a file Uri pointing at
             // the profile.
             Intent myIntent = new Intent(this, ConfigConverter.class);
            myIntent.setAction("de.blinkt.openvpn.IMPORT_PROFILE");
            myIntent.setData(Uri.fromFile(sourceFile));
            startActivityForResult(myIntent, IMPORT_PROFILE);

        }
    }


    /**
     * Ignored during a pending attempt; while connected it disconnects. With stealth mode on, only
     * an entry whose name contains "Stealth" connects, and only if some listed name contains the
     * current name. For "Canada (Stealth Mode)" the entry itself matches, so the loop connects at
     * once. A plain name shows the stealth alert instead. With stealth mode off, any entry
     * connects directly.
     */
    public void onCountryFlagPressed(View view) {
        if (initiatedConnection) {
            return;
        }
        if (isConnected) {
            disconnectPressed(view);
        } else if (currentCountry != null) {
            boolean isStealthActive = Preferences.getSharedPreferencesMulti(
                    "disconnect_data", ChangeLocationActivity.this).getBoolean("stealth_mode", false);
            if(isStealthActive){
                if(currentCountry.getName().contains("Stealth")){
                    for(Country country : countries){
                        if(country.getName().contains(currentCountry.getName())){
                            Log.e("Country",country.getCode()+" Connect");
                            initiatedConnection = true;
                            connectToVpn(currentCountry);
                            break;
                        }
                    }
                }else{
                    showStealthAlert();
                }
            }else{
                Log.e("Country",currentCountry.getCode());
                initiatedConnection = true;
                connectToVpn(currentCountry);

            }
            // Reached after a connect and after the stealth alert alike; a manual tap always turns
            // quick connect off.
            editor.putBoolean("quick_connect", false).apply();

        }
    }

    /**
     * Quick connect picks among entries without "Stealth" in the name. With all twenty-four
     * profiles present, twelve remain and nextInt(12) gives an index from 0 to 11. The flag is set
     * true before picking, and the timer service starts after connectToVpn.
     */
    public void onRandomCountryPressed(View view) {
        if (initiatedConnection) {
            return;
        }
        if (isConnected) {
            disconnectPressed(view);
        } else {
            editor.putBoolean("quick_connect", true).apply();
            initiatedConnection = true;
            Random randomizer = new Random();
            ArrayList<Country> subCountries = new ArrayList<>();
            for (int i = 0; i < countries.size(); i++){
                if(!countries.get(i).getName().contains("Stealth")){
                    subCountries.add(countries.get(i));
                }
            }
            // With no non-stealth entry there is nothing to pick, and taps are re-enabled.
            if (subCountries.isEmpty()) {
                initiatedConnection = false;
                return;
            }
            currentCountry = subCountries.get(randomizer.nextInt(subCountries.size()));
            connectToVpn(currentCountry);
            countryFlag.setImageResource(currentCountry.getImageResID());
            // API 26 and later start the service with startForegroundService, which that platform
            // version introduced.
            if(Build.VERSION.SDK_INT >= 26) {
                startForegroundService(new Intent(this, TimerConnectService.class));
            }else {
                startService(new Intent(this, TimerConnectService.class));
            }
        }

    }

    /**
     * Part of the StateListener contract; the UUID it receives is ignored.
     */
    @Override
    public void setConnectedVPN(String uuid) {

    }

    /**
     * VpnService.prepare returns an Intent while user consent is still needed; in that case the
     * PREPARE_VPN result calls back here with currentCountry. When consent is already held, the
     * profile file is inlined by VpnProfileHelper, LastCountry is saved and the tunnel is started.
     * Every caller passes currentCountry, so the file and the saved name refer to the same entry.
     */
    private void connectToVpn(Country country) {
        //checks whether VPN is prepared
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            startActivityForResult(intent, PREPARE_VPN);
        } else {
            final String profileFilepath = getFilesDir() + "/profiles/" + country.getCode();
            final File sourceFile = new File(profileFilepath);
            if (sourceFile.exists()) {
                String convertedConfig = VpnProfileHelper.inlineConfig(sourceFile);
                if (convertedConfig != null) {
                    try {

                        // This local editor shadows the field and writes to the activity-private
                        // store, where onCreate looks for LastCountry.
                        SharedPreferences.Editor editor = getPreferences(Activity.MODE_PRIVATE).edit();
                        editor.putString("LastCountry", currentCountry.getName());
                        editor.apply();

                        // If starting throws, initiatedConnection is reset so the flag can be
                        // tapped again; otherwise the progress dialog waits for updateState.
                        OpenVpnApi.startVpn(this, convertedConfig, currentCountry.getName(),null,null);
                        attachProgressBar();
                    } catch (Exception e) {
                        e.printStackTrace();
                        initiatedConnection = false;
                    }
                }
            }
        }
    }

    /**
     * ProfileManager.getInstance is asked for the shared manager on each call.
     */
    private ProfileManager getPM() {
        return ProfileManager.getInstance(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the request codes declared at the top; CONNECT_VPN results are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_COUNTRY) {
            if (resultCode == Activity.RESULT_OK) {
                Random randomizer = new Random();
                Log.e("new ", String.valueOf(randomizer.nextInt(15) + 30));
                // The picked Country arrives serialized; setIsConnected(false) then shows its
                // unselected flag and re-enables taps, and saving its name lets the next onCreate
                // restore it.
                currentCountry = (Country) data.getExtras().getSerializable("country");
                setIsConnected(false);
                SharedPreferences.Editor editor = getPreferences(Activity.MODE_PRIVATE).edit();
                editor.putString("LastCountry", currentCountry.getName());
                editor.apply();


            }
        } else if (requestCode == DISCONNECT_VPN) {
            // The dialog is not cancelable and stays until setIsConnected sees the disconnected
            // state and dismisses it.
            if (resultCode == Activity.RESULT_OK && isConnected) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("");
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Disconnecting ...");
                progressDialog.show();
            }

        } else if (requestCode == CONNECT_VPN) {
            // connection progress is reported through updateState

        } else if (requestCode == PREPARE_VPN) {
            // With consent granted the same country is retried; if it is refused, taps are enabled
            // again without connecting.
            if (resultCode == RESULT_OK) {
                connectToVpn(currentCountry);
            } else {
                initiatedConnection = false;
            }
        } else {

            // Reached for IMPORT_PROFILE and any other unmatched code; an empty profile list
            // starts nothing.
            if (resultCode == Activity.RESULT_OK) {
                // Takes the first profile, which after importProfileAndConnect's clearing is the one
                // just imported.
                Collection<VpnProfile> allprofiles = getPM().getProfiles();
                if (!allprofiles.isEmpty()) {
                    VpnProfile profile = allprofiles.iterator().next();
                    startVPN(profile);
                }
            }
        }
    }

    /**
     * Swallows the back key while connected; otherwise back closes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isConnected) {
                return true;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Saves the profile and launches LaunchVPN with its UUID under CONNECT_VPN, whose result is
     * ignored. The dialog can be cancelled by back but not by an outside touch; cancelling asks
     * DisconnectVPN to stop the attempt without a prompt and re-enables taps.
     */
    private void startVPN(VpnProfile profile) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Connecting ...");
        progressDialog.show();

        getPM().saveProfile(this, profile);
        Intent intent = new Intent(this, LaunchVPN.class);
        intent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", profile.getUUID().toString());
        intent.putExtra("de.blinkt.openvpn.showNoLogWindow", true);
        intent.setAction(Intent.ACTION_MAIN);
        startActivityForResult(intent, CONNECT_VPN);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Intent intent = new Intent(ChangeLocationActivity.this, DisconnectVPN.class);
                intent.putExtra("prompt", false);
                startActivityForResult(intent, DISCONNECT_VPN);
                initiatedConnection = false;
            }
        });

    }

    /**
     * The same cancelable dialog as startVPN but without launching anything; connectToVpn shows it
     * after OpenVpnApi.startVpn has been called.
     */
    private void attachProgressBar() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Connecting ...");
        progressDialog.show();
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Intent intent = new Intent(ChangeLocationActivity.this, DisconnectVPN.class);
                intent.putExtra("prompt", false);
                startActivityForResult(intent, DISCONNECT_VPN);
                initiatedConnection = false;
            }
        });
    }
}
