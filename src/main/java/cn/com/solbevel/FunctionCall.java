/*
 * Models a call node whose whole state lives in one FunctionCallData: the raw name, arguments,
 * template arguments, alt calls, string and type arguments, the explicit flag and the cached
 * overloads. initFields creates that object while the superclass constructs. Mutators that add
 * children attach them to this node and then call notifyChanged. resolveOverloads does the
 * resolving: it may first rename a delete call to __discard, then looks the name up in the primary
 * NameTable context, then falls back to splitting a mangled name and searching the type hierarchy,
 * and it caches the result only when that context is enabled. The name, type and display accessors
 * build on resolveFunction, and child numbering puts the arguments before the alt calls.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Syntax tree node for a function call.
 */
public class FunctionCall extends ResolvedType implements NamedTyped {
    /**
     * These three tags are shared by all calls and are built once, in the static block, from the
     * list-spread, map-spread and named-argument markers.
     */
    public static final SerialTagged<Boolean> listSpreadOption;
    public static final SerialTagged<Boolean> mapSpreadOption;
    public static final SerialTagged<String> namedArgumentOption;
    /**
     * Holds the names already logged as unresolved, across all instances. writeWarnedNames and
     * readWarnedNames move this set through a stream.
     */
    private static Set<String> warnedNames;
    /**
     * This is the single store for all call state. getCallDataRef and getInfo hand out this same
     * object, so edits made through them change this call without calling notifyChanged.
     */
    protected FunctionCallData callData;

    /**
     * Swaps in a whole data object with no notifyChanged and without attaching its children to
     * this node.
     */
    public void setCallData(FunctionCallData callData) {
        this.callData = callData;
    }

    /**
     * Unlike the other constructors, this one does not set an argument list or the explicit flag
     * itself.
     */
    public FunctionCall() {
    }

    public FunctionCall(LocationInfo scope) {
        super(scope);
        // callData must already exist after super(scope), and initFields is what creates it.
        this.callData.setArgumentList(Lists.newArrayList());
        this.callData.setExplicit(true);
    }

    /**
     * Builds an explicit call pinned to one function. setResolvedOverload also stores that
     * function's unique name as the raw name.
     */
    public FunctionCall(LocationInfo scope, FunctionDescriptor function) {
        super(scope);
        this.callData.setArgumentList(Lists.newArrayList());
        this.callData.setExplicit(true);
        this.setResolvedOverload(function);
    }

    /**
     * The arguments are attached after the overload is pinned, and each must arrive without a
     * parent.
     */
    public FunctionCall(LocationInfo scope, FunctionDescriptor function, Expression... arguments) {
        super(scope);
        this.callData.setArgumentList(Lists.newArrayList());
        this.callData.setExplicit(true);
        this.setResolvedOverload(function);
        this.setArguments(arguments);
    }

    /**
     * This node is passed as the copy's scope argument. The copy then gets the raw name, fresh
     * copies of the children and lists, and finally the attributes.
     */
    public FunctionCall copyCall() {
        FunctionCall copy = new FunctionCall(this);
        copy.setName(this.callData.getName());
        this.copyTo(copy);
        this.copyAttributesTo(copy);
        return copy;
    }

    protected void copyTo(FunctionCall target) {
        List arguments = this.callData.getArgumentList();
        List argumentCopies = Lists.newArrayListWithCapacity(arguments.size());

        Expression argument;
        // Arguments are deep-copied so that the copy can attach them to itself as fresh,
        // parentless nodes.
        for(Iterator iterator = arguments.iterator(); iterator.hasNext(); argumentCopies.add(argument.copyExpr())) {
            argument = (Expression)iterator.next();
        }

        target.setArguments(argumentCopies);
        // Template args are copied only when present. A null list leaves the target's template
        // args as they were.
        List templateArgs = this.callData.getTemplateArgs();
        if (templateArgs != null) {
            List templateArgCopies = Lists.newArrayListWithCapacity(templateArgs.size());

            CompositeNode templateArg;
            for(Iterator iterator = templateArgs.iterator(); iterator.hasNext(); templateArgCopies.add(templateArg.copy())) {
                templateArg = (CompositeNode)iterator.next();
            }

            target.setTemplateArgs(templateArgCopies);
        }

        // String arguments and overloads, when present, go into new lists, but the FunctionDescriptor
        // entries themselves are shared with the source.
        target.getCallDataRef().setStringArgs(this.callData.getStringArgs() == null ? null : Lists.newArrayList(this.callData.getStringArgs()));
        target.getCallDataRef().setOverloads(this.callData.getOverloads() == null ? null : Lists.newArrayList(this.callData.getOverloads()));
    }

