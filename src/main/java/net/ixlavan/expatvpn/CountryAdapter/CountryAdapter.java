/*
 * Feeds a list of Country items to an Android adapter view, one CountryView row per item. setItems
 * replaces the list and calls refresh to notify observers. getView builds a row through
 * CountryView_ when nothing is recycled, otherwise reuses the recycled row, and binds the item
 * into it.
 */
package net.ixlavan.expatvpn.CountryAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import net.ixlavan.expatvpn.View.CountryView;
import net.ixlavan.expatvpn.View.CountryView_;
import net.ixlavan.expatvpn.model.Country;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class CountryAdapter extends BaseAdapter{

    @RootContext
    Context context;

    /**
     * Starts empty, so getCount returns 0 until setItems is called.
     */
    ArrayList<Country> items = new ArrayList<>();

    @AfterInject
    void initAdapter(){

    }

    public void refresh(){

        notifyDataSetChanged();

    }

    public void setItems(ArrayList<Country> items){

        // Keeps the caller's list by reference, so later edits to it appear only after refresh.
        this.items = items;

        refresh();

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Country getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Country item = getItem(position);
        CountryView countryView;

        if (convertView == null) {

            countryView = CountryView_.build(context);

        } else {

            countryView = (CountryView) convertView;

        }

        countryView.bind(item);

        return countryView;

    }

}
