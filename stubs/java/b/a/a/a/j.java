/* Stand-in for Fabric's kit group (j): a kit that brings other kits with it. */
package b.a.a.a;

import java.util.Collection;

public interface j {
    Collection<? extends i> c();
}
