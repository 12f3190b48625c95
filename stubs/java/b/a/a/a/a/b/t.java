/* Stand-in for Fabric's current-time provider (t): the system clock. */
package b.a.a.a.a.b;

public class t {
    public long a() {
        return System.currentTimeMillis();
    }
}
