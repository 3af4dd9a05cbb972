/*
 * Stateless static helpers for call resolution. They cover argument-count checks and name-table
 * lookups of functions by qualified name. They build sorted, indexed families of IndirectCallSite
 * edges and match methods by C#-style parameter type names. They also provide small utilities for
 * maps of sets, optionals, iteration and folding.
 */
package cn.com.solbevel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.jetbrains.annotations.Nullable;

public class GraphUtils {
   public static boolean hasArguments(FunctionCall call) {
      return !call.getArguments().isEmpty();
   }

   public static boolean hasAtLeastTwoArgs(FunctionCall call) {
      return call.getArgumentCount() >= 2;
   }

   public static boolean hasAtLeastThreeArgs(FunctionCall call) {
      return call.getArgumentCount() >= 3;
   }

   public static boolean isNamed(@Nullable Language node, String name) {
      return node != null && node.getName().equals(name);
   }

   public static FluentList<FunctionDescriptor> findFunMetas(TypeMeta type, String name) {
      // The result may be null or empty when nothing is registered under the qualified name.
      return NameTable.getPrimaryContext().lookupFuns(type.getLanguage(), DataflowUtils.qualifyName(type, name));
   }

   public static FluentList<FunctionDescriptor> findFunMetasOrNull(TypeMeta type, String name) {
      FluentList result = findFunMetas(type, name);
      // Turns an empty result into null, so callers need only one check.
      return result != null && !result.isEmpty()?result:null;
   }

   public static <T> boolean isNonEmpty(T[] objects) {
      return objects != null && objects.length > 0;
   }

   public static <T> List<T> listOf(T... objects) {
      // The list is fixed-size and backed by the given array.
      return Arrays.asList(objects);
   }

   /**
    * Sorting first makes each family index the edge's rank under CandidateOrder. The list must be
    * modifiable.
    */
   public static void sortAndIndex(List<IndirectCallSite> callEdges) {
      Collections.sort(callEdges, new CandidateOrder());

      for(int i = 0; i < callEdges.size(); ++i) {
         callEdges.get(i).setFamilyIndex(i);
      }

   }

   public static List<IndirectCallSite> buildEdges(FunctionCall callSite, Collection<FunctionDescriptor> funMetas, IssueType language, DispatchKind kind) {
      List<IndirectCallSite> result = new ArrayList<>();
      for(FunctionDescriptor funMeta : funMetas) {
         // Every edge records the total count, so two functions give two edges of size 2, indexed
         // 0 and 1 after sorting.
         result.add(new IndirectCallSite(callSite, funMeta, funMetas.size(), language, kind));
      }

      sortAndIndex(result);
      return result;
   }

   /**
    * Returns the first method in findMethods order with the same parameter count, where each given
    * name resolves to the very TypeMeta of that parameter. It returns null when the namespace
    * resolves to an UnknownTypeMeta or nothing matches.
    */
   public static FunctionDescriptor findFunction(Language2 language, String namespace, String methodName, String... paramTypes) {
      TypeMeta type = ExpressionNames.resolveCSharpType(namespace);
      if(type instanceof UnknownTypeMeta) {
         return null;
      } else {
         Collection funs = type.findMethods(methodName);

         assert funs != null : "Querying a function by its name should at worst return an empty list, not null.";

         for(FunctionDescriptor funMeta : (Collection<FunctionDescriptor>) funs) {
            TypeRef[] funParamTypes = funMeta.getParamTypes();
            if(paramTypes.length == funParamTypes.length) {
               boolean allMatch = true;

               for(int i = 0; i < funParamTypes.length; ++i) {
                  // Reference comparison, so a match needs the identical TypeMeta instance.
                  if(ExpressionNames.resolveCSharpType(paramTypes[i]) != funParamTypes[i].getTypeMeta()) {
                     allMatch = false;
                     break;
                  }
               }

               if(allMatch) {
                  return funMeta;
               }
            }
         }

         return null;
      }
   }

   public static <U, V> ImmutablePair<U, V> pairOf(U l, V r) {
      return new ImmutablePair<>(l, r);
   }

   /**
    * Flattens every name group of the type into one list, skipping null groups.
    */
   public static Collection<FunctionDescriptor> allFunctions(TypeMeta type) {
      List result = new ArrayList<>();
      Map methodsByName = type.getMethodsByName().asMap();
      for(String funName : (Set<String>) methodsByName.keySet()) {
         List funsNamed = (List)methodsByName.get(funName);
         if(funsNamed != null) {
            result.addAll(funsNamed);
         }
      }

      return result;
   }

   public static Set<FunctionCall> findCallSites(FunDecl decl, String qualifiedName) {
      HashSet result = new HashSet();
      (new NamedCallCollector(qualifiedName, result)).accept(decl, null);
      return result;
   }

   /**
    * Not atomic. The map must accept put, and a missing key gets a new empty set stored under it.
    */
   public static <K, V> Set<V> getOrCreateSet(Map<K, Set<V>> map, K key) {
      Set<V> resultSet = map.get(key);
      if(resultSet == null) {
         resultSet = new HashSet<>();
         map.put(key, resultSet);
      }

      return resultSet;
   }

   /**
    * Copies from left into right: right is changed and left is not. With left {a:[1]} and right
    * {a:[2]}, right becomes {a:[1,2]}.
    */
   public static <K, V> void mergeInto(Map<K, Set<V>> left, Map<K, Set<V>> right) {
      for(Map.Entry<K, Set<V>> leftEntry : left.entrySet()) {
         K rightKey = leftEntry.getKey();
         Set<V> leftSet = leftEntry.getValue();
         getOrCreateSet(right, rightKey).addAll(leftSet);
      }

   }

   public static <T> Optional<T> optionalOf(T value) {
      if(value != null) {
         return Optional.of(value);
      } else {
         return Optional.empty();
      }
   }

   /**
    * An UnknownTypeMeta reference never counts as a supertype.
    */
   public static boolean isSubtypeOf(TypeMeta target, TypeMeta refType) {
      return !(refType instanceof UnknownTypeMeta) && target.isSubtypeOf(refType);
   }

   public static List<FunctionDescriptor> setterMethods(TypeMeta type) {
      Collection<FunctionDescriptor> funMetas = allFunctions(type);
      List<FunctionDescriptor> result = new ArrayList<>();
      for(FunctionDescriptor funMeta : funMetas) {
         if(funMeta.getName().startsWith("set_")) {
            result.add(funMeta);
         }
      }

      return result;
   }

   public static PrintWriter newWriter(File file) throws FileNotFoundException {
      // Not auto-flushing, so output reaches the file only on flush or close, which the caller
      // must do.
      return new PrintWriter(new BufferedOutputStream(new FileOutputStream(file)));
   }

   public static <T> void forEachNonNull(Iterator<T> it, cn.com.solbevel.util.Transformer<T, Void> operation) {
      while(it.hasNext()) {
         try {
            Object e = it.next();
            if(e == null) {
               continue;
            }

            operation.transform((T) e);
         } catch (Exception ignored) {
            // failures on single elements are skipped
         }
      }

   }

   /**
    * Left fold: {1,2,3} with 0 and addition gives 6, and an empty iterator returns initial.
    */
   public static <V, E> V fold(Iterator<E> it, V initial, Reducer<V, V, E> reducer) {
      V current = initial;
      while(it.hasNext()) {
         current = reducer.apply(current, it.next());
      }

      return current;
   }
}
