/*
 * Defines the receiver kinds that name a slot among a function's parameters: the return value,
 * this, globals, outer this, the rest marker, and zero-based ordinary parameters. The slot order
 * is this, then globals, then outer this, then ordinary parameters, and each fixed slot exists
 * only when the function descriptor says so. The of factories map a parameter position to a kind,
 * and computeIndex maps a kind back to a position. resolvePaths extends this to call sites with
 * spreads, named arguments and rest arguments, and reports failure through ReceiverException.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public abstract class ReceiverKind implements Serializable, Comparable {
  /**
   * Fixed kinds are singletons compared by identity throughout, and each subclass's readResolve
   * returns the matching field.
   */
  public static final ReceiverKind THIS = new ThisReceiver();

  public static final ReceiverKind RETURN = new ReturnReceiver();
  public static final ReceiverKind GLOBALS = new GlobalsReceiver();
  public static final ReceiverKind OUTER_THIS = new OuterThisReceiver();
  public static final ReceiverKind DOTS = new DotsReceiver();

  /**
   * Cache of indexed kinds, grown on demand so that ofIndex(i) returns the same instance to every
   * caller; access is guarded by synchronizing on the list itself.
   */
  private static final ArrayList<IndexedReceiver> indexedKinds = new ArrayList<IndexedReceiver>();

  @Marker2
  public static ReceiverKind ofIndex(int i) {
    synchronized (indexedKinds) {
      // Fills every missing index up to i, e.g. with size 2 and i = 4 it adds indices 2, 3 and 4.
      // A negative i skips the loop, and get throws.
      while (i >= indexedKinds.size()) {
        indexedKinds.add(new IndexedReceiver(indexedKinds.size()));
      }

      return indexedKinds.get(i);
    }
  }

  public static ReceiverKind ofVariable(VariableDeclaration variable) {
    // The variable's parent must be a FunDecl. The variable's position among the nested
    // declarations is taken as its parameter position, and the position equals the list size when
    // the variable is not found.
    FunDecl function = (FunDecl) variable.getParent();
    List declarations = function.getNestedDecls();
    int i;
    for (i = 0; i < declarations.size() && declarations.get(i) != variable; i++)
      ;

    return ofParameter(function.resolveFunMeta(), i);
  }

  public static ReceiverKind ofParameter(FunctionDescriptor function, int i) {
    return ofParameterChecked(function, i, true);
  }

  /**
   * Consumes one position for each fixed slot the function has, in the order this, globals, outer
   * this; whatever remains is the ordinary index. E.g. with a receiver and globals, position 3
   * gives ofIndex(1).
   */
  public static ReceiverKind ofParameterChecked(FunctionDescriptor function, int i, boolean checkRange) {
    if (function == null) {
      throw new NullPointerException("fm");
    }
    // With checkRange false, a position past the parameter type count still maps to an indexed
    // kind.
    if (checkRange && (i < 0 || i >= function.getParamTypes().length)) {
      throw new IllegalStateException("Parameter index out of range");
    }
    // The post-decrement runs only when the flag is set, because && short-circuits, so absent
    // slots do not shift the index.
    if (function.hasReceiver() && i-- == 0) {
      return THIS;
    }
    if (function.isExternalLike() && i-- == 0) {
      return GLOBALS;
    }
    if (function.hasOuterClassParam() && i-- == 0) {
      return OUTER_THIS;
    } else {
      return ofIndex(i);
    }
  }

  /**
   * Same mapping as ofParameterChecked, but driven by the call site: the position is the
   * argument's place in its parent call. The fixed slots come from the resolved function, or from
   * the shape of the call when no function resolves.
   */
  public static ReceiverKind ofParameterProperty(Expression argument) {
    FunctionCall call = (FunctionCall) argument.getParent();
    int i = call.getArguments().indexOf(argument);
    // The argument must be one of the call's own arguments.
    if (i == -1) {
      throw new IllegalStateException();
    }
    FunctionDescriptor function = call.resolveFunction();
    // A this slot exists if the function has a receiver, if the call is a FunCallExpr marked
    // isRef, or if the call is a NamedNode.
    boolean hasThis = function != null && function.hasReceiver() || call instanceof FunCallExpr && ((FunCallExpr) call).isRef() || call instanceof NamedNode;
    if (hasThis && i-- == 0) {
      return THIS;
    }
    boolean hasGlobals = function != null && function.isExternalLike() || call instanceof FunCallExpr && ((FunCallExpr) call).isPointer();
    if (hasGlobals && i-- == 0) {
      return GLOBALS;
    }
    if (function != null && function.hasOuterClassParam() && i-- == 0) {
      return OUTER_THIS;
    } else {
      return ofIndex(i);
    }
  }

  /**
   * Inverse of ofVariable: returns the declaration at the slot of kind, and throws
   * ReceiverException when that kind has no slot.
   */
  public static VariableDeclaration findVariable(FunDecl declaration, ReceiverKind kind) throws ReceiverException {
    FunctionDescriptor function = declaration.resolveFunMeta();
    return declaration.getNestedDecls().get(indexOfKind(function, kind));
  }

  @Marker2
  public static int indexOfKind(FunctionDescriptor function, ReceiverKind kind) throws ReceiverException {
    // The limit is the parameter type count, so a kind beyond the declared parameters throws
    // ReceiverException carrying its index.
    return indexOfKindBefore(function, kind, function.getParamTypes().length);
  }

  @Marker2
  public static int indexOfKindBefore(FunctionDescriptor function, ReceiverKind kind, int limit) throws ReceiverException {
    // isRawKind is passed as implicitThis, so THIS can map to the slot after globals without
    // taking up a position of its own.
    return indexOfKindWithLimit(kind, function.hasReceiver(), function.isRawKind(), function.isExternalLike(), function.hasOuterClassParam(), limit);
  }

  @Marker2
  private static int indexOfKindWithLimit(ReceiverKind kind, boolean hasThis, boolean implicitThis, boolean hasGlobals, boolean hasOuterThis, int limit) throws ReceiverException {
    int index = computeIndex(kind, hasThis, implicitThis, hasGlobals, hasOuterThis);
    // The exception carries the computed index so callers can still use it, as
    // computePropertyIndex does.
    if (index >= limit) {
      throw new ReceiverException(index);
    } else {
      return index;
    }
  }

  /**
   * Walks the fixed slots in order. It returns the current position when it reaches the slot of
   * kind, and otherwise counts each slot that is present. Ordinary kinds add their index after all
   * the fixed slots, e.g. with this and outer this present, ofIndex(2) maps to 1 + 1 + 2 = 4.
   */
  @Marker2
  private static int computeIndex(ReceiverKind kind, boolean hasThis, boolean implicitThis, boolean hasGlobals, boolean hasOuterThis) throws ReceiverException {
    // DOTS stands for no single position, so it is rejected here; resolvePaths converts it to a
    // concrete kind first.
    if (kind == DOTS) {
      throw new IllegalArgumentException("I'm sorry Dave, I can't do that");
    }
    // RETURN never occupies an argument slot, and the index -1 in the exception marks that.
    if (kind == RETURN) {
      throw new ReceiverException();
    }
    int i = 0;
    if (hasThis) {
      if (kind == THIS) {
        return i;
      }

      i++;
    }
    if (hasGlobals) {
      if (kind == GLOBALS) {
        return i;
      }

      i++;
    }
    // An implicit this shares the position of the next slot and adds nothing to the count.
    if (implicitThis && kind == THIS) {
      return i;
    }
    if (hasOuterThis) {
      if (kind == OUTER_THIS) {
        return i;
      }

      i++;
    }
    // A fixed kind whose slot is absent cannot be placed.
    if (kind == THIS || kind == GLOBALS || kind == OUTER_THIS) {
      throw new ReceiverException();
    } else {
      return i + ((IndexedReceiver) kind).index;
    }
  }

  public static Expression findProperty(FunctionCall call, ReceiverKind kind) throws ReceiverException {
    return call.getArgument(indexOfProperty(call, kind));
  }

  public static int indexOfProperty(FunctionCall call, ReceiverKind kind) throws ReceiverException {
    return computePropertyIndex(call, call.resolveFunction(), kind);
  }

  /**
   * Maps kind to an argument position in the call. With a resolved function, the argument count is
   * the limit. Without one, the slot flags come from the FunCallExpr or NamedNode. Otherwise only
   * indexed kinds map, directly by their index. The final check rejects any position past the
   * actual arguments.
   */
  private static int computePropertyIndex(FunctionCall call, FunctionDescriptor function, ReceiverKind kind) throws ReceiverException {
    if (kind == DOTS) {
      throw new IllegalArgumentException("I'm sorry Dave, I can't do that");
    }
    List arguments = call.getArguments();
    int i;
    if (function != null) {
      try {
        i = indexOfKindBefore(function, kind, call.getArgumentCount());
      } catch (ReceiverException ex) {
        // An index of -1 means the kind has no slot at all (RETURN, or a fixed slot that is
        // absent), so the exception is rethrown. Any other index is kept and checked against the
        // argument list below.
        if (ex.index == -1) {
          throw ex;
        }

        i = ex.index;
      }
    } else if (call instanceof FunCallExpr) {
      FunCallExpr callExpr = (FunCallExpr) call;
      i = indexOfKindWithLimit(kind, callExpr.isRef(), callExpr.isConst(), callExpr.isPointer(), false, callExpr.getArgumentCount());
    } else if (call instanceof NamedNode) {
      NamedNode node = (NamedNode) call;
      i = indexOfKindWithLimit(kind, node.isSingleNullable(), node.isInline(), node.isAbstract(), node.isTemplate(), call.getArgumentCount());
    } else if (kind == THIS || kind == GLOBALS || kind == OUTER_THIS ||
        kind == RETURN) {
      throw new ReceiverException();
    } else {
      i = ((IndexedReceiver) kind).index;
    }
    if (i >= arguments.size()) {
      throw new ReceiverException();
    } else {
      return i;
    }
  }

  /**
   * Returns pairs of a path inside the argument and the argument that may supply kind. It handles
   * rest parameters, named arguments and spreads. ReceiverException, rethrown through
   * sneakyThrow, is declared for the callers that skip the receiver on it.
   */
  public static List<Pair<ElementPath, Expression>> resolvePaths(ReceiverKind kind, ElementPath path, FunctionCall call, FunctionDescriptor function) throws ReceiverException {
    // Every Throwable, including ReceiverException and runtime errors, leaves unchanged through
    // sneakyThrow; the catch wraps nothing.
    try {
      List result = new ArrayList();
      List arguments = call.getArguments();
      boolean stringIndices = call.getSymbolScope().usesStringIndices();
      int argumentCount = arguments.size();
      int paramCount = function.getParamTypes().length;
      // Without an explicit rest parameter, the last parameter serves as the rest position.
      int restIndex = paramCount - 1;
      if (function.hasRestParam()) {
        restIndex = function.getRestParamIndex();
      }
      // DOTS applies only to variadic functions, and it is replaced by the kind at the rest
      // position before the slot lookup.
      if (kind == DOTS) {
        if (!function.isVariadic()) {
          throw new ReceiverException();
        }

        kind = ofParameter(function, restIndex);
      }
      // No limit applies here; the branches below handle indices past the arguments.
      int index = computeIndex(kind, function.hasReceiver(), function.isRawKind(), function.isExternalLike(), function.hasOuterClassParam());
      // A fixed kind maps to exactly one argument, taken at index with an empty path.
      if (!(kind instanceof IndexedReceiver)) {
        result.add(Pair.of(ElementPath.EMPTY, (Expression) arguments.get(index)));
        return result;
      }
      // Map-style rest parameter. When path is a wildcard followed by a name, only named arguments
      // with that name match; with no such name, every named argument matches. A map spread always
      // matches, since it may supply any key.
      if (function.isVariadic() && index == function.getMapRestParamIndex()) {
        String wantedName = null;
        if (path.size() >= 2 && path.get(0) == ElementPath.WILDCARD && path.get(1) instanceof NameElement) {
          wantedName = path.get(1).toString();
        }
        // Scanning starts at the first ordinary argument position, which skips the fixed slots.
        for (int position = computeIndex(ofIndex(0), function.hasReceiver(), function.isRawKind(), function.isExternalLike(), function.hasOuterClassParam()); position < arguments.size(); position++) {
          Expression argument = (Expression) arguments.get(position);
          String name = argument.getSerializableAttribute(FunctionCall.namedArgumentOption);
          if (name != null && (wantedName == null || name.equals(wantedName))) {
            result.add(Pair.of(ElementPath.EMPTY, argument));
            continue;
          }
          if (argument.getSerializableAttribute(FunctionCall.mapSpreadOption) != null) {
            result.add(Pair.of(ElementPath.EMPTY, argument));
          }
        }

        if (result.isEmpty()) {
          throw new ReceiverException();
        } else {
          return result;
        }
      }
      // List-style rest parameter. A path such as WILDCARD, 2 asks for the third rest element;
      // wantedIndex stays -1 when the path names no element.
      if (function.isVariadic() && index == restIndex) {
        int wantedIndex = -1;
        if (path.size() >= 2 && path.get(0) == ElementPath.WILDCARD) {
          if (path.get(1) instanceof NameElement) {
            wantedIndex = ((NameElement) path.get(1)).asInt();
          } else if (path.get(1) instanceof IndexElement) {
            IndexElement indexElement = (IndexElement) path.get(1);
            if (indexElement.getValue() != null) {
              wantedIndex = indexElement.getValue().intValue();
            }
          }
        }
        int offset = 0;
        // Fewer arguments than the rest position means only a trailing list or map spread can
        // supply it. The scan then starts at that last argument, with offset shifting element
        // indices, e.g. paramCount 4, argumentCount 3 and first ordinary position 0 give offset (4
        // - 2) - 0 - 1 = 1.
        if (index >= argumentCount) {
          if (argumentCount == 0) {
            throw new ReceiverException();
          }
          Expression lastArgument = (Expression) arguments.get(argumentCount - 1);
          if (lastArgument.getSerializableAttribute(FunctionCall.listSpreadOption) != null || lastArgument.getSerializableAttribute(FunctionCall.mapSpreadOption) != null) {
            int firstIndex = indexOfKind(function, ofIndex(0));
            offset = (paramCount - (argumentCount - firstIndex - 1)) - firstIndex - 1;
            index = argumentCount - 1;
          } else {
            throw new ReceiverException();
          }
        }
        // Counts plain rest arguments one by one. A list spread absorbs the remainder, so the
        // wanted element is addressed inside it, e.g. offset 0, wantedIndex 2 and counter 1 give
        // element 1. A map spread is returned whole.
        if (wantedIndex != -1) {
          int counter = 0;
          for (int position = index; position < argumentCount; position++) {
            Expression argument = (Expression) arguments.get(position);
            if (argument.getSerializableAttribute(FunctionCall.listSpreadOption) != null) {
              int elementIndex = offset;
              while (counter < wantedIndex) {
                counter++;
                elementIndex++;
              }

              // String-indexed scopes address list elements by a NameElement such as "1"; other
              // scopes use an IndexElement.
              PathElement element = stringIndices ? new NameElement((new StringBuilder()).append(elementIndex).toString()) : new IndexElement(elementIndex);
              result.add(Pair.of(ElementPath.EMPTY.append(ElementPath.WILDCARD, new PathElement[]{element}), argument));
              return result;
            }
            if (argument.getSerializableAttribute(FunctionCall.mapSpreadOption) != null) {
              result.add(Pair.of(ElementPath.EMPTY, argument));
              return result;
            }
            if (wantedIndex == counter) {
              result.add(Pair.of(ElementPath.EMPTY, argument));
              return result;
            }

            counter++;
          }

          throw new ReceiverException();
        }
        // Variadic but with no declared rest parameter: the argument at the rest position alone is
        // the answer.
        if (!function.hasRestParam()) {
          Expression argument = (Expression) arguments.get(index);
          result.add(Pair.of(ElementPath.EMPTY, argument));
          return result;
        }
        // No specific element was requested, so every list spread among the ordinary arguments may
        // contribute. So may each plain positional argument from the rest position on; named
        // arguments and map spreads are left out.
        int position = computeIndex(ofIndex(0), function.hasReceiver(), function.isRawKind(), function.isExternalLike(), function.hasOuterClassParam());
        for (; position < argumentCount; position++) {
          Expression argument = (Expression) arguments.get(position);
          if (argument.getSerializableAttribute(FunctionCall.listSpreadOption) != null) {
            result.add(Pair.of(ElementPath.EMPTY, argument));
            continue;
          }
          if (position >= index && argument.getSerializableAttribute(FunctionCall.namedArgumentOption) == null && argument.getSerializableAttribute(FunctionCall.mapSpreadOption) == null) {
            result.add(Pair.of(ElementPath.EMPTY, argument));
          }
        }

        if (result.isEmpty()) {
          throw new ReceiverException();
        } else {
          return result;
        }
      }
      // Ordinary parameter that is not the rest parameter.
      int kindIndex = ((IndexedReceiver) kind).getIndex();
      // The call has fewer arguments than the parameter position. The code first tries a named
      // argument for this parameter, then scans backwards for a list spread that could reach it or
      // a map spread that could hold it by name.
      if (index >= argumentCount) {
        Expression named = findNamedArgument(call, function, index);
        if (named != null) {
          result.add(Pair.of(ElementPath.EMPTY, named));
          return result;
        }
        for (int position = argumentCount - 1; position >= 0; position--) {
          Pair pair = argumentPair(call, function, position, kindIndex);
          if (pair != null) {
            result.add(pair);
            return result;
          }
          Expression argument = call.getArgument(position);
          if (argument.getSerializableAttribute(FunctionCall.mapSpreadOption) != null) {
            // A map spread is returned together with any list spread just before it, taking
            // element kindIndex - 1 of that spread as the candidate.
            Pair previousPair = argumentPair(call, function, position - 1, kindIndex - 1);
            if (previousPair != null) {
              result.add(previousPair);
            }

            result.add(Pair.of(ElementPath.EMPTY, argument));
            return result;
          }
        }

        throw new ReceiverException();
      }
      // Named arguments take precedence only when the function declares parameter names.
      boolean hasNames = function.getParamNames() != null;
      if (hasNames) {
        Expression named = findNamedArgument(call, function, index);
        if (named != null) {
          result.add(Pair.of(ElementPath.EMPTY, named));
          return result;
        }
      }
      Expression argument;
      int position = index;
      // Skips arguments named after a declared parameter, since those bind elsewhere. While
      // skipping, a list spread just before the current position may already cover this parameter.
      for (; ; position++) {
        if (position >= arguments.size()) {
          throw new ReceiverException();
        }

        argument = (Expression) arguments.get(position);
        String name = argument.getSerializableAttribute(FunctionCall.namedArgumentOption);
        if (!hasNames || name == null || !hasParamName(function, name)) {
          break;
        }

        Pair pair = argumentPair(call, function, position - 1, kindIndex - 1);
        if (pair != null) {
          result.add(pair);
          return result;
        }
      }

      // A list spread at this position supplies the parameter as its first element.
      if (argument.getSerializableAttribute(FunctionCall.listSpreadOption) != null) {
        PathElement element = stringIndices ? new NameElement("0") : new IndexElement(0);
        result.add(Pair.of(ElementPath.EMPTY.append(ElementPath.WILDCARD, new PathElement[]{element}), argument));
        return result;
      }
      // Otherwise the positional argument is the candidate, preceded by any list spread just
      // before it whose later elements could land on this parameter.
      Pair pair = argumentPair(call, function, position - 1, kindIndex - 1);
      if (pair != null) {
        result.add(pair);
      }
      result.add(Pair.of(ElementPath.EMPTY, argument));
      return result;
    } catch (Throwable throwable) {

      throw sneakyThrow(throwable);
    }
  }

  /**
   * Returns the argument at position i paired with the path to element j inside it, but only when
   * that argument is a list spread, and null otherwise. j drops by one for each ordinary slot
   * before i, stopping at the first fixed slot, e.g. with this at position 0, i = 2 and j = 3 give
   * element 2.
   */
  private static Pair<ElementPath, Expression> argumentPair(FunctionCall call, FunctionDescriptor function, int i, int j) {
    List arguments = call.getArguments();
    if (i >= 0 && i < arguments.size()) {
      Expression argument = (Expression) arguments.get(i);
      if (argument.getSerializableAttribute(FunctionCall.listSpreadOption) != null) {
        for (int k = i - 1; k >= 0; k--) {
          if (!(ofParameter(function, k) instanceof IndexedReceiver)) {
            break;
          }

          j--;
        }

        PathElement element = call.getSymbolScope().usesStringIndices() ? new NameElement((new StringBuilder()).append(j).toString()) : new IndexElement(j);
        return Pair.of(ElementPath.EMPTY.append(ElementPath.WILDCARD, new PathElement[]{element}), argument);
      }
    }
    return null;
  }

  /**
   * Looks up the declared name of parameter i and returns the first argument tagged with that
   * name. It returns null when names are absent, i is past them, the name is null or no argument
   * matches.
   */
  private static Expression findNamedArgument(FunctionCall call, FunctionDescriptor function, int i) {
    List names = function.getParamNames();
    if (names == null || i >= names.size()) {
      return null;
    }
    String s = (String) names.get(i);
    if (s == null) {
      return null;
    }
    List arguments = call.getArguments();

    for (int j = 0; j < arguments.size(); j++) {
      Expression argument = (Expression) arguments.get(j);
      if (s.equals(argument.getSerializableAttribute(FunctionCall.namedArgumentOption))) {
        return argument;
      }
    }

    return null;
  }

  private static boolean hasParamName(FunctionDescriptor function, String s) {
    List names = function.getParamNames();
    if (names == null || s == null) {
      return false;
    }
    for (int i = 0; i < names.size(); i++) {
      if (s.equals(names.get(i))) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns the call's this argument, or null when the call has none.
   */
  public static Expression findDefaultProperty(FunctionCall call) {
    try {
      return findProperty(call, THIS);
    } catch (ReceiverException ex) {
      return null;
    }
  }

  public abstract String format(Language2 language);

  @Override
  public String toString() {
    return format(Language2.JAVA);
  }

  protected abstract int getOrder();

  /**
   * Orders by getOrder: RETURN 0, THIS 1, GLOBALS 2, OUTER_THIS 3, DOTS 4, and indexed n at n + 4.
   */
  public int compareKind(ReceiverKind other) {
    return getOrder() - other.getOrder();
  }

  @Override
  public int compareTo(Object other) {
    return compareKind((ReceiverKind) other);
  }

  /**
   * The generic cast lets a checked Throwable leave without a throws clause, and the declared
   * return type lets callers write throw sneakyThrow(...).
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