    @Override
    @NotNull
    public TypeRef computeType(boolean ignoreDeclared) {
        // A declared type wins unless ignoreDeclared is set. Without a resolved function, the type
        // is DEFAULT.
        if (!ignoreDeclared && this.hasTypeCast()) {
            return this.getTypeCast().getFormula();
        } else {
            FunctionDescriptor function = this.resolveFunction();
            return function != null ? function.getReturnType() : TypeRef.DEFAULT;
        }
    }

    /** The function this call stands in; null outside any function. */
    public FunDecl getContext() {
        return getRoot();
    }

    /**
     * This always returns null in this class, so resolveFunction reaches its placeholder branch
     * whenever no overload resolves.
     */
    public ResolvedType getEnclosingNode() {
        return null;
    }

    /**
     * Replaces the overload cache directly, with no notifyChanged. Passing null makes the next
     * resolveOverloads call look the name up again.
     */
    public void setOverloads(List<FunctionDescriptor> overloads) {
        this.callData.setOverloads(overloads);
    }

    public void setArguments(List<Expression> arguments) {
        assert arguments != null;

        // The list is adopted as given, so later edits to the caller's list change this call's
        // arguments.
        this.callData.setArgumentList(arguments);
        Iterator iterator = arguments.iterator();

        while(iterator.hasNext()) {
            Expression argument = (Expression)iterator.next();

            // Each argument must be parentless. Reusing a node attached elsewhere needs a copy
            // first, and this assertion runs only with assertions enabled.
            assert argument.getParent() == null : "NSTFunCall arg already has parent, likely a forgotten .clone() call.";

            argument.attachToParent(this);
        }

        this.notifyChanged();
    }

    /**
     * Builds a new list from the array, so later writes to the caller's array do not change this
     * call's arguments.
     */
    public void setArguments(Expression... arguments) {
        List argumentList = Lists.newArrayList();
        this.callData.setArgumentList(argumentList);
        Expression[] argumentArray = arguments;
        int length = arguments.length;

        for(int i = 0; i < length; ++i) {
            Expression argument = argumentArray[i];
            argumentList.add(argument);

            assert argument.getParent() == null : "NSTFunCall arg already has parent, likely a forgotten .clone() call.";

            argument.attachToParent(this);
        }

        this.notifyChanged();
    }

    /**
     * Later arguments move one place to the right, so their getChild and indexOfChild positions go
     * up by one.
     */
    public void insertArgument(int index, Expression argument) {
        List arguments = this.callData.getArgumentList();

        // An index equal to the size appends.
        assert index <= arguments.size();

        arguments.add(index, argument);

        assert argument.getParent() == null : "NSTFunCall arg already has parent, likely a forgotten .clone() call.";

        argument.attachToParent(this);
        this.notifyChanged();
    }

    @Override
    public void attachToParent(ProgramNode parent) {
        super.attachToParent(parent);
        // A diagnostic is logged for any parent other than a SingleChildBlock, an Assignment holding this
        // call as its value, or a FunctionCall when this node is a ValueHolderNode. Detaching with
        // null never logs.
        if (parent != null && !(parent instanceof SingleChildBlock) && (!(parent instanceof Assignment) || this != ((Assignment)parent).getValue()) && (!(parent instanceof FunctionCall) || !(this instanceof ValueHolderNode))) {
            ProjectLogger.fine(20510, new Object[]{parent});
        }

    }

    public List<CompositeNode> getTemplateArgs() {
        return this.callData.getTemplateArgs();
    }

    /**
     * A null list still fires notifyChanged, and the template args are cleared.
     */
    public void setTemplateArgs(List<CompositeNode> templateArgs) {
        this.callData.setTemplateArgs(templateArgs);
        if (templateArgs != null) {
            Iterator iterator = templateArgs.iterator();

            while(iterator.hasNext()) {
                CompositeNode templateArg = (CompositeNode)iterator.next();
                // Unlike arguments, template args are attached without any check for an existing
                // parent.
                templateArg.attachToParent(this);
            }
        }

        this.notifyChanged();
    }

