// Stand-in for the Android support library's Fragment: the platform fragment does the work.
package android.support.v4.app;

/**
 * Unlike the support library, this extends the platform Fragment.
 */
public class Fragment extends android.app.Fragment {
}
