/* Stand-in for Fabric's retry state (e): how many retries have failed, with the wait and the policy that go with it. */
package b.a.a.a.a.c.a;

public class e {
    private final Backoff backoff;
    private final b_2 policy;
    private int retries;

    public e(Backoff backoff, b_2 policy) {
        this.backoff = backoff;
        this.policy = policy;
    }

    /** The wait in ms before the next try; 0 before any failure. */
    public long a() {
        return retries == 0 ? 0 : backoff.a(retries);
    }

    public boolean b() {
        return policy.a(retries);
    }

    public void c() {
        retries++;
    }

    public void d() {
        retries = 0;
    }
}
