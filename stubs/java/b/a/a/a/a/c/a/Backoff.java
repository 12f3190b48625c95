/* Stand-in for Fabric's backoff (Backoff): the wait before a given retry. */
package b.a.a.a.a.c.a;

public interface Backoff {
    long a(int retries);
}