    @Override
    public String getReferencedName() {
        // This resolves the call and may rename or cache overloads. getRawName reads the stored
        // name without side effects.
        FunctionDescriptor function = this.resolveFunction();
        return function != null ? function.getName() : null;
    }

    /**
     * The unique name returned here has the same form that setResolvedOverload stores as the raw
     * name.
     */
    public String getLinkageName() {
        FunctionDescriptor function = this.resolveFunction();
        return function != null ? function.getUniqueName() : null;
    }

    public String getDisplayName() {
        // The linkage name is preferred and the resolved plain name is the fallback. Both are null
        // when nothing resolves.
        String linkageName = this.getLinkageName();
        return linkageName != null ? linkageName : this.getReferencedName();
    }

    /**
     * Reads only the stored name, so this is true even when the name would never resolve.
     */
    public boolean hasName() {
        return this.callData.getName() != null;
    }

    public String getRawName() {
        return this.callData.getName();
    }

    public void setName(String name) {
        // Only the lookup key changes. Cached overloads stay in place, so resolveOverloads keeps
        // returning the old result until the cache is cleared.
        this.callData.setName(name);
        this.notifyChanged();
    }

    public List<Expression> getArguments() {
        return this.callData.getArgumentList();
    }

    public int getArgumentCount() {
        return this.callData.getArgumentList().size();
    }

    /**
     * Goes straight to List.get, so an index out of range throws IndexOutOfBoundsException.
     */
    public Expression getArgument(int index) {
        return this.callData.getArgumentList().get(index);
    }

    /**
     * The argument being replaced is not detached here. replaceChild detaches it after reaching
     * this method through replaceArgument.
     */
    public void setArgument(int index, Expression argument) {
        this.callData.getArgumentList().set(index, argument);
        argument.attachToParent(this);
        this.notifyChanged();
    }

    public boolean isIndirect() {
        Language2 language = this.getSymbolScope();
        // For languages that are not JVM-style, do not use the explicit flag and have no mangled
        // calls, the answer depends only on the language. All others use the stored explicit flag.
        return !language.isJvmStyle() && !language.usesExplicitFlag() && !language.hasMangledCalls() ? !language.hasDirectCalls() : this.callData.isExplicit();
    }

    public boolean isExplicit() {
        return this.callData.isExplicit();
    }

    /**
     * The flag changes isIndirect only for languages that take the explicit-flag branch there.
     */
    public void setExplicit(boolean explicit) {
        this.callData.setExplicit(explicit);
        this.notifyChanged();
    }

    /**
     * True only for a call that is not explicit but has a stored name. A call that is explicit, or
     * has no name, gives false.
     */
    public boolean isImplicitlyNamed() {
        return !this.callData.isExplicit() && this.callData.getName() != null;
    }

    /**
     * Returns the stored type-argument list itself, which may be null, under this instance's lock.
     */
    public synchronized List<ResolutionTarget> initialize() {
        return this.callData.getTypeArguments();
    }

    public synchronized void setTypeArguments(List<ResolutionTarget> typeArguments) {
        // A null list clears both the type arguments and the alt calls. Notification happens only
        // if either was set, which avoids change events when nothing changed.
        if (typeArguments == null) {
            if (this.callData.getTypeArguments() != null || this.callData.getAltCalls() != null) {
                this.callData.setTypeArguments(null);
                this.callData.setAltCalls(null);
                this.notifyChanged();
            }
        } else if (this.callData.getTypeArguments() == null || !this.callData.getTypeArguments().equals(typeArguments)) {
            this.callData.setTypeArguments(typeArguments);
            this.notifyChanged();
        }
    }

    public synchronized List<ValueHolderNode> getAltCalls() {
        // Without alt calls this is an immutable empty list, so callers must add through
        // addAltCall.
        return this.callData.getAltCalls() != null ? this.callData.getAltCalls() : Collections.emptyList();
    }

