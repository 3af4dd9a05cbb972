/*
 * Deserializes objects and swaps each MapWrapper and SetWrapper for the HashMap or HashSet it
 * produces, remembering each one. After reading, the caller must invoke finish, which passes every
 * remembered map and set to its wrapper's restore step and then forgets them. With allowCircular
 * false no wrapper is expected, and finish checks this only by assertion.
 */
package cn.com.solbevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class CircularObjectInputStream extends ObjectInputStream {

    private ArrayList<HashMap> hashMaps;

    private ArrayList<HashSet> hashSets;

    protected final boolean allowCircular;

    public CircularObjectInputStream(InputStream s) throws IOException {
        this(s, true);
    }

    public CircularObjectInputStream(InputStream inputStream, boolean allowCircular)
            throws IOException {
        super(inputStream);
        // Without this, ObjectInputStream never calls resolveObject, so wrappers would be returned
        // unconverted.
        enableResolveObject(true);
        hashMaps = new ArrayList<HashMap>();
        hashSets = new ArrayList<HashSet>();
        this.allowCircular = allowCircular;
    }

    public void finish() {
        if (allowCircular) {
            for (HashMap hashMap : hashMaps) {
                MapWrapper.restore(hashMap);
            }
            hashMaps.clear();

            for (HashSet hashSet : hashSets) {
                SetWrapper.restore(hashSet);
            }
            hashSets.clear();
        } else {
            // The lists are left as they are here; with assertions enabled, any wrapper read in
            // this mode fails at this point.
            assert hashMaps.isEmpty() :
                    "should not have any circularly serializable hashmaps if we did not expect circularities";
            assert hashSets.isEmpty() :
                    "should not have any circularly serializable hashsets if we did not expect circularities";
        }
    }

    @Override
    protected Object resolveObject(Object obj) throws IOException {
        if (obj instanceof MapWrapper) {
            HashMap wrapped = ((MapWrapper) obj).toMap();
            hashMaps.add(wrapped);
            return wrapped;
        } else if (obj instanceof SetWrapper) {
            HashSet set = ((SetWrapper) obj).toSet();
            hashSets.add(set);
            return set;
        } else
            return super.resolveObject(obj);
    }

}
