/*
 * Maps a JDBC execute call on a PreparedStatement to the PL/SQL function named in the SQL text of
 * the prepareCall that produced the statement. collectInvocations is the entry point: it asks
 * resolveProcedure for a call node and, on success, adds one AlternativeCall edge to the caller's
 * target list. resolveProcedure follows the statement's SSA value back to prepareCall and parses
 * the constant SQL with callPattern. It then looks the function up in the primary name table and
 * gathers the arguments from setter calls on the same statement variable. The two java.sql type
 * handles are static and filled on first use, so every instance shares them.
 */
package cn.com.solbevel;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a PreparedStatement execute call into a call to the PL/SQL function it runs. This only
 * happens when the statement's single reaching value is a Connection.prepareCall with a constant
 * "call" string.
 */
public class JdbcStoredProcedureResolver implements CallSiteCollector {
   /**
    * Every edge this class adds carries this issue type, which the static initializer sets to
    * EXACT.
    */
   private static final IssueType procType;
   /**
    * Stays null until the first resolveProcedure call; a null lookup result leaves it null, so the
    * lookup is retried on the next call.
    */
   private static TypeMeta preparedStatementType;
   /**
    * Filled the same way as preparedStatementType and used to recognise prepareCall on a
    * Connection or a subtype.
    */
   private static TypeMeta connectionType;
   /**
    * Compiled once per instance and used through a fresh Matcher on each call; matches() requires
    * the whole SQL string to fit, and group 1 later decides the parameter offset.
    */
   private final Pattern callPattern;

   public JdbcStoredProcedureResolver() {
      // Flag 2 is Pattern.CASE_INSENSITIVE. Group 1 holds an optional "? =" and group 2 the name
      // up to the first "(". For "{? = call pkg.proc(?, ?)}" group 1 is "? = " and group 2 is
      // "pkg.proc".
      this.callPattern = Pattern.compile("[^\\?]*(\\?\\s*=\\s*)?call\\s*([^(]*)\\(.*", 2);
   }

   /**
    * Adds at most one edge per call and leaves targets untouched when nothing resolves.
    */
   @Override
   public void collectInvocations(List<ResolutionTarget> targets, FunctionCall call) {
      // A null result means some step of the match failed, and then no edge is added.
      ValueHolderNode alternative = this.resolveProcedure(call);
      if(alternative != null) {
         // The edge keeps the original execute call and pairs it with the node built for the
         // procedure, tagged as a stored-procedure call.
         AlternativeCall edge = new AlternativeCall(call, alternative, procType, CallType.STORED_PROCEDURE);
         targets.add(edge);
      }

   }

