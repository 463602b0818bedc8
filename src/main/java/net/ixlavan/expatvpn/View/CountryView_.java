/*
 * Subclass of CountryView that inflates country_view into itself and looks up its child widgets.
 * The constructor registers this view as a listener on its own notifier. build then calls
 * onFinishInflate, which inflates the layout once and notifies the listener, so onViewChanged
 * assigns countryText and countryImageView.
 */
package net.ixlavan.expatvpn.View;

import android.content.Context;
import android.view.View;

import net.ixlavan.expatvpn.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CountryView_
    extends CountryView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice when onFinishInflate is called both by build and by the
     * framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CountryView_(Context context) {
        super(context);
        init_();
    }

    public static CountryView build(Context context) {
        CountryView_ instance = new CountryView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.country_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier just long enough to register, then restores the previous
        // one so registrations meant for other views are untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({
        "unchecked"
    })
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        countryText = hasViews.internalFindViewById(R.id.countryText);
        countryImageView = hasViews.internalFindViewById(R.id.countryImageView);
    }

}
