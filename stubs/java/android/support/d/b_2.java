/* Stand-in for the support library's MultiDexApplication (b_2): the framework's Application (multidex is native). */
package android.support.d;

public class b_2 extends android.app.Application {
}