    public synchronized void addAltCall(ValueHolderNode altCall) {
        // A null alt call is ignored, and the list is created only on first add.
        if (altCall != null) {
            if (this.callData.getAltCalls() == null) {
                this.callData.setAltCalls(Lists.newArrayList());
            }

            this.callData.getAltCalls().add(altCall);
            altCall.attachToParent(this);
            this.notifyChanged();
        }
    }

    @Override
    public void replaceChild(ProgramNode oldChild, ProgramNode newChild) {
        // The kind of the old child picks the branch. When the old child is an Expression, the new
        // one must be an Expression too, or the cast throws ClassCastException.
        if (oldChild instanceof Expression) {
            this.replaceArgument((Expression)oldChild, (Expression)newChild);
        } else if (oldChild instanceof ValueHolderNode) {
            this.replaceAltCall((ValueHolderNode)oldChild, (ValueHolderNode)newChild);
        } else {
            CompareUtils.reportUnexpected(oldChild);
        }

        // The cached overloads are dropped so the next resolution reruns against the new child.
        oldChild.attachToParent((ProgramNode)null);
        this.callData.setOverloads((List)null);
        this.notifyChanged();
    }

    /**
     * indexOf uses equals, so the first equal argument is the one replaced. With assertions off, a
     * missing argument gives -1 and List.set throws.
     */
    protected void replaceArgument(Expression oldArgument, Expression newArgument) {
        int index = this.callData.getArgumentList().indexOf(oldArgument);

        assert index >= 0;

        this.setArgument(index, newArgument);
    }

    /**
     * With assertions off, a missing alt-call list or an unknown old alt call leaves everything
     * unchanged.
     */
    private void replaceAltCall(ValueHolderNode oldAltCall, ValueHolderNode newAltCall) {
        if (this.callData.getAltCalls() == null) {
            assert false : "Null altcall list at replace altcall";

        } else {
            int index = this.callData.getAltCalls().indexOf(oldAltCall);
            if (index >= 0) {
                this.callData.getAltCalls().set(index, newAltCall);
                newAltCall.attachToParent(this);
                this.notifyChanged();
            } else {
                assert false : "Child not found in altcall list";

            }
        }
    }

    public void setResolvedOverload(@NotNull FunctionDescriptor function) {
        // This single-entry list replaces any earlier overloads, so resolveOverloads returns it
        // without doing a lookup.
        List overloads = Lists.newArrayList();
        overloads.add(function);
        this.callData.setOverloads(overloads);
        // Pinning one overload also clears type arguments and alt calls. Storing the mangled name
        // keeps hasName true and carries the name into copies.
        this.setTypeArguments((List)null);
        this.callData.setName(function.getUniqueName());
        this.notifyChanged();
    }

    /** True when the call resolves to at least one function. */
    public boolean isResolved() {
        return !this.resolveOverloads().isEmpty();
    }

    /**
     * Reads only stored state and never triggers resolution.
     */
    public boolean hasNameOrOverloads() {
        return this.callData.getOverloads() != null || this.callData.getName() != null;
    }

    @Nullable
    public FunctionDescriptor resolveFunction() {
        // Only the first overload is used, in the order that resolveOverloads stored or returned.
        List overloads = this.resolveOverloads();
        if (!overloads.isEmpty()) {
            return (FunctionDescriptor)overloads.get(0);
        } else if (this.getEnclosingNode() != null) {
            return null;
        } else {
            String name = this.callData.getName();
            // warnedNames is shared by all instances, so each unresolved name is logged at most
            // once per process; add returns false for repeats.
            if (name != null && warnedNames.add(name)) {
                ProjectLogger.fine(20511, new Object[]{name, this.getLocation()});
            }

            // The placeholder symbol is built even when the name is null, so callers still receive
            // a symbol.
            return new IntTypeSymbol(name, this.getEnclosingModule().getLanguage());
        }
    }

