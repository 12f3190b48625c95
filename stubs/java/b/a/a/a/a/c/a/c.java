/* Stand-in for Fabric's exponential backoff (c): base times power to the number of earlier retries. */
package b.a.a.a.a.c.a;

public class c implements Backoff {
    private final long baseMillis;
    private final int power;

    public c(long baseMillis, int power) {
        this.baseMillis = baseMillis;
        this.power = power;
    }

    public long a(int retries) {
        return (long) (baseMillis * Math.pow(power, retries - 1));
    }
}
