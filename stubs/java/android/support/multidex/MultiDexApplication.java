/* Stand-in for the support library's MultiDexApplication: the framework's Application (multidex is native). */
package android.support.multidex;

/**
 * Never calls MultiDex.install, unlike the library's attachBaseContext.
 */
public class MultiDexApplication extends android.app.Application {
}