    /**
     * The candidates are single-argument calls named __vec_delete or __array_delete. Any other
     * call returns at once with its name unchanged.
     */
    private void adjustDiscardName() {
        String name = this.callData.getName();
        if (name == null || !name.equals("__vec_delete") && !name.equals("__array_delete")) {
            return;
        }

        if (this.callData.getArgumentList().size() != 1) {
            return;
        }

        ResolvedType operand = this.getArgument(0);
        // A "~tp" temporary is traced to the previous statement in its body, which must be an
        // Assignment whose value becomes the operand. At index 0 the statement stays the one
        // holding this call.
        if (operand instanceof VarNode && ((VarNode)operand).getReferencedName().startsWith("~tp")) {
            Statement statement = operand.getEnclosingStatement();
            Block body = statement.getEnclosingBody();
            int index = body.indexOfChild(statement);
            if (index > 0) {
                statement = body.getStatement(index - 1);
            }

            if (!(statement instanceof Assignment)) {
                return;
            }

            operand = ((Assignment)statement).getValue();
        }

        // The rename happens only for the address of a binary expression whose left side is a
        // variable not owned by a class declaration.
        if (operand instanceof UnaryNode && ((UnaryNode)operand).getSymbol() == Operator.REF) {
            ResolvedType inner = ((UnaryNode)operand).getOperand();
            if (inner instanceof BinaryNode) {
                Expression left = ((BinaryNode)inner).getLeft();
                if (left instanceof VarNode && !(((VarNode)left).getVarDecl().getParent() instanceof ClassDecl)) {
                    ProjectLogger.finest("Adjusting the name to __discard for funcall at: " + this.getLocation());
                    this.callData.setName("__discard");
                    this.notifyChanged();
                }
            }

        }
    }

    @NotNull
    public synchronized List<FunctionDescriptor> resolveOverloads() {
        if (this.callData.getOverloads() == null) {
            // This runs before the lookup because it may rename the call to "__discard", which
            // changes the name that lookupFuns searches for.
            this.adjustDiscardName();
            List overloads = null;
            if (this.callData.getName() != null) {
                // A null result here is what sends resolution to the mangled-name fallback. An
                // empty list skips the fallback and is cached and returned as it is, which makes
                // isResolved false.
                overloads = NameTable.getPrimaryContext().lookupFuns(this.getSymbolScope(), this.callData.getName());
            }

            // The mangled-name fallback is tried only for JVM-style or mangled-call languages. On
            // success, setName rewrites the name to the found function's mangled name.
            if (overloads == null) {
                Language2 language = this.getEnclosingModule().getLanguage();
                if (language.isJvmStyle() || language.hasMangledCalls()) {
                    FunctionDescriptor function = this.findOverloadByMangled(language);
                    if (function != null) {
                        // The rename happens even when caching is off, so later lookups search for
                        // the mangled name.
                        this.setName(function.getUniqueName());
                        overloads = Lists.newArrayList();
                        overloads.add(function);
                    }
                }
            }

            // Overloads are stored only when the registry caches them. Otherwise every call
            // repeats the lookup, and adjustDiscardName runs again.
            if (overloads != null && NameTable.getPrimaryContext().isEnabled()) {
                this.callData.setOverloads(overloads);
                this.notifyChanged();
            }

            // The result is never null. When nothing resolves, a fresh empty list is returned and
            // nothing is cached.
            return (overloads == null ? Lists.newArrayList() : overloads);
        } else {
            return this.callData.getOverloads();
        }
    }

    public List<FunctionDescriptor> getOverloads() {
        return this.resolveOverloads();
    }

    /**
     * Unlike getOverloads, this can return null and never triggers a lookup.
     */
    public List<FunctionDescriptor> getCachedOverloads() {
        return this.callData.getOverloads();
    }

    // Splits a name of the form "<type path>~~<method>~<rest>" and looks the method up on that type.
    private FunctionDescriptor findOverloadByMangled(Language2 language) {
        String name = this.callData.getName();
        if (name == null) {
            return null;
        } else {
            int index = name.indexOf("~~");
            if (index == -1) {
                return null;
            } else {
                // Every '~' in the part before "~~" becomes '.', which turns a type path into a
                // qualified name for findType.
                String typeName = name.substring(0, index).replace('~', '.');
                TypeMeta type;
                if ((type = NameTable.getPrimaryContext().findType(typeName, this.getSymbolScope())) == null) {
                    return null;
                } else {
                    index += 2;
                    // For "a~B~~run~x^y", typeName is "a.B", methodName
                    // is "run" and suffix is "x^y". A suffix that does not start with "S~" is cut
                    // back to its first '^', giving "^y".
                    String methodName = name.substring(index, name.indexOf('~', index));
                    String suffix = name.substring(index + methodName.length() + 1);
                    boolean suffixOnly;
                    if (!(suffixOnly = suffix.startsWith("S~"))) {
                        // Likewise, a suffix without '^' makes indexOf give -1, and substring
                        // throws.
                        suffix = suffix.substring(suffix.indexOf('^'));
                    }

                    return this.searchOverload(type, methodName, suffix, suffixOnly, language);
                }
            }
        }
    }

