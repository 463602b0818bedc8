/*
 * Subclass that wires the context into CountryAdapter and moves refresh onto the UI thread. Each
 * getInstance_ call builds a new adapter. The constructors and rebind store the context, copy it
 * into the inherited field and then run initAdapter.
 */
package net.ixlavan.expatvpn.CountryAdapter;

import android.content.Context;

import org.androidannotations.api.UiThreadExecutor;

public final class CountryAdapter_
    extends CountryAdapter
{

    private Context context_;
    private Object rootFragment_;

    private CountryAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private CountryAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static CountryAdapter_ getInstance_(Context context) {
        return new CountryAdapter_(context);
    }

    public static CountryAdapter_ getInstance_(Context context, Object rootFragment) {
        return new CountryAdapter_(context, rootFragment);
    }

    private void init_() {
        context = context_;
        initAdapter();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void refresh() {
        // Posts the parent refresh to the UI thread with no delay, so notifyDataSetChanged runs on
        // the main thread even when refresh is called from another thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CountryAdapter_.super.refresh();
            }

        } , 0L);
    }

}
