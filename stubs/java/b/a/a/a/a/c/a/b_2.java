/* Stand-in for Fabric's retry policy (b_2): at most the given number of retries. */
package b.a.a.a.a.c.a;

public class b_2 {
    private final int maxRetries;

    public b_2(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public boolean a(int retries) {
        return retries <= maxRetries;
    }
}