    private FunctionDescriptor searchOverload(TypeMeta type, String methodName, String suffix, boolean suffixOnly, Language2 language) {
        // Only the methods this type reports under exactly methodName are tried before the search
        // moves on to supertypes.
        Iterator candidates = type.getMethodsNamed(methodName).iterator();

        while(candidates.hasNext()) {
            FunctionDescriptor candidate;
            if ((candidate = (FunctionDescriptor)candidates.next()).getUniqueName().endsWith(suffix)) {
                if (suffixOnly) {
                    return candidate;
                }

                // A match without "S~" must also end with the owner path. For type a.B, method run
                // and suffix "^y", this is "~~run~a~B^y". JVM-style languages add "L" before the
                // path, giving "~~run~La~B^y".
                String expected = "~~" + methodName + "~" + (language.isJvmStyle() ? "L" : "") + type.getQualifiedName().replace('.', '~') + suffix;
                if (candidate.getUniqueName().endsWith(expected)) {
                    return candidate;
                }
            }
        }

        // If nothing matches on this type, the supertypes are searched depth-first in declared
        // order, and the first hit wins. The result is null only when the whole hierarchy has no
        // match.
        Iterator superTypes = type.getSuperTypeSet().iterator();

        FunctionDescriptor found;
        do {
            if (!superTypes.hasNext()) {
                return null;
            }

            found = this.searchOverload((TypeMeta)superTypes.next(), methodName, suffix, suffixOnly, language);
        } while(found == null);

        return found;
    }

    /**
     * Printing the call resolves it, which can rename it or cache overloads.
     */
    @Override
    public String toString() {
        return super.toString() + "(" + this.getReferencedName() + ")";
    }

    /**
     * Only a call named __instanceof counts as simple, and getMaybeType depends on that.
     */
    @Override
    public boolean isSimple() {
        return this.callData.getName() != null && this.callData.getName().equals("__instanceof");
    }

    @Override
    public TypeRef getMaybeType() {
        // An __instanceof call takes its type from argument 1, so it needs at least two arguments,
        // the second having a declared type.
        return !this.isSimple() ? null : this.callData.getArgumentList().get(1).getTypeCast().getFormula();
    }

    /**
     * In this class the result is never null, because getEnclosingNode is always null and
     * resolveFunction then builds a placeholder.
     */
    @Override
    @Nullable
    public Language getTypeNode() {
        return this.resolveFunction();
    }

    /**
     * Always throws, whatever node is passed.
     */
    public void rejectNode(ResolvedType node) {
        throw new UnsupportedOperationException("Use NSTFunCall.FunctionPointerCall for fun ptr calls.");
    }

    /**
     * Matches getChild's numbering: the arguments come first, then any alt calls.
     */
    @Override
    public int getChildCount() {
        int count = this.callData.getArgumentList().size();
        if (this.callData.getAltCalls() != null) {
            count += this.callData.getAltCalls().size();
        }

        return count;
    }

