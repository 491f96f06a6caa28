// Stand-in for the Android support library's FragmentManager: wraps the platform manager.
package android.support.v4.app;

/**
 * Only beginTransaction exists, unlike the support library's manager.
 */
public class FragmentManager {
    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }
}
