/*
 * Wires SelectCountryActivity to its layout, intent extras and adapter, and offers a builder for
 * launching it. onCreate registers this object as the view-change listener and fills adapter and
 * countries before the superclass runs. setContentView then triggers onViewChanged, which binds
 * the list and switch, routes item taps to flagClicked and finally calls calledAfterViewInjection.
 * The launching intent must therefore carry the countries extra, since calledAfterViewInjection
 * iterates it. IntentBuilder_ packs that list and starts the activity from a context, a platform
 * fragment or a support fragment.
 */
package net.ixlavan.expatvpn.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.ixlavan.expatvpn.CountryAdapter.CountryAdapter_;
import net.ixlavan.expatvpn.R;
import net.ixlavan.expatvpn.model.Country;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectCountryActivity_
  extends SelectCountryActivity
  implements BeanHolder, HasViews, OnViewChangedListener
{

  public final static String COUNTRIES_EXTRA = "countriesExtra";
  /**
   * Owned by this instance; init_ registers with it because onCreate installs it as the current
   * notifier first.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Restoring the previous notifier after super.onCreate sends later registrations elsewhere to
    // their own notifier rather than this one.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Inflating the layout only after extras and adapter are set is what fires onViewChanged and
    // the whole view setup.
    setContentView(R.layout.activity_select_country);
  }

  @SuppressWarnings({
    "unchecked"
  })
  @Override
  public<T extends View> T internalFindViewById(int id) {
    return ((T)findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    adapter = CountryAdapter_.getInstance_(this, null);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView variant notifies listeners, so views are bound again whenever the
    // content is replaced.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static SelectCountryActivity_.IntentBuilder_ intent(Context context) {
    return new SelectCountryActivity_.IntentBuilder_(context);
  }

  public static SelectCountryActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new SelectCountryActivity_.IntentBuilder_(fragment);
  }

  public static SelectCountryActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new SelectCountryActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  @SuppressWarnings({
    "unchecked"
  })
  public<T> T getBean(Class<T> beanClass) {
    // Returns null for a class never stored with putBean.
    return ((T) beans_.get(beanClass));
  }

  @Override
  public<T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    listView = hasViews.internalFindViewById(R.id.listView);
    stealth_mode_switch = hasViews.internalFindViewById(R.id.stealth_mode_switch);
    if (listView!= null) {
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Takes the item from the adapter, so the position maps to the filtered entry actually
          // shown rather than to the full countries list.
          SelectCountryActivity_.this.flagClicked(((Country) parent.getAdapter().getItem(position)));
        }

      }
      );
    }
    // Runs after the lookups above, so the list and switch used there are already assigned.
    calledAfterViewInjection();
  }

  @SuppressWarnings({
    "unchecked"
  })
  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      // Without the key, countries keeps its previous value, which is null on first creation.
      if (extras_.containsKey(COUNTRIES_EXTRA)) {
        countries = ((ArrayList<Country> ) extras_.getSerializable(COUNTRIES_EXTRA));
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // A replaced intent has its countries list read again; the view setup is not repeated.
    injectExtras_();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<SelectCountryActivity_ .IntentBuilder_>
  {

    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, SelectCountryActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), SelectCountryActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), SelectCountryActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Launching prefers the support fragment, then the platform fragment, then an activity
      // context, so the result reaches whichever holds the request code; a plain context gets no
      // result.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

    public SelectCountryActivity_ .IntentBuilder_ countries(ArrayList<Country> countries) {
      // Stores the list under COUNTRIES_EXTRA, the key injectExtras_ reads back with
      // getSerializable.
      return super.extra(COUNTRIES_EXTRA, countries);
    }

  }

}
