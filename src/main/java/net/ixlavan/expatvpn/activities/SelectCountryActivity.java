/*
 * Lets the user pick a server country and returns it to the caller through setResult. Only entries
 * whose names lack "Stealth" are listed. A switch mirrors the stealth_mode flag in the
 * disconnect_data preferences. While that flag is on, a tapped country is swapped for the entry
 * carrying the " (Stealth Mode)" suffix, or an alert appears if there is none.
 * calledAfterViewInjection needs the views, adapter and countries already assigned, and
 * flagClicked receives the list taps.
 */
package net.ixlavan.expatvpn.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import de.blinkt.openvpn.core.Preferences;

import java.util.ArrayList;

import net.ixlavan.expatvpn.CountryAdapter.CountryAdapter;
import net.ixlavan.expatvpn.model.Country;

public class SelectCountryActivity extends Activity  {

    Switch stealth_mode_switch;

    ListView listView;

    ArrayList<Country> countries;

    CountryAdapter adapter;
    boolean stealthConfig;
    String PREFS_NAME ="disconnect_data";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Holds the subset shown on screen; flagClicked still searches the full countries list for
     * stealth variants.
     */
    ArrayList<Country> nonStealthCountries=new ArrayList<>();

    void calledAfterViewInjection(){

        for(int i=0;i<countries.size();i++)
        {
            if(!countries.get(i).getName().contains("Stealth"))
            {
                nonStealthCountries.add(countries.get(i));
            }
        }
        adapter.setItems(nonStealthCountries);
        listView.setAdapter(adapter);

        prefs=Preferences.getSharedPreferencesMulti(PREFS_NAME,this);
        editor=prefs.edit();
        stealthConfig=prefs.getBoolean("stealth_mode",false);
        // The switch is restored before its listener is attached, so this setChecked does not
        // write the preference back.
        if(stealthConfig)
        {
            stealth_mode_switch.setChecked(true);
        }

        stealth_mode_switch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // stealthConfig is updated along with the stored value so flagClicked sees
                        // the new mode without rereading preferences.
                        if(isChecked){
                            //switch turned on
                            editor.putBoolean("stealth_mode",true).apply();
                            boolean stealthCurConfig=prefs.getBoolean("stealth_mode",false);
                            stealthConfig=true;
                            Log.e("TAG", String.valueOf(stealthCurConfig));
                        }else{
                            //switch turned off
                            editor.putBoolean("stealth_mode",false).apply();
                            stealthConfig=false;
                        }
                    }
                }
        );
    }

    void flagClicked(Country country) {
        if(stealthConfig)
        {
            // Searches the list's text form for the stealth variant; tapping "Germany" needs an
            // entry named exactly "Germany (Stealth Mode)". If the text matches but no element's
            // name equals it, the loop ends with no result and the activity stays open.
            if((countries.toString().contains(country.getName()+" (Stealth Mode)")))
            {
                for(Country candidate:countries){
                    if(candidate.getName().equals(country.getName()+" (Stealth Mode)")){
                        Intent output = new Intent();
                        output.putExtra("country", candidate);
                        setResult(RESULT_OK, output);

                        finish();
                        return;
                    }
                }
            }
            else
            {
                showStealthAlert();
            }
        }
        else
        {
            // Outside stealth mode the tapped entry goes back unchanged under the "country" extra
            // with RESULT_OK.
            Intent output = new Intent();
            output.putExtra("country", country);
            setResult(RESULT_OK, output);
            finish();
        }
    }
    /**
     * Only informs the user; dismissing it leaves the list open for another pick.
     */
    public void showStealthAlert() {
        new AlertDialog.Builder(this)
                .setTitle("Country not available in stealth mode")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
