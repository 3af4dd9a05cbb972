/*
 * Resolves the possible targets of a call for an IndirectCallResolver. collectInvocations appends
 * edges to a list the caller supplies. A call to java.lang.Thread.start is first redirected to the
 * run method of its first argument's type. For indirect calls to functions for which
 * isFreeFunction holds, each candidate receiver type yields either one exact edge to an override
 * or a family of edges from addTargets. addTargets gets its functions from findOverloads.
 * findOverloads caches, per instance type and function, the overrides that collectMatching gathers
 * by walking down the subtype tree.
 */
package cn.com.solbevel;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CallTargetFinder implements IndirectCallResolver {
   /**
    * Set once in the static block to IssueType.EXACT and passed to the thread-spawn edge.
    */
   private static final IssueType language;
   static final LogMessage EMPTY_POS;
   /**
    * Null until the first lookup. The map is softly held, so the garbage collector may clear it
    * under memory pressure, and findOverloads then starts a fresh, empty map.
    */
   private Reference<ConcurrentMap<FunctionCacheKey, List<FunctionDescriptor>>> functionCache = null;

   /**
    * Returns null only when both inputs are null, so callers can tell no information apart from an
    * empty answer. Otherwise it returns a new list with left's items, then right's: [A] and null
    * give [A].
    */
   private <T> List<T> concat(List<T> left, List<T> right) {
      if(left == null && right == null) {
         return null;
      } else {
         ArrayList result = new ArrayList();
         if(left != null) {
            result.addAll(left);
         }

         if(right != null) {
            result.addAll(right);
         }

         return result;
      }
   }

   private List<ReceiverType> receiverTypes(Expression expr) {
      return null;
   }

   /**
    * The targets list is only appended to, never cleared. One call may add nothing, one
    * thread-spawn edge, exact override edges, families of edges, or a mix of these.
    */
   @Override
   public void collectInvocations(List<ResolutionTarget> targets, ResolutionTarget target) {
      assert NameTable.getPrimaryContext().isEnabled();

      FunctionDescriptor funMeta = target.getMethod();
      FunctionCall functionCall = target.getContext();
      // The function containing the call, resolved from the call's root and handed on to
      // addTargets.
      FunctionDescriptor caller = functionCall.getRoot().resolveFunMeta();
      // Thread.start is matched by its name and by the display name of its owner. The type of
      // argument 0 is then searched for a run method with no further parameters.
      if("start".equals(funMeta.getName()) && funMeta.getOwner() != null && "java.lang.Thread".equals(funMeta.getOwner().getDisplayName())) {
         TypeRef runFun = functionCall.getArgument(0).getResolvedType();
         if(runFun != null && runFun != TypeRef.ANY) {
            TypeMeta funMetas = runFun.getTypeMeta();
            FunctionDescriptor run = null;
            if(funMetas != null) {
               run = funMetas.findMethod("run", new TypeRef[0], false);
            }

            if(run != null) {
               targets.add(new IndirectCallSite(functionCall, run, 0, 1, language, DispatchKind.THREAD_SPAWN));
               // Swapping funMeta makes the rest of the method resolve overrides of run instead of
               // start.
               funMeta = run;
            }
         }
      }

      // No further edges are added for functions where isFreeFunction is false, or for direct
      // calls.
      if(!funMeta.isFreeFunction()) {
         return;
      }

      if(!functionCall.isIndirect()) {
         return;
      }

      // ResolvedType 0 is the receiver; without it the call cannot be dispatched.
      if(functionCall.getArguments().isEmpty()) {
         ProjectLogger.severe("No this argument to non-static function call: " + functionCall + " at: " + functionCall.getLocation());
         return;
      }

      Expression expr2;
      try {
         // A ReceiverException while locating the receiver is logged like a missing argument, and
         // the call adds nothing more.
         expr2 = ReceiverKind.findProperty(functionCall, ReceiverKind.THIS);
      } catch (ReceiverException e) {
         ProjectLogger.severe("No this argument to non-static function call: " + functionCall + " at: " + functionCall.getLocation());
         return;
      }

      TypeRef receiverTypeRef = expr2.getResolvedType();
      TypeMeta receiverTypeMeta = receiverTypeRef == null ? null : receiverTypeRef.getTypeMeta();
      // With no resolved receiver type there is nothing to dispatch on.
      if(receiverTypeMeta == null) {
         return;
      }

      // Candidate types come from the receiver's collected items plus receiverTypes. If both are
      // null, the else branch below falls back to the receiver's static type.
      List receiverTypes = this.concat(expr2.collectItems(), this.receiverTypes(expr2));
      if(receiverTypes != null) {
         for(ReceiverType receiverType : (List<ReceiverType>) receiverTypes) {
            boolean approx = receiverType.isExact();
            TypeMeta instType = receiverType.getTypeMeta();
            // The code skips only an exact receiver whose type is the function's owner. An exact
            // receiver of another type looks for an override in that type, then along its
            // linearized supertypes. For a non-exact receiver, overloadedFun stays null, so a
            // whole family is added for that type.
            if(!instType.equals(funMeta.getOwner()) || !approx) {
               FunctionDescriptor overloadedFun = null;
               if(approx) {
                  for(FunctionDescriptor overroad : instType.getMethodsNamed(funMeta.getName())) {
                     if(overroad.overridesFrom(funMeta)) {
                        overloadedFun = overroad;
                        break;
                     }
                  }

                  if(overloadedFun == null) {
                     // the first override found along the linearized supertypes wins
                     superTypes:
                     for(TypeMeta superType : instType.getLinearizedTypes()) {
                        for(FunctionDescriptor overroad : superType.getMethodsNamed(funMeta.getName())) {
                           if(overroad.overridesFrom(funMeta)) {
                              overloadedFun = overroad;
                              break superTypes;
                           }
                        }
                     }
                  }
               }

               if(overloadedFun != null) {
                  // A single resolved override gets one EXACT edge with a family size of 1 and a
                  // family index of 0.
                  VirtualCallEdge callEdge = new VirtualCallEdge(functionCall, overloadedFun, 1, IssueType.EXACT);
                  callEdge.setFamilyIndex(0);
                  targets.add(callEdge);
                  // If the chosen override is itself a free function, the overrides below instType
                  // are also added as a family.
                  if(overloadedFun.isFreeFunction()) {
                     this.addTargets(targets, caller, functionCall, overloadedFun, instType);
                  }
               } else {
                  this.addTargets(targets, caller, functionCall, funMeta, instType);
               }
            }
         }

      } else {
         this.addTargets(targets, caller, functionCall, funMeta, receiverTypeMeta);
      }
   }

   /**
    * Every edge carries the family size and a cost from VirtualCallCost.create for that size.
    * After sorting with CandidateOrder, edges are indexed by rank: three overloads give indexes 0,
    * 1 and 2. An empty overload list adds nothing.
    */
   private void addTargets(List<ResolutionTarget> targets, FunctionDescriptor caller, FunctionCall functionCall, FunctionDescriptor funMeta, TypeMeta instType) {
      List<FunctionDescriptor> overloads = this.findOverloads(instType, funMeta);
      List<VirtualCallEdge> callEdges = new ArrayList<>();
      for(FunctionDescriptor overload : overloads) {
         callEdges.add(new VirtualCallEdge(functionCall, overload, overloads.size(), VirtualCallCost.create(overloads.size())));
      }

      Collections.sort(callEdges, new CandidateOrder());
      int index = 0;
      for(VirtualCallEdge callEdge : callEdges) {
         callEdge.setFamilyIndex(index++);
      }

      targets.addAll(callEdges);
   }

   private List<FunctionDescriptor> findOverloads(TypeMeta instType, FunctionDescriptor funMeta) {
      // Where the language's isEnumerable holds, java.lang.Object yields no overloads. So do
      // java.util.Iterator, Map and List, each unless its ScanConfig override flag is set. Where
      // isRecordLike holds, System.Object yields none.
      if(instType.getLanguage().isEnumerable() && ("java.lang.Object".equals(instType.getDisplayName()) || !ScanConfig.getIteratorClassOverride() && "java.util.Iterator".equals(instType.getDisplayName()) || !ScanConfig.getMapClassOverride() && "java.util.Map".equals(instType.getDisplayName()) || !ScanConfig.getListClassOverride() && "java.util.List".equals(instType.getDisplayName()))) {
         return Collections.emptyList();
      } else if(instType.getLanguage().isRecordLike() && "System.Object".equals(instType.getDisplayName())) {
         return Collections.emptyList();
      } else {
         ConcurrentMap cache;
         // Locking on this makes the check and the creation of the map and its SoftReference one
         // step, so concurrent callers share one map until it is cleared.
         synchronized(this) {
            cache = this.functionCache == null?null:(ConcurrentMap)this.functionCache.get();
            if(cache == null) {
               cache = new ConcurrentHashMap();
               this.functionCache = new SoftReference(cache);
            }
         }

         List result = null;
         FunctionCacheKey key = new FunctionCacheKey(instType, funMeta);
         if(cache.containsKey(key)) {
            result = (List)cache.get(key);
         }

         // A miss computes the list outside any lock. getOrPutIfAbsent supplies the list actually
         // returned, so two racing threads may each compute a list for the same key.
         if(result == null) {
            ArrayList found = new ArrayList();
            // The walk starts at instType, with the function's owner as the type whose own methods
            // are left out.
            this.collectMatching(funMeta, funMeta.getOwner(), instType, found);
            result = (List)ThreadPools.getOrPutIfAbsent(cache, key, found);
         }

         return result;
      }
   }

   /**
    * Depth-first recursion through getDirectSubTypes; the loop variable named superType holds each
    * direct subtype. Methods of calleeType itself are not added, but its subtypes are still
    * visited. A lambda type, or a type where isNumericInner holds, is cut off along with its
    * subtypes unless the matching ScanConfig override is set. Candidates must not be static or
    * top-level, and must override calleeFun.
    */
   private void collectMatching(FunctionDescriptor calleeFun, TypeMeta calleeType, TypeMeta instType, List<FunctionDescriptor> result) {
      if(calleeType != instType) {
         if(!ScanConfig.getLambdaOverride() && instType.isLambdaType()) {
            return;
         }

         if(!ScanConfig.getAnonymousClassOverride() && instType.isNumericInner()) {
            return;
         }

         for(FunctionDescriptor candidate : instType.getMethodsNamed(calleeFun.getName())) {
            if(!candidate.isStaticOrTopLevel() && candidate.overridesFrom(calleeFun)) {
               result.add(candidate);
               // The lookup feeds only the assertion below. It checks, when assertions are
               // enabled, that each method found in a type is also registered in the primary name
               // table.
               FluentList funs = NameTable.getPrimaryContext().lookupFuns(candidate.getLanguage(), candidate.getUniqueName());

               assert funs != null && funs.contains(candidate) : "FunMeta for " + candidate.getUniqueName() + " exists in local list for " + instType.getRawName() + " but not in the NameTable master list";
            }
         }
      }

      for(TypeMeta superType : instType.getDirectSubTypes()) {
         this.collectMatching(calleeFun, calleeType, superType, result);
      }

   }

   static {
      language = IssueType.EXACT;
      EMPTY_POS = new LogMessage(0, 1601, new Object[0]);
   }
}