    @Override
    public ProgramNode getChild(int index) {
        // Children are ordered with the arguments first and then the alt calls. With 3 arguments,
        // child 4 is alt call 1.
        int argumentCount = this.callData.getArgumentList().size();
        if (index < argumentCount) {
            return (ProgramNode)this.callData.getArgumentList().get(index);
        } else if (this.callData.getAltCalls() != null) {
            return this.getAltCallAt(index - argumentCount);
        } else {
            // With no alt-call list, any index past the arguments is out of range.
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * An Expression is looked up only among the arguments. A child of another kind, or a
     * ValueHolderNode when there is no alt-call list, is reported and gives -1.
     */
    @Override
    public int indexOfChild(ProgramNode child) {
        List altCalls = this.callData.getAltCalls();
        if (child instanceof Expression) {
            return this.indexOfArgument((Expression)child);
        } else if (child instanceof ValueHolderNode && altCalls != null) {
            // The alt-call position is offset by the argument count to match getChild's numbering.
            return this.callData.getArgumentList().size() + this.indexOfAltCall(child);
        } else {
            CompareUtils.reportUnexpected(child);
            return -1;
        }
    }

    /**
     * Only getChild calls this, and getChild has already checked that the list exists, so there
     * the null branch is not taken.
     */
    private ValueHolderNode getAltCallAt(int index) {
        List altCalls = this.callData.getAltCalls();
        if (altCalls == null) {
            return null;
        } else if (index >= altCalls.size()) {
            throw new IndexOutOfBoundsException();
        } else {
            Iterator iterator = altCalls.iterator();

            // For index 2, the loop skips two elements and the next call to next returns the
            // third.
            while(index-- > 0) {
                assert iterator.hasNext();

                iterator.next();
            }

            assert iterator.hasNext();

            return (ValueHolderNode)iterator.next();
        }
    }

    /**
     * Matching uses equals, so the first alt call equal to the child is the one found.
     */
    private int indexOfAltCall(ProgramNode child) {
        List altCalls = this.callData.getAltCalls();
        if (altCalls == null) {
            return -1;
        } else {
            int index = 0;

            for(Iterator iterator = altCalls.iterator(); iterator.hasNext(); ++index) {
                ValueHolderNode altCall = (ValueHolderNode)iterator.next();
                if (altCall.equals(child)) {
                    return index;
                }
            }

            return -1;
        }
    }

    /**
     * Matching uses equals, and the result is -1 when no argument matches.
     */
    public int indexOfArgument(Expression argument) {
        return this.callData.getArgumentList().indexOf(argument);
    }

    /**
     * readWarnedNames casts the next object in the stream to a Set, so both methods must run at
     * matching points in the stream.
     */
    public static void writeWarnedNames(ObjectOutputStream stream) throws IOException {
        stream.writeObject(warnedNames);
    }

    public static void readWarnedNames(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // This replaces the shared set wholesale, so names warned in an earlier run stay
        // suppressed.
        warnedNames = (Set)stream.readObject();
    }

    @Override
    public <P, R> R accept(NodeVisitor<P, R> visitor, P argument) {
        return visitor.visit(this, argument);
    }

    /**
     * The list is stored as given, with no copy, so later edits to the caller's list show through.
     */
    public void setStringArgs(List<String> stringArgs) {
        this.callData.setStringArgs(stringArgs);
        this.notifyChanged();
    }

    public List<String> getStringArgs() {
        return this.callData.getStringArgs();
    }

    public String getStringArg(int index) {
        List stringArgs = this.callData.getStringArgs();
        // A null list or an index past the end yields null rather than an exception.
        return stringArgs != null && index < stringArgs.size() ? (String)stringArgs.get(index) : null;
    }

    /**
     * This must run from the superclass constructor. callData has no field initializer, so the
     * value set here is not reset when this class's own initializers run.
     */
    @Override
    protected void initFields() {
        this.callData = new FunctionCallData();
    }

    public FunctionCallData getCallDataRef() {
        return this.callData;
    }

    /**
     * Attribute views share the call's data object, so editing attributes changes this call
     * directly.
     */
    @Override
    public AstAttributes getInfo() {
        return this.getCallDataRef();
    }

    @Override
    public ResolvedType copy() {
        return this.copyCall();
    }

    /**
     * Uses copyCall instead of super.clone, so arguments are deep-copied rather than shared and no
     * Cloneable is needed.
     */
    @Override
    public Object clone() {
        return this.copyCall();
    }

    @Override
    public ProgramNode copyNode() {
        return this.copyCall();
    }

    static {
        listSpreadOption = new SerialTagged<>(Marker.LIST_SPREAD_ARGUMENT);
        mapSpreadOption = new SerialTagged<>(Marker.MAP_SPREAD_ARGUMENT);
        namedArgumentOption = new SerialTagged<>(Marker.NAMED_ARGUMENT);
        // This set is concurrent because resolveOverloads locks only its own instance while the
        // set is shared across instances.
        warnedNames = Sets.newConcurrentHashSet();
    }
}
