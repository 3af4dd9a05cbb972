/*
 * Static lookups into two sources. Type symbols are found by qualified name in the NameTable's
 * primary context. Labeled nodes come from the analysis engine's dependency tracker and are then
 * filtered by runtime class into types, fields or function descriptors. Each label query answers
 * an absent label with an empty set, not null.
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SymbolLookup {
   public static TypeMeta findSymbol(String packageName, String name, Language2 scheme) {
      if (scheme == null)
      {
         return null;
      }
      // Joins the parts with the scheme's own separator, so a separator of "." turns ("a.b", "C")
      // into "a.b.C"; a null scheme returns null before any lookup.
      return findSymbolByName(packageName + scheme.getSeparator() + name, scheme);
   }

   public static TypeMeta findSymbolByName(String qualifiedName, Language2 scheme) {
      return NameTable.getPrimaryContext().lookupType(qualifiedName, scheme);
   }

   public static Collection<TypeMeta> getAllSymbols(Language2 scheme) {
      return NameTable.getPrimaryContext().getTypes(scheme).values();
   }

   public static String getOwnerName(TypeMeta symbol) {
      // Only a symbol whose type is a ClassType has an owner, taken from the namespace of that
      // type's meta; an empty namespace name also gives null.
      if (!(symbol.getType() instanceof ClassType)) {
         return null;
      }
      String ownerName = symbol.getType().getTypeMeta().getNamespace().getName();
      if ("".equals(ownerName)) {
         return null;
      }
      return ownerName;
   }

   public static Set<TypeMeta> findSymbols(String key)
   {
      Set<Language> refs = AnalysisEngine.getInstance().getDependencyTracker().getLabeledNodes(key);
      Set<TypeMeta> result = new HashSet<TypeMeta>();
      if (refs == null)
      {
         return result;
      }
      Iterator iterator = refs.iterator(); while (true) { Language t; if (!iterator.hasNext()) break; t = (Language)iterator.next();
         if ((t instanceof TypeMeta))
         {
            result.add((TypeMeta)t);
         } }


      return result;
   }

   public static Set<FieldMeta> findReferences(String key) {
      Set<Language> refs = AnalysisEngine.getInstance().getDependencyTracker().getLabeledNodes(key);
      Set<FieldMeta> result = new HashSet<FieldMeta>();
      if (refs == null)
      {
         return result;
      }
      Iterator iterator = refs.iterator();
      while (iterator.hasNext()) {
         Language t = (Language)iterator.next();
         if ((t instanceof FieldMeta))
         {
            result.add((FieldMeta)t);
         }
      }

      return result;
   }

   /**
    * Reads the value stored under label key on node.
    */
   public static Object getProperty(String key, Language node) {
      return AnalysisEngine.getInstance().getDependencyTracker().getLabelValue(key, node);
   }

   public static Set<FunctionDescriptor> findScopes(String key) {
      Set<Language> refs = AnalysisEngine.getInstance().getDependencyTracker().getLabeledNodes(key);
      if (refs == null)
      {
         // This branch returns the immutable Collections.emptySet, unlike the mutable HashSets
         // returned elsewhere, so callers must not add to it.
         return Collections.emptySet();
      }
      Set<FunctionDescriptor> result = new HashSet<FunctionDescriptor>();
      Iterator iterator = refs.iterator();
      while (iterator.hasNext()) {
         Language t = (Language)iterator.next();
         if ((t instanceof FunctionDescriptor))
         {
            result.add((FunctionDescriptor)t);
         }
      }

      return result;
   }
}
