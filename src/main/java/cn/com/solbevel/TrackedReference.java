/*
 * A phantom reference carrying the name whose .Live counter drops once its referent is collected.
 */
package cn.com.solbevel;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;

class TrackedReference extends PhantomReference
{
    public final String name;

    public TrackedReference(Object referent, ReferenceQueue q, String name)
    {
        super(referent, q);
        this.name = name;
    }
}
