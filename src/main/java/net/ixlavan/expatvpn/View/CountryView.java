/*
 * Row view that shows one country's name and flag image from the country_view layout, with bind
 * filling both widgets from a Country.
 */
package net.ixlavan.expatvpn.View;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ixlavan.expatvpn.R;
import net.ixlavan.expatvpn.model.Country;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.country_view)
public class CountryView extends LinearLayout{

    /**
     * Assigned by CountryView_ after inflation and null before it, so bind needs an inflated view.
     */
    @ViewById
    TextView countryText;

    @ViewById
    ImageView countryImageView;

    public CountryView(Context context) {
        super(context);
    }

    public void bind(Country country){

        countryText.setText(country.getName());
        countryImageView.setImageResource(country.getImageResID());

    }

}