   /**
    * Builds a node that stands for the procedure call, with its arguments taken from the setter
    * calls on the statement. Returns null when any condition fails. Any exception is logged at
    * fine level and treated as no match.
    */
   private ValueHolderNode resolveProcedure(FunctionCall call) {
      try {
         // A call without a referenced name is rejected before any type lookup runs.
         if(call == null || call.getReferencedName() == null) {
            return null;
         }

         // Both lookups run on first use and are kept in static fields shared by all instances.
         if(preparedStatementType == null) {
            preparedStatementType = NameTable.getPrimaryContext().lookupType("java.sql.PreparedStatement", Language2.JAVA);
         }

         if(connectionType == null) {
            connectionType = NameTable.getPrimaryContext().lookupType("java.sql.Connection", Language2.JAVA);
         }

         FunctionDescriptor callee = call.resolveFunction();
         // Only methods whose names start with "execute", such as executeQuery or executeUpdate,
         // on PreparedStatement or a subtype go further.
         if(callee != null && callee.getOwner() != null && callee.getOwner().isSubtypeOf(preparedStatementType) && callee.getName().startsWith("execute")) {
            // ResolvedType 0 is the statement the execute method is invoked on.
            Expression firstArg = call.getArgument(0);
            if(firstArg == null) {
               return null;
            } else {
               // The statement variable's SSA version is resolved once here; its uses are read
               // again further down to find the setter calls.
               SsaVariable ssaVar = SsaFlowUtil.resolveRefVersion(firstArg);
               List values = ssaVar == null?null:SsaFlowUtil.collectValues(ssaVar);
               // Several reaching definitions make the statement ambiguous, so only a single value
               // is followed.
               if(values != null && values.size() == 1) {
                  ResolvedType valueArg = (ResolvedType)values.get(0);
                  // A single value that is not a call, such as a parameter or field read, ends in
                  // null.
                  if(valueArg instanceof FunctionCall) {
                     FunctionDescriptor prepareCallFun = ((FunctionCall)valueArg).resolveFunction();
                     FunctionDescriptor procFun = null;
                     // JDBC parameter indices start at 1, so index 1 maps to procedure parameter
                     // 0.
                     int argOffset = 1;
                     // procFun stays null unless this whole chain holds: the value is
                     // Connection.prepareCall, its SQL argument is a string constant, the pattern
                     // matches, and a PL/SQL function is found.
                     if(prepareCallFun != null && prepareCallFun.getOwner() != null && prepareCallFun.getOwner().isSubtypeOf(connectionType) && "prepareCall".equals(prepareCallFun.getName())) {
                        // ResolvedType 0 of prepareCall is the connection and argument 1 the SQL
                        // string.
                        ConstValue constValue = ((FunctionCall)valueArg).getArgument(1).getTypeSet();
                        if(constValue instanceof StringConst) {
                           String sql = ((StringConst)constValue).getValue();
                           Matcher m = this.callPattern.matcher(sql);
                           if(m.matches()) {
                              String procName = m.group(2);
                              // -1 means an unqualified name; otherwise the text after the last
                              // dot is the function name and the text before it the qualifier.
                              int lastDotAt = procName.lastIndexOf('.');
                              FunctionDescriptor procFunx = null;
                              // An unqualified name takes the first PL/SQL function without an
                              // owner type. Names are matched in lower case.
                              if(lastDotAt == -1) {
                                 // Lookup uses the lower-cased name, and the iteration order of
                                 // findFuns decides which match wins when several qualify.
                                 Iterator namespace = NameTable.getPrimaryContext().findFuns(procName.toLowerCase()).iterator();

                                 while(namespace.hasNext()) {
                                    FunctionDescriptor fname = (FunctionDescriptor)namespace.next();
                                    if(fname.getLanguage() == Language2.PLSQL && fname.getOwner() == null) {
                                       procFunx = fname;
                                       ProjectLogger.severe("Resolved stored proc: " + procFunx + " for call: " + call);
                                       break;
                                    }
                                 }
                              } else {
                                 // For "a.b.c" the function is "c" and the owner id "a~b". For
                                 // "pkg.proc" the owner id is "~ftfy~schema~pkg".
                                 String namespace1 = procName.substring(0, lastDotAt).toLowerCase();
                                 String fname2 = procName.substring(lastDotAt + 1).toLowerCase();
                                 String ownerId;
                                 // Only the last dot of the qualifier becomes "~"; for "a.b.c.d"
                                 // the qualifier "a.b.c" gives owner id "a.b~c".
                                 int diffAt = namespace1.lastIndexOf('.');
                                 if(diffAt != -1) {
                                    ownerId = namespace1.substring(0, diffAt) + "~" + namespace1.substring(diffAt + 1);
                                 } else {
                                    ownerId = "~ftfy~schema~" + namespace1;
                                 }

                                 // Owner types are looked up as PL/SQL; a missing owner or a name
                                 // with no methods leaves the function unresolved.
                                 TypeMeta owner = NameTable.getPrimaryContext().lookupType(ownerId, Language2.PLSQL);
                                 if(owner != null) {
                                    PersistentSet candidates = owner.findMethods(fname2);
                                    if(!candidates.isEmpty()) {
                                       // Overloads are not told apart; the first candidate wins.
                                       procFunx = (FunctionDescriptor)candidates.iterator().next();
                                       ProjectLogger.severe("Resolved stored proc: " + procFunx + " for call: " + call);
                                    }
                                 }
                              }

                              // Assigned even when no function was found, in which case the method
                              // returns null just below.
                              procFun = procFunx;
                              // a leading "? =" binds the return value to parameter 1
                              if(m.group(1) != null) {
                                 // Without "? =" the offset stays 1, so setInt(1, v) fills slot 0;
                                 // with it, setString(2, s) fills slot 0.
                                 ++argOffset;
                              }
                           }
                        }
                     }

                     if(procFun == null) {
                        return null;
                     } else {
                        // The node takes the execute call's location and is named after and bound
                        // to the resolved function.
                        ValueHolderNode node = new ValueHolderNode(call.getLocation());
                        node.setName(procFun.getUniqueName());
                        node.setResolvedOverload(procFun);
                        // There is one slot per procedure parameter. Slots are filled from
                        // setXxx(index, value) calls that use the same statement variable.
                        Expression[] clonedArgs = new Expression[procFun.getParamTypes().length];
                        // ssaVar cannot be null here, because a resolved function is only reached
                        // through the single-value path, which needs a non-null ssaVar.
                        Iterator i = ssaVar.getUses().iterator();

                        while(i.hasNext()) {
                           Operand k = (Operand)i.next();
                           // A setter call on the statement shows up among the uses as a
                           // definition operand whose definition sits inside that call.
                           if(k instanceof DefinitionOperand) {
                              DefinitionOperand definition = (DefinitionOperand)k;
                              FunctionCall setterCall = definition.getDefinition().getEnclosingCall();
                              if(setterCall != null) {
                                 FunctionDescriptor setterFun = setterCall.resolveFunction();
                                 // Only setters with more than two parameters and an int at
                                 // position 1 count, e.g. setString(stmt, int, String).
                                 if(setterFun != null && setterFun.getName().startsWith("set") && setterFun.getParamTypes().length > 2 && setterFun.getParamTypes()[1].equals(TypeRef.INT)) {
                                    ConstValue index = setterCall.getArgument(1).getTypeSet();
                                    // A non-constant index cannot be mapped to a slot, so that
                                    // setter is skipped.
                                    if(!(index instanceof IntegerConstant)) {
                                       continue;
                                    }

                                    int indexInt = ((IntegerConstant)index).intValue();
                                    // Indices below the offset, such as a "? =" return slot, or
                                    // past the last parameter are dropped. With offset 2, index 3
                                    // fills slot 1.
                                    if(indexInt >= argOffset && indexInt - argOffset < clonedArgs.length) {
                                       // When two setters give the same index, the one met later
                                       // in the uses order overwrites the earlier; the node gets
                                       // copyExpr results, not the setter's own argument
                                       // expressions.
                                       clonedArgs[indexInt - argOffset] = setterCall.getArgument(2).copyExpr();
                                    }
                                 }
                              }
                           }
                        }

                        // Slots no setter filled get the prepareCall SQL argument, so the array
                        // holds no null entries.
                        for(int i1 = 0; i1 < clonedArgs.length; ++i1) {
                           if(clonedArgs[i1] == null) {
                              clonedArgs[i1] = ((FunctionCall)valueArg).getArgument(1).copyExpr();
                           }
                        }

                        // Every slot is non-null at this point, one per parameter of procFun.
                        node.setArguments(clonedArgs);
                        return node;
                     }
                  } else {
                     return null;
                  }
               } else {
                  return null;
               }
            }
         } else {
            return null;
         }
      } catch (Exception e) {
         // Catching Exception here means a failure at any step above only drops this edge and
         // never propagates out of collectInvocations.
         ProjectLogger.fine("Unexpected exception in StoredProcedureResolver", e);
         return null;
      }
   }

   static {
      // procType is fixed here; the two type fields start null and are filled lazily by
      // resolveProcedure.
      procType = IssueType.EXACT;
      preparedStatementType = null;
      connectionType = null;
   }
}
