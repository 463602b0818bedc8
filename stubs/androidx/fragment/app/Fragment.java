// Stand-in for androidx.fragment's Fragment, which no registry here serves: getActivity() and
// startActivityForResult(Intent, int) come from the platform's own Fragment.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
