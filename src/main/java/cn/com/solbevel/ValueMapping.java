/*
 * Gives the set of lattice values for a resolved type.
 */
package cn.com.solbevel;

import java.util.Set;

interface ValueMapping {

    Set<LatticeValue> valuesOf(ResolvedType arg);
}
