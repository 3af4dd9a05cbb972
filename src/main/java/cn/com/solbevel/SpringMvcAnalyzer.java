/*
 * Helper base class of queries over an analyzed program model that recognize Spring MVC code
 * shapes. It answers questions about annotations, type ancestry, parameter and argument lists with
 * the receiver sliced off, variable chains and syntax-tree visibility. The view checks
 * (isSetViewNameCall, isJstlViewCall, isSetUrlCall and others) share one sequence: resolve the
 * callee, check its name and owner class, take the first real argument through getArgValues, find
 * the enclosing function via getRoot, and scan that function's annotations with
 * isRequestMappingAnnotation. The only static state is the ModelAndView pattern built in the
 * static block. hasTextualResponse and isBinaryMimeType also read a ScanConfig flag, and tags come
 * from the AnalysisEngine singleton.
 */
package cn.com.solbevel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import cn.com.solbevel.util.CompareUtils;
import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * 助手类，用于处理SpringMvc 相关数据.
 */
public abstract class SpringMvcAnalyzer {
    /**
     * 获取函数声明所属的类型
     * @param funcall
     * @return
     */
    public TypeMeta getInvocationClass(FunDecl funcall){
        // A null declaration returns null instead of throwing; null is also returned when the
        // descriptor cannot be resolved, so callers must null-check the owner.
        if (null == funcall){
            return null;
        }
        FunctionDescriptor meta = funcall.resolveFunMeta();
        if (null == meta){
            return null;
        }
        return meta.getOwner();
    }
    /**
     * 根据当前左节点获取数据对象.
     * @param left
     * @return
     */
    public ResolvedType getResultExpr(Block left){
        // The switch expression is followed through named variables to their assigned values by
        // unwrapNodeRef. The end node is cast to ResolvedType, so the chain must end on such a
        // node.
        return (ResolvedType) this.unwrapNodeRef(left.getSwitchExpression()).getNode();
    }
    
    /**
     * 判断两个节点的结构是否相同.
     * @param obj1
     * @param obj2
     * @return
     */
    public boolean isSameStructure(ProgramNode obj1,ProgramNode obj2){
        // Either side being null gives false, so two nulls do not count as the same structure.
        if (null == obj1){
            return false;
        }
        if (null == obj2){
            return false;
        }
        // Printed text is compared first as a cheap filter; the recursive child walk below runs
        // only when both nodes print identically.
        String str1 = IdentifiedSymbol.printNode(obj1);
        String str2 = IdentifiedSymbol.printNode(obj2);
        if (!str1.equals(str2)){
            return false;
        }
        // Children come from collectVisibleNodes on both sides, so generated blocks are flattened
        // and tool-generated helpers are ignored before the pairwise recursive comparison.
        Iterator<ProgramNode> visible1 = collectVisibleNodes(obj1).iterator();
        Iterator<ProgramNode> visible2 = collectVisibleNodes(obj2).iterator();
        while(visible1.hasNext() && visible2.hasNext()){
            if (!this.isSameStructure(visible1.next(), visible2.next())){
                return false;
            }
        }
        // After the pairwise loop the two lists must run out together; 3 visible children against
        // 2 leaves one iterator with a next element, so the result is false.
        return visible1.hasNext() == visible2.hasNext();
    }
    /**
     * 确定此函数是否用作初始化器（构造函数或类类型结合初始化器块）.
     *
     * @param meta 函数描述
     * @return 如果函数是类初始化器，则返回 true；否则返回 false
     */
    public static boolean isInitializer(FunctionDescriptor meta){
        // Constructors count directly; otherwise only a descriptor named exactly "init^" is
        // treated as an initializer block.
        if (meta.isConstructor()){
            return true;
        }
        return "init^".equals(meta.getName());
    }
    /**
     * 如果此函数定义的任何参数满足指定的predicates. 
     *
     * @param list 命名参数列表
     * @param predicat 要满足的条件
     * @return 如果此函数定义的一个或多个参数满足指定的predicates，则为 true 
     */
    public boolean anyParamMatches(List<NamedExpression> list, NamedExpressionPredicate predicat){
        // Returns on the first parameter the predicate accepts; an empty list gives false.
        for(NamedExpression obj:list){
            if (predicat.test(obj)){
                return true;
            }
        }
        return false;
    }
    /**
     * 检查是否解决了当前二进制节点.
     * @param binary
     * @return
     */
    public boolean hasResolvableTarget(BinaryNode binary){
        // Walks down the left spine of nested binary nodes; at every level the right operand and
        // its type set must be non-null.
        if (null == binary){
            return false;
        }
        ResolvedType right = binary.getRight();
        if (null == right){
            return false;
        }
        if (null == right.getTypeSet()){
            return false;
        }
        Expression left = binary.getLeft();
        // Only the left operand is recursed into; once the left side is not a binary node the walk
        // ends with true.
        if (left instanceof BinaryNode){
            return this.hasResolvableTarget((BinaryNode)left);
        }
        return true;
    }
    /**
     * 获取当前函数调用的命名参数.
     * @param funcall
     * @return
     */
    public List<NamedExpression> getNamedArguments(FunctionCall funcall){
        // The string-args list holds one entry per argument position, with null where an argument
        // carries no name.
        List list = funcall.getStringArgs();
        if (null == list || list.isEmpty()){
            return null;
        }
        List args = funcall.getArguments();
        int start = 0;
        try {
            // start is the argument index of the first parameter after the receiver. When no such
            // parameter exists the exception path sets start to args.size(), so the loop adds
            // nothing.
            start = funcall.indexOfArgument(ReceiverKind.findProperty(funcall,ReceiverKind.ofIndex(0)));
        } catch (ReceiverException ex) {
            start = args.size();
        }
        List result = new ArrayList();
        // The loop is bounded by the names list but reads args at the same index, so names and
        // arguments must stay aligned; positions whose name is null are skipped.
        for(int i=start;i<list.size();i++){
            if (null != list.get(i)){
                result.add(new NamedExpression((String)list.get(i), (Expression)args.get(i)));
            }
        }
        // The result is null when there are no string args at all, but an empty list when names
        // exist and all of them are null or fall before start.
        return result;
    }
    
    /**
     * 如果节点外层的任一区块带有 Synchronized 标记，则返回 true。 
     *
     * @param node 程序节点
     * @return 存在带标记的外层区块为True；否则为false 
     */
    public boolean hasFlaggedSibling(ResolvedType node){
        // Walks enclosing bodies outward starting from the node's own body and reports whether any
        // of them is marked synchronized.
        Block parent = node.getEnclosingBody();
        while(parent != null){
            // 检查当前父节点是否带有 Synchronized 标记，如果检测到返回
            if (parent.isSynchronized()){
                return true;
            }
            // 使用父节点的上级Parent查找
            parent = parent.getEnclosingBody();
        }
        return false;
    }
    
    /**
     * 查找节点外层最近的带 Synchronized 标记的区块.
     * @param node
     * @return
     */
    public Block findFlaggedSibling(ResolvedType node){
        // Same outward walk as hasFlaggedSibling, but returns the innermost synchronized block, or
        // null when none is found before the chain ends.
        Block parent = node.getEnclosingBody();
        while(parent != null){
            // 检查当前父节点是否带有 Synchronized 标记，如果检测到返回
            if (parent.isSynchronized()){
                return parent;
            }
            // 使用父节点的上级Parent查找
            parent = parent.getEnclosingBody();
        }
        return null;
    }
    
    /**
     * 查找节点外层区块中最近的 Link 父节点
     * @param node
     * @return 
     */
    public Link findNewChild(ProgramNode node){
        // For each enclosing body, that body's parent node is tested; the innermost body whose
        // parent is a Link decides the result.
        Block parent = node.getEnclosingBody();
        while(parent != null){
            ProgramNode link = parent.getParent();
            if (link instanceof Link){
                return (Link)link;
            }
            // 使用父节点的上级Parent查找
            parent = parent.getEnclosingBody();
        }
        return null;
    }

    /**
     * 检查函数及其被覆盖的函数中是否存在满足条件的函数
     * @param function
     * @param predicate
     * @return
     */
    public boolean anyOverriddenMatches(FunctionDescriptor function, MatchPredicate predicate){
        // The start function is marked visited before the search so that a cycle in the neighbor
        // graph cannot lead back into it.
        Set<FunctionDescriptor> visited = new HashSet<>();
        visited.add(function);
        return this.anyOverriddenMatches(function, predicate, visited);
    }

    private boolean anyOverriddenMatches(FunctionDescriptor function, MatchPredicate predicate, Set<FunctionDescriptor> visited){
        // The function itself is added to the returned neighbor set, so the predicate is tested on
        // the function and its direct in-neighbors before any deeper level.
        Set<FunctionDescriptor> related = function.getInNeighbors();
        related.add(function);
        // Every candidate at this level is tested before any recursion, so a direct match is found
        // without walking further.
        for (FunctionDescriptor candidate : related){
            if (predicate.test(candidate)){
                return true;
            }
        }
        // Only candidates not yet visited are expanded. The visited set is shared across the whole
        // search, so each descriptor is expanded at most once and the search ends on cyclic
        // graphs.
        for (FunctionDescriptor candidate : related){
            if (!visited.contains(candidate)){
                visited.add(candidate);
                if (this.anyOverriddenMatches(candidate, predicate, visited)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查函数及其覆盖函数中是否存在满足条件的函数
     * @param function
     * @param predicate
     * @return
     */
    public boolean anyOverriderMatches(FunctionDescriptor function, MatchPredicate predicate){
        // Mirror of anyOverriddenMatches that follows outgoing edges; the start function is
        // pre-marked visited for the same cycle reason.
        Set<FunctionDescriptor> visited = new HashSet<>();
        visited.add(function);
        return this.anyOverriderMatches(function, predicate, visited);
    }

    private boolean anyOverriderMatches(FunctionDescriptor function, MatchPredicate predicate, Set<FunctionDescriptor> visited){
        // Out-neighbors play the role that in-neighbors play in anyOverriddenMatches; the function
        // itself is again tested alongside them.
        Set<FunctionDescriptor> related = function.getOutNeighbors();
        related.add(function);
        for (FunctionDescriptor candidate : related){
            if (predicate.test(candidate)){
                return true;
            }
        }
        // Same shared-visited expansion as the in-neighbor search; the first recursive hit ends
        // the search with true.
        for (FunctionDescriptor candidate : related){
            if (!visited.contains(candidate)){
                visited.add(candidate);
                if (this.anyOverriderMatches(candidate, predicate, visited)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取终端节点返回值对象
     * @param funcall
     * @return
     */
    public ResolvedType getReturnValueExpr(TerminalStatement funcall){
        // Returns the node the terminal statement links to after following variable chains,
        // dropping the first-variable information that getReturnValueRef keeps.
        return (ResolvedType) this.unwrapNodeRef(funcall.getLinkedNode()).getNode();
    }

    /**
     * 获取终端节点返回值的引用
     * @param statement
     * @return
     */
    public NodePair getReturnValueRef(TerminalStatement statement){
        // Unlike getReturnValueExpr, the pair also carries the first named variable met on the
        // way, so callers can report both the variable and its value.
        return unwrapNodeRef(statement.getLinkedNode());
    }

    /**
     * 沿已知取值的变量链展开节点，并记录链上的第一个变量节点
     * @param node
     * @return
     */
    public static NodePair unwrapNodeRef(ProgramNode node){
        // first records the outermost named variable only; it stays null when the starting node is
        // not a named variable.
        VarNode first = null;
        // Follows each named variable to its assigned value. For a = b and b = "x", starting at a:
        // first is a, the walk goes to b, then to "x", which is not a variable, so the loop ends
        // there.
        while (node instanceof VarNode && ((VarNode) node).isNamedVar()){
            if (first == null){
                first = (VarNode) node;
            }
            ResolvedType value = ((VarNode) node).findAssignedValue();
            // When a variable has no single known value the walk stops, and that variable itself
            // becomes the returned node.
            if (value == null){
                break;
            }
            node = value;
        }
        return new NodePair(node, first);
    }

    /**
     * 获取变量节点定义处赋予的值
     * @param expr
     * @return
     */
    public ResolvedType resolveVarValue(Expression expr){
        // Takes one step only, unlike unwrapNodeRef; non-variables and unnamed variables give
        // null.
        if (!(expr instanceof VarNode)){
            return null;
        }
        VarNode var = (VarNode) expr;
        if (!var.isNamedVar()){
            return null;
        }
        return var.findAssignedValue();
    }

    /**
     * A type's fields are its symbol values; anyFieldHasMatchingAnnotation iterates this
     * collection.
     */
    public Collection<FieldMeta> getFields(TypeMeta type){
        return type.getSymbolValues();
    }

    /**
     * Integer constants are compared through their decimal long text, so "42" matches integer 42
     * but "042" does not; every other constant kind gives false.
     */
    public boolean constEquals(ConstValue value, String text){
        if (value instanceof StringConst){
            return text.equals(((StringConst) value).getValue());
        }
        if (value instanceof IntegerConstant){
            return text.equals(Long.toString(((IntegerConstant) value).longValue()));
        }
        return false;
    }

    /**
     * matches() requires the whole text to fit the pattern, so a pattern "ab" does not accept the
     * string "abc".
     */
    public boolean constMatches(ConstValue value, Pattern pattern){
        if (value instanceof StringConst){
            return pattern.matcher(((StringConst) value).getValue()).matches();
        }
        if (value instanceof IntegerConstant){
            return pattern.matcher(Long.toString(((IntegerConstant) value).longValue())).matches();
        }
        return false;
    }

    public LabelSet getTags(Language element){
        // The three getTags overloads all go to the singleton's dependency tracker and differ only
        // in whether no rule, a rule object or a rule name selects the evaluation.
        return AnalysisEngine.getInstance().getDependencyTracker().evaluateUnknown(element);
    }

    public LabelSet getTags(Language element, LoadedRule category){
        return AnalysisEngine.getInstance().getDependencyTracker().evaluateRule(element, category);
    }

    public LabelSet getTags(Language element, String name){
        return AnalysisEngine.getInstance().getDependencyTracker().evaluateNamedRule(element, name);
    }

    /**
     * 检查调用所在类是否被标记为本地调用了指定的 Dubbo 远程服务
     * @param funcall
     * @param service
     * @return
     */
    public boolean isDubboRemoteServiceInLocal(FunctionCall funcall, TypeMeta service){
        // Either input being null gives false before any lookup is made.
        if (null == funcall || null == service){
            return false;
        }
        // The enclosing function declaration of the call; the tags checked are those of the class
        // that owns it.
        @Nullable FunDecl root = funcall.getRoot();
        if (null == root){
            return false;
        }
        FunctionDescriptor meta = root.resolveFunMeta();
        if (null == meta){
            return false;
        }
        TypeMeta owner = meta.getOwner();
        if (null == owner){
            return false;
        }
        LabelSet tags = this.getTags(owner);
        // The tag is the fixed prefix followed by the service's qualified name; for service
        // a.b.Svc the label looked up is "DubboRemoteServiceInLocal::a.b.Svc". A null tag set
        // gives false.
        String tag = "DubboRemoteServiceInLocal::" + service.getQualifiedName();
        return tags != null && tags.hasLabel(tag);
    }

    /**
     * 获取区块首个子节点所声明的变量
     * @param block
     * @return
     */
    public VariableDeclaration getDeclaredVar(Block block){
        // Only the block's first child is inspected; when it is a Binding2 its container
        // declaration is returned, and otherwise null.
        ProgramNode first = block.getChild(0);
        if (first instanceof Binding2){
            return ((Binding2) first).getContainer();
        }
        return null;
    }

    public ReceiverRef toSlotPath(AnalysisPair slot){
        // The path is always empty, so the reference points at the slot's source itself with no
        // field access.
        return new ReceiverRef(slot.getSource(), ElementPath.EMPTY);
    }

    /**
     * 收集变量的所有定义及引用节点
     * @param decl
     * @return
     */
    public List<VarNode> collectVarNodes(VariableDeclaration decl){
        // For each SSA version of the declaration, its local-operand uses are added first and then
        // its defining expression when present; the LinkedList keeps that order.
        List<SsaVariable> definitions = SsaVariable.getVersions(decl);
        List<VarNode> result = new LinkedList<>();
        for (SsaVariable definition : definitions){
            for (Operand ref : definition.getUses()){
                if (ref instanceof LocalOperand){
                    result.add(((LocalOperand) ref).getLocal());
                }
            }
            if (definition.getExpr() != null){
                result.add(definition.getExpr());
            }
        }
        return result;
    }

    /**
     * 收集变量节点所在定义的所有引用节点
     * @param var
     * @return
     */
    public List<VarNode> collectUseNodes(VarNode var){
        // Resolves the single SSA version the variable node belongs to; no version gives null
        // rather than an empty list.
        SsaVariable definition = SsaFlowUtil.resolveExprVersion(var);
        if (null == definition){
            return null;
        }
        List<Operand> uses = SsaFlowUtil.collectUses(definition);
        List<VarNode> result = new ArrayList<>();
        for (Operand ref : uses){
            if (ref instanceof LocalOperand){
                result.add(((LocalOperand) ref).getLocal());
            }
        }
        return result;
    }

    /**
     * 收集节点下可见的子节点，区块节点会被展开
     * @param node
     * @return
     */
    public List<ProgramNode> collectVisibleNodes(ProgramNode node){
        List<ProgramNode> result = new ArrayList<>();
        // Visible child blocks are flattened recursively, so wrapper blocks never appear as
        // separate entries.
        for (int i = 0; i < node.getChildCount(); i++){
            ProgramNode child = node.getChild(i);
            if (this.isVisibleNode(child)){
                if (child instanceof Block){
                    result.addAll(this.collectVisibleNodes(child));
                } else {
                    result.add(child);
                }
            }
        }
        // For a catch block the first visible entry is dropped, and only when the list is
        // non-empty, so an empty catch body stays empty.
        if (node instanceof Block && ((Block) node).isCatch() && !result.isEmpty()){
            result.remove(0);
        }
        return result;
    }

    /**
     * 检查节点是否为源码中可见的节点（排除 try/catch/finally 等生成的辅助节点）
     * @param node
     * @return
     */
    public boolean isVisibleNode(ProgramNode node){
        // Empty lists never count as visible source.
        if (node instanceof EmptyList){
            return false;
        }
        // Tool-generated blocks are hidden before the per-kind checks below.
        if (node instanceof Block && ((Block) node).isToolGenerated()){
            return false;
        }
        // An assignment is visible only when its target and its value, taken as an instance
        // member, are both visible expressions.
        if (node instanceof Assignment){
            Assignment assignment = (Assignment) node;
            if (!this.isVisibleExpression(assignment.getTarget())){
                return false;
            }
            if (!this.isVisibleExpression(ExpressionNames.asInstanceMember(assignment.getValue()))){
                return false;
            }
        } else if (node instanceof LabelNode){
            // Labels are hidden when they carry the catch or finally prefixes checked by
            // isCatchOrFinallyLabel.
            if (isCatchOrFinallyLabel(((LabelNode) node).getLabel())){
                return false;
            }
        } else {
            if (node instanceof VariableDeclaration){
                // Variable declarations return right here, so the block and function checks after
                // this line never apply to them.
                return !isTryTemp(((VariableDeclaration) node).getName());
            }
            if (node instanceof Block){
                if (((Block) node).isGenerated()){
                    return false;
                }
            } else if (node instanceof FunDecl && ((FunDecl) node).getReturnType() == null){
                return false;
            }
        }
        return true;
    }

    /**
     * A null expression counts as visible, so an assignment with a missing side is not hidden
     * because of it.
     */
    private boolean isVisibleExpression(Expression expr){
        if (expr == null){
            return true;
        }
        // A variable node is hidden when its declaration is flagged temporary.
        if (expr instanceof VarNode){
            return !((VarNode) expr).getVarDecl().isTemporary();
        }
        if (expr instanceof VarNode){
            return !isTryTemp(((VarNode) expr).getVarName());
        }
        // A binary node is visible only if its left expression and its right node are both
        // visible, each checked recursively.
        if (expr instanceof BinaryNode){
            BinaryNode binary = (BinaryNode) CompareUtils.cast(expr);
            return this.isVisibleExpression(binary.getLeft()) && this.isVisibleNode(binary.getRight());
        }
        // A PointerType is judged by its pointed type, the same wrapper that skipWrappers unwraps.
        if (expr instanceof PointerType){
            return this.isVisibleExpression(((PointerType) expr).getPointedType());
        }
        return true;
    }

    private static boolean isTryTemp(String name){
        // Names generated for try handling begin with this prefix; a declaration named "~t~try~0"
        // is hidden.
        return name.startsWith("~t~try~");
    }

    private static boolean isCatchOrFinallyLabel(String label){
        // Prefix test only, so any label beginning with "__catch__" or "__finally__" is hidden.
        return label.startsWith("__catch__") || label.startsWith("__finally__");
    }

    public boolean containsType(TypeRef[] types, String typeName){
        // Compares against getTypeName, so class types are matched by their canonical qualified
        // name and the match is exact.
        for (TypeRef type : types){
            if (typeName.equals(getTypeName(type))){
                return true;
            }
        }
        return false;
    }

    public boolean containsType(List<TypeRef> types, String typeName){
        for (TypeRef type : types){
            if (typeName.equals(getTypeName(type))){
                return true;
            }
        }
        return false;
    }

    public AnalysisPair getReturnSlot(FunctionDescriptor function){
        // A void method has no return slot and gives null.
        if (function.getMethodType().equals(TypeRef.VOID)){
            return null;
        }
        return new AnalysisPair(function, ReceiverKind.RETURN);
    }

    public AnalysisPair getReceiverSlot(FunctionDescriptor function){
        // A function without a receiver gives no receiver slot.
        if (!function.hasReceiver()){
            return null;
        }
        return new AnalysisPair(function, ReceiverKind.THIS);
    }

    public List<AnalysisPair> getParamSlots(FunctionDescriptor function){
        List<AnalysisPair> result = new ArrayList<>();
        int start;
        try {
            // start is the position of the first parameter after the receiver. For parameter types
            // (this, a, b) start is 1, producing slots for index 0 and index 1.
            start = ReceiverKind.indexOfKind(function, ReceiverKind.ofIndex(0));
        } catch (ReceiverException ex) {
            // Without a first parameter, start is set past the end and the list comes back empty.
            start = function.getParamTypes().length;
        }
        for (int i = start; i < function.getParamTypes().length; i++){
            result.add(new AnalysisPair(function, ReceiverKind.ofIndex(i - start)));
        }
        return result;
    }

    /**
     * 获取函数声明的参数类型（不含接收者）
     * @param function
     * @return
     */
    public static List<TypeRef> getParamExprs(FunctionDescriptor function){
        List<TypeRef> result = new ArrayList<>();
        TypeRef[] types = function.getParamTypes();
        int start;
        try {
            // Same receiver offset as getParamSlots; the exception path makes the slice empty.
            start = ReceiverKind.indexOfKind(function, ReceiverKind.ofIndex(0));
        } catch (ReceiverException ex) {
            start = function.getParamTypes().length;
        }
        // The i > -1 guard makes a negative start add nothing instead of indexing below zero.
        for (int i = start; i > -1 && i < types.length; i++){
            result.add(types[i]);
        }
        return result;
    }

    public List<String> getParamNames(FunctionDescriptor function){
        List<String> result = new ArrayList<>();
        // Missing parameter names give null, while present names are sliced from start like the
        // types.
        List names = function.getParamNames();
        if (null == names){
            return null;
        }
        int start;
        try {
            start = ReceiverKind.indexOfKind(function, ReceiverKind.ofIndex(0));
        } catch (ReceiverException ex) {
            // In the exception path start is taken from the type count, so the name loop then adds
            // nothing when both lists have the same length.
            start = function.getParamTypes().length;
        }
        for (int i = start; i > -1 && i < names.size(); i++){
            result.add((String) names.get(i));
        }
        return result;
    }

    /**
     * 获取调用的实参值（不含接收者）
     * @param funcall
     * @return
     */
    public List<ResolvedType> getArgValues(FunctionCall funcall){
        List<ResolvedType> result = new ArrayList<>();
        List args = funcall.getArguments();
        int start;
        try {
            // start is found by locating the first non-receiver parameter's argument among the
            // call's arguments; without one, start becomes args.size().
            start = funcall.indexOfArgument(ReceiverKind.findProperty(funcall, ReceiverKind.ofIndex(0)));
        } catch (ReceiverException ex) {
            start = args.size();
        }
        for (int i = start; i > -1 && i < args.size(); i++){
            // Each real argument is followed through variable chains to its final value; the cast
            // assumes that value is a ResolvedType.
            result.add((ResolvedType) unwrapNodeRef((ProgramNode) args.get(i)).getNode());
        }
        return result;
    }

    /**
     * Same slice as getArgValues, but each entry keeps the first named variable alongside the
     * final node.
     */
    public List<NodePair> getArgRefs(FunctionCall funcall){
        List<NodePair> result = new ArrayList<>();
        List args = funcall.getArguments();
        int start;
        try {
            start = funcall.indexOfArgument(ReceiverKind.findProperty(funcall, ReceiverKind.ofIndex(0)));
        } catch (ReceiverException ex) {
            start = args.size();
        }
        for (int i = start; i > -1 && i < args.size(); i++){
            result.add(unwrapNodeRef((ProgramNode) args.get(i)));
        }
        return result;
    }

    public static ResolvedType getReceiverValue(FunctionCall funcall){
        ResolvedType receiver = null;
        try {
            // The receiver argument is unwrapped through variable chains; a call without a
            // receiver throws ReceiverException, which leaves the result null.
            receiver = (ResolvedType) unwrapNodeRef(ReceiverKind.findProperty(funcall, ReceiverKind.THIS)).getNode();
        } catch (ReceiverException ex) {
            // 调用没有接收者时返回 null
        }
        return receiver;
    }

    public static NodePair getReceiverRef(FunctionCall funcall){
        try {
            // Same receiver lookup as getReceiverValue, keeping the pair; no receiver gives null.
            return unwrapNodeRef(ReceiverKind.findProperty(funcall, ReceiverKind.THIS));
        } catch (ReceiverException ex) {
            return null;
        }
    }

    public static String getClassName(TypeMeta type, boolean displayName){
        if (null == type){
            return null;
        }
        // true selects the display name, false the fully qualified name that the name comparisons
        // in this class rely on.
        if (displayName){
            return type.getDisplayName();
        }
        return type.getQualifiedName();
    }

    public static String getClassName(TypeMeta type){
        return getClassName(type, false);
    }

    public static String getTypeName(TypeRef type, boolean displayName){
        if (null == type){
            return null;
        }
        // The canonical form is taken first; class types become their definition's qualified name,
        // and any other type falls back to its toString text.
        TypeRef raw = type.getCanonical();
        String name;
        if (raw instanceof ClassType){
            name = getClassName(((ClassType) raw).getDefinition());
        } else {
            name = raw.toString();
        }
        return name;
    }

    public static String getTypeName(TypeRef type){
        return getTypeName(type, false);
    }

    public List<ConstValue> getConstValues(ResolvedType data){
        List<ConstValue> result = new ArrayList<>();
        // Reachable types are cast to ConstValue, so every element must be a constant; a null set
        // gives an empty list.
        Set reachables = data.getReachableTypes(false);
        if (null != reachables){
            for (Iterator it = reachables.iterator(); it.hasNext();){
                ConstValue value = (ConstValue) it.next();
                // Only literal constant kinds accepted by isLiteralConst are kept.
                if (this.isLiteralConst(value)){
                    result.add(value);
                }
            }
        }
        return result;
    }

    public List<String> getStringValues(ResolvedType data){
        List<String> result = new ArrayList<>();
        Set reachables = data.getReachableTypes(false);
        if (null != reachables){
            for (Iterator it = reachables.iterator(); it.hasNext();){
                ConstValue value = (ConstValue) it.next();
                if (value instanceof StringConst){
                    String content = ((StringConst) value).getValue();
                    // Empty or null string contents are skipped, and constants of other kinds are
                    // ignored.
                    if (StringUtils.isEmpty(content)){
                        continue;
                    }
                    result.add(content);
                }
            }
        }
        return result;
    }

    private boolean isLiteralConst(ConstValue value){
        // Booleans, integers, floating-point values, strings, nulls and array constants count as
        // literals; any other constant kind gives false.
        if (value instanceof BooleanConstant){
            return true;
        }
        if (value instanceof IntegerConstant){
            return true;
        }
        if (value instanceof FloatingPointConstant){
            return true;
        }
        if (value instanceof StringConst){
            return true;
        }
        if (value instanceof NullConstant){
            return true;
        }
        if (value instanceof IntegerConstant){
            return true;
        }
        if (value instanceof FloatingPointConstant){
            return true;
        }
        if (value instanceof ArrayConstant){
            return true;
        }
        return false;
    }

    /**
     * 跳过括号表达式（可选跳过二元表达式，取其左侧）
     * @param value
     * @param skipBinary
     * @return
     */
    public static ResolvedType skipWrappers(ResolvedType value, boolean skipBinary){
        ResolvedType current = value;
        // Inputs that are not expressions are returned unchanged.
        if (current instanceof Expression){
            while (true){
                // With skipBinary, binary nodes are replaced by their left operand and PointerType
                // wrappers are unwrapped. For ((a + b)) the walk goes wrapper, wrapper, binary,
                // then stops at a; without skipBinary it stops at a + b.
                if (current instanceof BinaryNode && skipBinary){
                    current = ((BinaryNode) current).getLeft();
                    continue;
                }
                if (!isParenthesized(current)){
                    return current;
                }
                current = ((PointerType) current).getPointedType();
            }
        }
        return current;
    }

    /**
     * Treats every PointerType as a parenthesis wrapper.
     */
    private static boolean isParenthesized(ProgramNode node){
        return node instanceof PointerType;
    }

    /**
     * 检查类型的祖先类型中是否包含指定类名
     * @param type
     * @param className
     * @return
     */
    public static boolean implementsType(TypeMeta type, String className){
        if (null == type){
            return false;
        }
        // Each ancestor's qualified name is compared exactly with className; a null type gives
        // false.
        Set ancestors = type.getAncestors();
        for (Iterator it = ancestors.iterator(); it.hasNext();){
            TypeMeta ancestor = (TypeMeta) it.next();
            if (className.equals(getClassName(ancestor))){
                return true;
            }
        }
        return false;
    }

    public boolean implementsAnyType(TypeMeta type, List<String> classNames){
        // Checks every name without stopping early; the result is true if any name matched, and an
        // empty list gives false.
        boolean found = false;
        for (String className : classNames){
            if (implementsType(type, className)){
                found = true;
            }
        }
        return found;
    }

    public boolean hasInterface(TypeMeta type, String className){
        // Only direct super types that are interfaces are checked, unlike implementsType, which
        // scans all ancestors.
        Set interfaces = type.getSuperTypeSet();
        for (Iterator it = interfaces.iterator(); it.hasNext();){
            TypeMeta item = (TypeMeta) it.next();
            if (item.isInterface() && className.equals(getClassName(item))){
                return true;
            }
        }
        return false;
    }

    public boolean implementsMatchingType(TypeMeta type, Pattern pattern){
        Set ancestors = type.getAncestors();
        for (Iterator it = ancestors.iterator(); it.hasNext();){
            TypeMeta ancestor = (TypeMeta) it.next();
            // The pattern must match an ancestor's whole qualified name.
            if (pattern.matcher(getClassName(ancestor)).matches()){
                return true;
            }
        }
        return false;
    }

    public boolean hasMatchingAnnotation(VariableDeclaration decl, Pattern pattern){
        // A variable declaration's annotations come from getAttributes.
        return this.hasMatchingAnnotation(decl.getAttributes(), pattern);
    }

    public boolean hasAnnotation(VariableDeclaration decl, String className){
        return this.hasAnnotation(decl.getAttributes(), className);
    }

    /**
     * 获取函数声明的形参（不含接收者）
     * @param function
     * @return
     */
    public static List<VariableDeclaration> getParameters(FunctionDescriptor function){
        List<VariableDeclaration> result = new ArrayList<>();
        // A descriptor without a declaration gives an empty list, not null.
        FunDecl decl = function.getDeclaration();
        if (null == decl){
            return result;
        }
        List params = decl.getNestedDecls();
        int start;
        try {
            // Declared parameters are sliced with the same receiver offset used for parameter
            // types; the exception path yields an empty list.
            start = ReceiverKind.indexOfKind(function, ReceiverKind.ofIndex(0));
        } catch (ReceiverException ex) {
            start = params.size();
        }
        for (int i = start; i > -1 && i < params.size(); i++){
            result.add((VariableDeclaration) params.get(i));
        }
        return result;
    }

    public boolean hasMatchingAnnotation(FieldMeta field, Pattern pattern){
        // Annotation sources differ by element kind: fields use getContexts, functions use
        // getUsedTypes and types use getAttributes, and the same mapping is used throughout this
        // class.
        return this.hasMatchingAnnotation(field.getContexts(), pattern);
    }

    public boolean hasMatchingAnnotation(FunctionDescriptor function, Pattern pattern){
        return this.hasMatchingAnnotation(function.getUsedTypes(), pattern);
    }

    public boolean hasMatchingAnnotation(TypeMeta type, Pattern pattern){
        return this.hasMatchingAnnotation(type.getAttributes(), pattern);
    }

    public boolean anyFieldHasMatchingAnnotation(TypeMeta type, Pattern pattern){
        // True as soon as one field carries an annotation whose type name fully matches the
        // pattern.
        for (FieldMeta field : this.getFields(type)){
            if (this.hasMatchingAnnotation(field, pattern)){
                return true;
            }
        }
        return false;
    }

    public boolean hasMatchingAnnotation(Set<? extends Environment> annotations, Pattern pattern){
        // A null annotation set gives false; annotations whose type is unresolved are skipped.
        if (null == annotations){
            return false;
        }
        for (Environment annotation : annotations){
            TypeRef type = annotation.getType();
            if (type != null && pattern.matcher(getTypeName(type)).matches()){
                return true;
            }
        }
        return false;
    }

    public boolean isAnnotationOfType(Environment annotation, String className){
        // Null annotation or unresolved type gives false; otherwise the canonical qualified name
        // must equal className exactly.
        if (null == annotation){
            return false;
        }
        TypeRef type = annotation.getType();
        if (null == type){
            return false;
        }
        return className.equals(getTypeName(type));
    }

    public boolean hasAnnotation(FieldMeta field, String className){
        return this.hasAnnotation(field.getContexts(), className);
    }

    public boolean hasAnnotation(FunctionDescriptor function, String className){
        return this.hasAnnotation(function.getUsedTypes(), className);
    }

    public boolean hasAnnotation(TypeMeta type, String className){
        // A null type gives false, while the field and function overloads dereference their
        // argument without a null check.
        if (null == type){
            return false;
        }
        return this.hasAnnotation(type.getAttributes(), className);
    }

    public String getSourceFileName(Language element){
        if (null == element.getSourceFile()){
            return null;
        }
        // The platform-neutral path is reduced to its last segment, so "src/a/B.java" gives
        // "B.java".
        String path = element.getSourceFile().getFile().getPlatformNeutralString();
        if (null == path){
            return null;
        }
        return new File(path).getName();
    }

    public boolean hasAnnotation(Set<? extends Environment> annotations, String className){
        // Same exact-name test as isAnnotationOfType, applied to each element of the set.
        if (null == annotations){
            return false;
        }
        for (Environment annotation : annotations){
            TypeRef type = annotation.getType();
            if (type != null && className.equals(getTypeName(type))){
                return true;
            }
        }
        return false;
    }

    /**
     * 获取元素上指定注解的属性值
     * @param element 类型、字段或函数
     * @param className 注解类名
     * @return
     */
    public PersistentHashMap<String, EnvironmentEntry> getAnnotationValues(Language element, String className){
        Set annotations = null;
        // The annotation source depends on the element kind; callers must pass a type, field or
        // function, since for any other kind annotations is still null when the loop begins.
        if (element instanceof TypeMeta){
            annotations = ((TypeMeta) element).getAttributes();
        } else if (element instanceof FieldMeta){
            annotations = ((FieldMeta) element).getContexts();
        } else if (element instanceof FunctionDescriptor){
            annotations = ((FunctionDescriptor) element).getUsedTypes();
        }
        for (Iterator it = annotations.iterator(); it.hasNext();){
            Environment annotation = (Environment) it.next();
            TypeRef type = annotation.getType();
            if (type != null && className.equals(getTypeName(type))){
                // Returns the attribute entries of the first annotation whose type name matches;
                // no match gives null.
                return annotation.getEntries();
            }
        }
        return null;
    }

    public FunctionDescriptor getEnclosingFunction(ProgramNode node){
        // getRoot yields the enclosing function declaration; a node outside any function gives
        // null.
        FunDecl root = node.getRoot();
        if (null == root){
            return null;
        }
        return root.resolveFunMeta();
    }

    public ElementPath fieldPath(String fieldName){
        // Builds a path of a wildcard step followed by a property step named fieldName.
        return ElementPath.append(ElementPath.EMPTY, new PathElement[]{ElementPath.WILDCARD, new PropertyElement(fieldName, Language2.CSHARP)});
    }

    /**
     * 按最后一个点拆分为包含部分和名称部分
     * @param qualifiedName
     * @return
     */
    public String[] splitQualifiedName(String qualifiedName){
        String[] parts = new String[2];
        // Splits at the last dot, so "a.b.C" gives ["a.b", "C"]. The input must contain a dot,
        // because lastIndexOf returns -1 otherwise and substring(0, -1) throws.
        int lastDot = qualifiedName.lastIndexOf(".");
        parts[0] = qualifiedName.substring(0, lastDot);
        parts[1] = qualifiedName.substring(lastDot + 1);
        return parts;
    }

    public TypeMeta getFieldType(FieldMeta field){
        TypeRef type = field.getType();
        if (null == type){
            return null;
        }
        // A field with an unresolved type gives null before the lookup.
        return type.getTypeMeta();
    }

    public TypeMeta getTypeMeta(TypeRef type){
        // Null-tolerant counterpart of getFieldType for a bare type reference.
        if (null == type){
            return null;
        }
        return type.getTypeMeta();
    }

    private List<DepthEntry<TypeMeta>> collectParents(TypeMeta type, int depth){
        List<DepthEntry<TypeMeta>> result = new ArrayList<>();
        // Depth 0, the starting type itself, is not recorded; direct supertypes get depth 1, their
        // supertypes depth 2, and a type reachable along two paths appears once per path.
        if (depth > 0){
            result.add(new DepthEntry<>(this, type, depth));
        }
        for (TypeMeta parent : type.getSuperTypeSet()){
            result.addAll(this.collectParents(parent, depth + 1));
        }
        return result;
    }

    /**
     * 由函数名、参数名及参数类型组成的签名键（忽略 this 参数）
     * @param function
     * @return
     */
    private String signatureKey(FunctionDescriptor function){
        StringBuilder builder = new StringBuilder();
        List names = function.getParamNames();
        // Parameter type texts are collected in declaration order so that they line up by index
        // with the parameter names.
        List<String> types = Stream.of(function.getParamTypes()).map(type -> type.toString()).collect(Collectors.toList());
        if (names != null && !names.isEmpty()){
            for (int i = 0; i < names.size(); i++){
                // The receiver parameter named "this~" is left out, so an override and the method
                // it overrides produce the same key. For foo(this, int x) the key is "foo~~x~int".
                if (!((String) names.get(i)).equals("this~")){
                    builder.append("~" + (String) names.get(i) + "~" + types.get(i));
                }
            }
        }
        return function.getName() + "~" + builder.toString();
    }

    /**
     * 获取类型自身及从上级类型继承的可见函数，同签名时取层级最近者
     * @param type
     * @return
     */
    public Collection<FunctionDescriptor> getVisibleMethods(TypeMeta type){
        Map<String, DepthEntry<FunctionDescriptor>> methods = new HashMap<>();
        for (FunctionDescriptor function : type.getAllMethods()){
            // The type's own methods go in first at depth 0, so inherited entries never replace
            // them.
            methods.put(this.signatureKey(function), new DepthEntry<>(this, function, 0));
        }
        for (DepthEntry<TypeMeta> parent : this.collectParents(type, 0)){
            for (FunctionDescriptor function : parent.getValue().getAllMethods()){
                // Hidden and private ancestor methods are not inherited and are skipped.
                if (!function.isHidden() && !function.hasModifiers(new Modifier[]{Modifier.PRIVATE})){
                    String key = this.signatureKey(function);
                    if (methods.containsKey(key)){
                        // An existing entry is replaced only by a strictly shallower one; at equal
                        // depth the first one inserted stays.
                        if (methods.get(key).getDepth() > parent.getDepth()){
                            methods.put(key, new DepthEntry<>(this, function, parent.getDepth()));
                        }
                        continue;
                    }
                    methods.put(key, new DepthEntry<>(this, function, parent.getDepth()));
                }
            }
        }
        // The result follows HashMap iteration order, not declaration or depth order.
        return methods.values().stream().map(entry -> entry.getValue()).collect(Collectors.toList());
    }

    public boolean containsCjk(String text){
        if (null == text){
            return false;
        }
        // True on the first CJK character found; null text gives false.
        for (char c : text.toCharArray()){
            if (this.isCjk(c)){
                return true;
            }
        }
        return false;
    }

    /**
     * 检查字符是否属于中日韩文字或全角标点
     * @param c
     * @return
     */
    public boolean isCjk(char c){
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        // The General Punctuation block is included, so an em dash or curly quote in otherwise
        // Latin text also counts.
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    public Environment findAnnotation(TypeMeta type, String className){
        if (null == type){
            return null;
        }
        // Returns the first annotation on the type whose canonical name equals className exactly;
        // a null type gives null.
        for (Iterator it = type.getAttributes().iterator(); it.hasNext();){
            Environment annotation = (Environment) it.next();
            TypeRef annotationType = annotation.getType();
            if (annotationType != null && getTypeName(annotationType).equals(className)){
                return annotation;
            }
        }
        return null;
    }

    public Environment findAnnotation(FieldMeta field, String className){
        if (null == field){
            return null;
        }
        // Same lookup over a field's annotation contexts.
        for (Iterator it = field.getContexts().iterator(); it.hasNext();){
            Environment annotation = (Environment) it.next();
            TypeRef annotationType = annotation.getType();
            if (annotationType != null && getTypeName(annotationType).equals(className)){
                return annotation;
            }
        }
        return null;
    }

    public Environment findAnnotation(FunctionDescriptor function, String className){
        if (null == function){
            return null;
        }
        // Same lookup over a function's annotations, which come from getUsedTypes.
        for (Iterator it = function.getUsedTypes().iterator(); it.hasNext();){
            Environment annotation = (Environment) it.next();
            TypeRef annotationType = annotation.getType();
            if (annotationType != null && getTypeName(annotationType).equals(className)){
                return annotation;
            }
        }
        return null;
    }

    /**
     * 检查外层类型链上是否存在 @Deprecated 标注
     * @param type
     * @return
     */
    public boolean isInDeprecatedOwner(TypeMeta type){
        if (null == type){
            return false;
        }
        // Only enclosing owners are checked, not the type itself; the walk recurses outward until
        // an owner is null or marked deprecated.
        TypeMeta owner = type.getOwner();
        if (null == owner){
            return false;
        }
        if (this.hasAnnotation(owner, "java.lang.Deprecated")){
            return true;
        }
        return this.isInDeprecatedOwner(owner);
    }

    /**
     * 检查上级类型中是否存在 @Deprecated 标注
     * @param type
     * @return
     */
    public boolean hasDeprecatedParent(TypeMeta type){
        if (null == type){
            return false;
        }
        // Recurses depth first through direct supertypes; the type's own annotation is not
        // checked, and an empty or null set gives false.
        PersistentSet<TypeMeta> parents = type.getSuperTypeSet();
        if (parents != null && parents.size() != 0){
            for (TypeMeta parent : parents){
                if (this.hasAnnotation(parent, "java.lang.Deprecated") || this.hasDeprecatedParent(parent)){
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 根据方法及所属类上的 produces 和 ResponseBody 类注解判断响应是否可能为文本内容
     * @param function
     * @return
     */
    public boolean hasTextualResponse(FunctionDescriptor function){
        // Method level first: if any method annotation has a produces entry, the answer is whether
        // some value is textual, e.g. "text/html" gives true and "image/png" gives false. Without
        // produces, the configured flag plus ResponseBody gives true; otherwise the same rules
        // repeat at class level.
        Boolean showJson = ScanConfig.getShowPossibleXssFromJson();
        Set annotations = function.getUsedTypes();
        if (null == annotations){
            return false;
        }
        boolean hasProduces = false;
        boolean producesText = false;
        boolean hasResponseBody = false;
        for (Iterator it = annotations.iterator(); it.hasNext();){
            Environment annotation = (Environment) it.next();
            TypeRef type = annotation.getType();
            if (type != null && "org.springframework.web.bind.annotation.ResponseBody".equals(getTypeName(type))){
                hasResponseBody = true;
            }
            // produces is read from every annotation regardless of its type, so any annotation
            // with that attribute takes part.
            EnvironmentEntry produces = annotation.getEntry("produces");
            if (null == produces){
                continue;
            }
            hasProduces = true;
            if (this.isNonMimeValue(produces.getValue())){
                producesText = true;
            }
        }
        // A method-level produces decides the result outright, so class-level annotations are
        // never consulted in that case.
        if (hasProduces){
            return producesText;
        }
        if (showJson && hasResponseBody){
            return true;
        }
        TypeMeta owner = function.getOwner();
        if (null == owner){
            return false;
        }
        boolean classHasProduces = false;
        boolean classProducesText = false;
        boolean classIsRest = false;
        for (Environment annotation : owner.getAttributes()){
            TypeRef type = annotation.getType();
            if (type != null){
                String name = getTypeName(type);
                // The class counts as REST when annotated with ResponseBody, RestController or
                // RestControllerAdvice.
                if ("org.springframework.web.bind.annotation.ResponseBody".equals(name)
                        || "org.springframework.web.bind.annotation.RestControllerAdvice".equals(name)
                        || "org.springframework.web.bind.annotation.RestController".equals(name)){
                    classIsRest = true;
                }
            }
            EnvironmentEntry produces = annotation.getEntry("produces");
            if (null == produces){
                continue;
            }
            classHasProduces = true;
            if (this.isNonMimeValue(produces.getValue())){
                classProducesText = true;
            }
        }
        // Class-level produces also decides outright, before the REST-plus-flag rule.
        if (classHasProduces){
            return classProducesText;
        }
        if (showJson && classIsRest){
            return true;
        }
        return false;
    }
    
    /**
     * 检查当前节点是否为非模版返回节点（String对象）
     * @param statement
     * @return
     */
    public boolean isPlainStringReturn(TerminalStatement statement){
        // True only for a return inside a request-mapped method whose declared return type and
        // returned value are both java.lang.String, which marks a view name being returned.
        FunDecl func = statement.getRoot();
        if (null == func){
            return false;
        }
        FunctionDescriptor meta = func.resolveFunMeta();
        if (null == meta){
            return false;
        }
        Set usedtypes = meta.getUsedTypes();
        if (null == usedtypes){
            return false;
        }
        boolean hasRequestMapping = false;
        for(Iterator it = usedtypes.iterator();it.hasNext();){
            Environment attr = (Environment)it.next();
            // A null element in the annotation set ends the check with false.
            if (null == attr) {
                return false;
            }
            // Stops at the first annotation that isRequestMappingAnnotation accepts, directly or
            // through a meta-annotation.
            if (this.isRequestMappingAnnotation(attr)){
                hasRequestMapping = true;
                break;
            }
        }
        TypeMeta owner = meta.getOwner();
        if (null == owner){
            return false;
        }
        // The exclusion applies only when both hold: ResponseBody on the method and
        // RestControllerAdvice on the class; either one alone does not exclude.
        if (!hasRequestMapping || (this.hasAnnotation(meta, "org.springframework.web.bind.annotation.ResponseBody") && this.hasAnnotation(owner, "org.springframework.web.bind.annotation.RestControllerAdvice"))){
            return false;
        }
        String Type = this.getTypeName(meta.getMethodType());
        if (!"java.lang.String".equals(Type)){
            return false;
        }
        // Checks the returned node's resolved type as well as the declared return type.
        ResolvedType linkedNode = statement.getLinkedNode();
        if (null == linkedNode){
            return false;
        }
        Type = this.getTypeName(linkedNode.getResolvedType());
        if (!"java.lang.String".equals(Type)){
            return false;
        }
        return true;
    }
    /**
     * 判断是否为注解类型的注解类型.
     *
     * @param data 注释数据，非空
     * @return 如果指定的注释是映射注释或其任何构面，则为 true
     */
    public boolean isRequestMappingAnnotation(Environment data){

        // Accepts the Spring mapping annotations and ExceptionHandler directly, or a custom
        // annotation that is itself annotated with one of them and not with Controller or
        // RestController.
        TypeRef xRefData = data.getType();
        if (xRefData == null){
            return false;
        }
        TypeMeta meta = xRefData.getTypeMeta();
        if (meta == null){
            return false;
        }
        
        String s = this.getClassName(meta);
        // String.matches needs a full match, so GetMapping passes while a name such as
        // MessageMapping does not.
        if ((s != null) && (s.matches("org\\.springframework\\.web\\.bind\\.annotation\\.((Request|Get|Post|Delete|Put|Patch)Mapping|ExceptionHandler)"))){
            return true;
        }
        
        Set<? extends Environment> annotations = meta.getAttributes();
        if (annotations == null){
            return false;
        }
        
        boolean isMapping = false;
        boolean isContoller = false;
        for(Environment dataObj:annotations){
            TypeRef typeRef = dataObj.getType();
            if (typeRef == null){
                continue;
            }
            // Meta-annotations with unresolved types or names are skipped rather than failing the
            // check.
            TypeMeta typeMeta = typeRef.getTypeMeta();
            if (typeMeta == null){
                continue;
            }
            s = this.getClassName(typeMeta);
            if (s == null){
                continue;
            }
            
            if (s.matches("org\\.springframework\\.web\\.bind\\.annotation\\.((Request|Get|Post|Delete|Put|Patch)Mapping|ExceptionHandler)")){
                isMapping = true;
            }
            
            if (("org.springframework.stereotype.Controller".equals(s)) || ("org.springframework.web.bind.annotation.RestController".equals(s))){
                isContoller = true;
            }
            
        }
        
        // A custom annotation counts only when a mapping meta-annotation was seen and no
        // controller stereotype was.
        if (!isMapping || (isContoller)){
            return false;
        }
        return true;

    }
    
    /**
     * 检测是否设置视图表单调用
     * @param funcall
     * @return
     */
    public boolean isSetFormViewCall(FunctionCall funcall){
        // True for a setFormView call on a SimpleFormController descendant whose first real
        // argument resolves to a String, made inside a function with a resolvable owner.
        FunctionDescriptor meta = funcall.resolveFunction();
        if (null == meta){
            return false;
        }
        if (!"setFormView".equals(meta.getName())){
            return false;
        }
        TypeMeta owner = meta.getOwner();
        if (null == owner){
            return false;
        }
        // Matching uses the owner's ancestor set through implementsType.
        if (!this.implementsType(owner, "org.springframework.web.servlet.mvc.SimpleFormController")){
            return false;
        }
        // getArgValues drops the receiver and unwraps variables, so element 0 is the first real
        // argument's final value.
        List<ResolvedType> resolvedTypeList = this.getArgValues(funcall);
        if (resolvedTypeList.isEmpty()){
            return false;
        }
        ResolvedType data = resolvedTypeList.get(0);
        if (null == data){
            return false;
        }
        String typeName = this.getTypeName(data.getResolvedType());
        if (!"java.lang.String".equals(typeName)){
            return false;
        }
        // The enclosing function and its owner must resolve, but no annotation or return-type
        // check is made here, unlike isSetViewNameCall.
        FunDecl root = funcall.getRoot();
        if (null == root){
            return false;
        }
        meta = root.resolveFunMeta();
        if (null == meta){
            return false;
        }
        owner = meta.getOwner();
        if (null == owner){
            return false;
        }
        return true;
    }
    
    /**
     * 检测是否为设置视图名称实例
     * @param funcall
     * @return
     */
    public boolean isSetViewNameCall(FunctionCall funcall){
        FunctionDescriptor meta = funcall.resolveFunction();
        if (null == meta){
            return false;
        }
        TypeMeta owner = meta.getOwner();
        if (null == owner){
            return false;
        }
        String name = meta.getName();
        // Either a constructor or setViewName qualifies; the owner below must then be ModelAndView
        // itself, servlet or portlet.
        if (!SpringMvcAnalyzer.isInitializer(meta) && !"setViewName".equals(name)){
            return false;
        }
        name = this.getClassName(owner);
        // The pattern must match the owner's full qualified name, so a subclass declaring its own
        // method does not qualify.
        if (name == null || !SpringMvcAnalyzer.modelAndViewPattern.matcher(name).matches()){
            return false;
        }
        List<ResolvedType> argValue = this.getArgValues(funcall);
        if (argValue.isEmpty()){
            return false;
        }
        FunDecl root = funcall.getRoot();
        if (null == root){
            return false;
        }
        meta = root.resolveFunMeta();
        if (null == meta){
            return false;
        }
        Set usedtypes = meta.getUsedTypes();
        if (null == usedtypes){
            return false;
        }
        // Same request-mapping scan and ResponseBody-with-RestControllerAdvice exclusion as
        // isPlainStringReturn.
        boolean hasRequestMapping = false;
        for (Iterator it = usedtypes.iterator();it.hasNext();){
            Environment attr = (Environment)it.next();
            if (null == attr){
                return false;
            }
            if (this.isRequestMappingAnnotation(attr)){
                hasRequestMapping = true;
                break;
            }
        }
        owner = meta.getOwner();
        if (null == owner){
            return false;
        }
        if (!hasRequestMapping || (this.hasAnnotation(meta, "org.springframework.web.bind.annotation.ResponseBody") && this.hasAnnotation(owner, "org.springframework.web.bind.annotation.RestControllerAdvice"))){
            return false;
        }
        // The enclosing handler must itself return a ModelAndView.
        name = this.getTypeName(meta.getMethodType());
        if (null == name || !SpringMvcAnalyzer.modelAndViewPattern.matcher(name).matches()){
            return false;
        }
        ResolvedType argValueData = argValue.get(0);
        if (null == argValueData){
            return false;
        }
        // The first real argument must resolve to java.lang.String.
        name = this.getTypeName(argValueData.getResolvedType());
        if (!"java.lang.String".equals(name)){
            return false;
        }
        return true;
    }
    /**
     * 检测是否为Jstl视图请求
     * @param funcall
     * @return
     */
    public boolean isJstlViewCall(FunctionCall funcall){
        // True for a JstlView or InternalResourceView constructor with a String first argument
        // inside a request-mapped handler that returns ModelAndView.
        FunctionDescriptor meta = funcall.resolveFunction();
        if (null == meta){
            return false;
        }
        TypeMeta typeMeta = meta.getOwner();
        if (null == typeMeta){
            return false;
        }
        if (!SpringMvcAnalyzer.isInitializer(meta)){
            return false;
        }
        String className = this.getClassName(typeMeta);
        // Servlet and portlet packages are both accepted, with an exact class-name match on the
        // constructor's owner.
        if (null == className || !className.matches("org\\.springframework\\.web\\.(servlet|portlet)\\.view\\.(Jstl|InternalResource)View")){
            return false;
        }
        List<ResolvedType> argValue = this.getArgValues(funcall);
        if (argValue.isEmpty()){
            return false;
        }
        FunDecl root = funcall.getRoot();
        if (null == root){
            return false;
        }
        meta = root.resolveFunMeta();
        if (null == meta){
            return false;
        }
        Set usedtypes = meta.getUsedTypes();
        if (null == usedtypes){
            return false;
        }
        boolean hasRequestMapping = false;
        for(Iterator it = usedtypes.iterator(); it.hasNext();) {
            Environment attr = (Environment)it.next();
            if (null == attr){
                return false;
            }
            if (this.isRequestMappingAnnotation(attr)){
                hasRequestMapping = true;
                break;
            }
        }
        typeMeta = meta.getOwner();
        if (null == typeMeta){
            return false;
        }
        // Same exclusion as the other view checks: ResponseBody on the method together with
        // RestControllerAdvice on the class.
        if (!hasRequestMapping || (this.hasAnnotation(meta, "org.springframework.web.bind.annotation.ResponseBody") && this.hasAnnotation(typeMeta, "org.springframework.web.bind.annotation.RestControllerAdvice"))){
            return false;
        }
        className = this.getTypeName(meta.getMethodType());
        if (null == className || !SpringMvcAnalyzer.modelAndViewPattern.matcher(className).matches()){
            return false;
        }
        ResolvedType resolvedType = argValue.get(0);
        if (null == resolvedType){
            return false;
        }
        className = this.getTypeName(resolvedType.getResolvedType());
        if (!"java.lang.String".equals(className)){
            return false;
        }
        return true;
    }
    /**
     * 检测是否为支持成功后呈现的视图
     * @param funcall
     * @return
     */
    public boolean isSetSuccessViewCall(FunctionCall funcall){
        // Mirror of isSetFormViewCall for setSuccessView, with the same argument and
        // enclosing-function requirements.
        FunctionDescriptor meta = funcall.resolveFunction();
        if (null == meta){
            return false;
        }
        if (!"setSuccessView".equals(meta.getName())){
            return false;
        }
        TypeMeta owner = meta.getOwner();
        if (null == owner){
            return false;
        }
        if (!this.implementsType(owner, "org.springframework.web.servlet.mvc.SimpleFormController")){
            return false;
        }	
        List<ResolvedType> resolvedTypeList = this.getArgValues(funcall);
        if (resolvedTypeList.isEmpty()){
            return false;
        }
        ResolvedType data = resolvedTypeList.get(0);
        if (null == data){
            return false;
        }
        String typeName = this.getTypeName(data.getResolvedType());
        if (!"java.lang.String".equals(typeName)){
            return false;
        }
        FunDecl root = funcall.getRoot();
        if (null == root){
            return false;
        }
        meta = root.resolveFunMeta();
        if (null == meta){
            return false;
        }
        owner = meta.getOwner();
        if (null == owner){
            return false;
        }
        return true;	
    }
    /**
     * 检测函数调用是否为要内容类型中带参数的视图
     * @param funcall
     * @return
     */
    public boolean isControllerViewCall(FunctionCall funcall){
        // True when setFormView or a constructor on a type with a ModelAndView ancestor receives a
        // ModelAndView as its first argument inside a Controller implementation whose method
        // returns ModelAndView.
        FunctionDescriptor meta = funcall.resolveFunction();
        if (null == meta){
            return false;
        }
        if (!"setFormView".equals(meta.getName()) && !SpringMvcAnalyzer.isInitializer(meta)){
            return false;
        }
        TypeMeta owner = meta.getOwner();
        if (null == owner){
            return false;
        }
        // Here the owner only needs some ancestor matching the pattern, unlike the exact owner
        // match in isSetViewNameCall.
        if (!this.implementsMatchingType(owner, SpringMvcAnalyzer.modelAndViewPattern)){
            return false;
        }
        List<ResolvedType> resolvedTypeList = this.getArgValues(funcall);
        if (resolvedTypeList.isEmpty()){
            return false;
        }
        ResolvedType data = resolvedTypeList.get(0);
        if (null == data){
            return false;
        }
        String className = this.getTypeName(data.getResolvedType());
        // The first argument's type, not String, must be ModelAndView.
        if (null == className || !SpringMvcAnalyzer.modelAndViewPattern.matcher(className).matches()){
            return false;
        }
        FunDecl root = funcall.getRoot();
        if (null == root){
            return false;
        }
        meta = root.resolveFunMeta();
        if (null == meta){
            return false;
        }
        owner = meta.getOwner();
        if (null == owner){
            return false;
        }
        // The enclosing class must descend from the Controller interface, not carry a request
        // mapping annotation.
        if (!this.implementsType(owner, "org.springframework.web.servlet.mvc.Controller")){
            return false;
        }
        className = this.getTypeName(meta.getMethodType());
        if (null == className || !SpringMvcAnalyzer.modelAndViewPattern.matcher(className).matches()){
            return false;
        }
        return true;
    }
    /**
     * 检查是否实现URL配置信息检测
     * @param funcall
     * @return
     */
    public boolean isSetUrlCall(FunctionCall funcall){
        // True for setUrl declared on AbstractUrlBasedView with a String first argument inside a
        // request-mapped handler returning ModelAndView.
        FunctionDescriptor meta = funcall.resolveFunction();
        if (null == meta){
            return false;
        }
        TypeMeta typeMeta = meta.getOwner();
        if (null == typeMeta){
            return false;
        }
        if (!"setUrl".equals(meta.getName())){
            return false;
        }
        String className = this.getClassName(typeMeta);
        // The owner of the resolved setUrl must be exactly AbstractUrlBasedView in the servlet or
        // portlet package.
        if (null == className || !className.matches("org\\.springframework\\.web\\.(servlet|portlet)\\.view\\.AbstractUrlBasedView")){
            return false;
        }
        List<ResolvedType> resolvedTypeList = this.getArgValues(funcall);
        if (resolvedTypeList.isEmpty()){
            return false;
        }
        FunDecl root = funcall.getRoot();
        if (null == root){
            return false;
        }
        meta = root.resolveFunMeta();
        if (null == meta){
            return false;
        }
        Set usedTypes = meta.getUsedTypes();
        if (null == usedTypes){
            return false;
        }
        boolean hasRequestMapping = false;
        for(Iterator it = usedTypes.iterator();it.hasNext();){
            Environment attr = (Environment)it.next();
            if (null == attr){
                return false;
            }
            if (this.isRequestMappingAnnotation(attr)){
                hasRequestMapping = true;
                break;
            }
        }
        typeMeta = meta.getOwner();
        if (null == typeMeta){
            return false;
        }
        if (!hasRequestMapping || (this.hasAnnotation(meta, "org.springframework.web.bind.annotation.ResponseBody") && this.hasAnnotation(typeMeta, "org.springframework.web.bind.annotation.RestControllerAdvice"))){
            return false;
        }
        className = this.getTypeName(meta.getMethodType());
        if (null == className || !SpringMvcAnalyzer.modelAndViewPattern.matcher(className).matches()){
            return false;
        }
        ResolvedType resolvedType = resolvedTypeList.get(0);
        if (null == resolvedType){
            return false;
        }
        className = this.getTypeName(resolvedType.getResolvedType());
        if (!"java.lang.String".equals(className)){
            return false;
        }
        return true;
    }
    
    /**
     * 检查是否非MIME类型
     * @param exprValue
     * @return
     */
    public boolean isNonMimeValue(ConstValue exprValue){
        // A null value counts as non-binary and gives true. Strings give true when not binary;
        // arrays give true when any string element is not binary, and non-string elements are
        // ignored; other kinds give false.
        if (null == exprValue){
            return true;
        }
        if (exprValue instanceof StringConst){
            String content = ((StringConst)exprValue).getValue();
            if ((null != content) && (!this.isBinaryMimeType(content))){
                return true;
            }
        }else if (exprValue instanceof ArrayConstant){
            List contents = ((ArrayConstant)exprValue).getContents();
            if (null != contents){
                for(Iterator exprit = contents.iterator();exprit.hasNext();){
                    ConstValue expr = (ConstValue)exprit.next();
                    if (expr instanceof StringConst){
                        String content = ((StringConst)expr).getValue();
                        if ((null != content) && (!this.isBinaryMimeType(content))){
                            return true;
                        }
                    }
                }                    
            }
        }
        return false;
    }
    /**
     * 检查是否为二进制MIME类型
     * @param str
     * @return
     */
    public boolean isBinaryMimeType(String str){
        // Requires a known top-level media type followed by a slash, case-insensitive with leading
        // spaces allowed; anything else, such as "foo", gives false and is therefore treated as
        // textual.
        if (!str.matches("(?i)^\\s*(image|application|chemical|x-conference|model|video|audio|text|message|font|drawing|java|multipart)/.*")){
            return false;
        }
        // Plain text and tabular types such as text/csv or application/comma-separated-values
        // count as binary here.
        if ((str.matches("(?i)^\\s*text/plain.*")) || (str.matches("(?i)^\\s*(image|application|chemical|x-conference|model|video|audio|text|message|font|drawing|java|multipart)/(tsv|csv|excel|(comma|tab)-separated-values).*"))){
            return true;            
        }else{
            // With the JSON flag off, any JSON type counts as binary; with it on, JSON falls
            // through to the markup check below and gives false. For example, application/json
            // gives true with the flag off and false with it on.
            if (!ScanConfig.getShowPossibleXssFromJson() && str.matches("(?i).*json.*")){
                return true;
            }
            // Types naming css, javascript, html, xml or json are textual; every other type under
            // a known prefix, such as application/pdf, gives true.
            if (str.matches("(?i).*(css|javascript|html|xml|json).*")){
                return false;
            }
        }
        return true;
    }

    /**
     * Compiled once in the static block and used for full matches against qualified class names.
     */
    private static Pattern modelAndViewPattern;
    
    static {
        SpringMvcAnalyzer.modelAndViewPattern = Pattern.compile("org\\.springframework\\.web\\.(servlet|portlet)\\.ModelAndView");
    }
    public static FunctionDescriptor findGetter(String fieldName, TypeMeta owner) {
        return SpringMvcAnalyzer.findGetter(fieldName, owner, true);
    }

    public static FunctionDescriptor findGetter(String fieldName, TypeMeta owner, boolean validateFirst){
        if (StringUtils.isBlank(fieldName)) {
            return null;
        }
        // With validateFirst, the first letter of the field is upper-cased, so "name" becomes
        // "getName". The blank check above guarantees at least one character, so substring(3, 4)
        // is in range.
        String getterName = "get" + fieldName;
        if (validateFirst){
            String prefix = getterName.substring(0, 3);
            String letter = getterName.substring(3, 4).toUpperCase();
            String suffix = getterName.substring(4);
            getterName = prefix + letter + suffix;
        }
        // Only candidates with no parameters after the receiver qualify; after sorting, the first
        // one is returned, or null when none qualify.
        List<FunctionDescriptor> functions = owner.findMethods(getterName).stream().filter(function -> SpringMvcAnalyzer.getParamExprs(function).size() == 0).collect(Collectors.toList());
        functions.sort(new OwnerFirstComparator(owner));
        return functions.isEmpty() ? null : functions.get(0);
    }

    public static FunctionDescriptor findSetter(String fieldName, TypeRef declType, TypeMeta owner){
        return SpringMvcAnalyzer.findSetter(fieldName, declType, owner, true);
    }

    public static FunctionDescriptor findSetter(String fieldName, TypeRef declType, TypeMeta owner, boolean validateFirst){
        if (StringUtils.isBlank(fieldName)) {
            return null;
        }
        if (declType == null) {
            return null;
        }
        // The expected parameter type is resolved once and reused by every candidate in the
        // filter.
        TypeMeta expectedParamType = declType.getTypeMeta();
        String setterName = "set" + fieldName;
        if (validateFirst){
            String prefix = setterName.substring(0, 3);
            String letter = setterName.substring(3, 4).toUpperCase();
            String suffix = setterName.substring(4);
            setterName = prefix + letter + suffix;
        }
        // A candidate must take exactly one non-receiver parameter, whose type reference is
        // identical to declType or whose type is among the declared type's ancestors. A field of
        // type ArrayList accepts setItems(List) when List is in ArrayList's ancestors.
        List<FunctionDescriptor> functions = owner.findMethods(setterName).stream().filter(function -> {
            List<TypeRef> params = SpringMvcAnalyzer.getParamExprs(function);
            if (params.size() != 1) {
                return false;
            } else {
                TypeRef paramTypeRef = params.get(0);
                // Identity comparison on the reference; other candidates are judged by their
                // resolved types below.
                if (paramTypeRef == declType) {
                    return true;
                } else {
                    TypeMeta paramType = paramTypeRef.getTypeMeta();
                    if (paramType == null) {
                        return false;
                    } else {
                        return expectedParamType != null && expectedParamType.getAncestors().contains(paramType);
                    }
                }
            }
        }).collect(Collectors.toList());
        // Sorted with NodeOrderComparator, and the first candidate after sorting wins.
        functions.sort(new NodeOrderComparator(declType, owner));
        return functions.isEmpty() ? null : functions.get(0);
    }

    public static String decapitalize(String str) {
        if (str != null && str.length() != 0) {
            // Keeps names whose first two characters are both upper case: "URL" stays "URL",
            // "Name" becomes "name" and "A" becomes "a". Null or empty input is returned as is.
            if (str.length() > 1 && Character.isUpperCase(str.charAt(1)) && Character.isUpperCase(str.charAt(0))) {
                return str;
            } else {
                char[] chars = str.toCharArray();
                chars[0] = Character.toLowerCase(chars[0]);
                return new String(chars);
            }
        } else {
            return str;
        }
    }

    public static boolean isGetter(FunctionDescriptor function) {
        // Strict form: the declaration name must match the field's get or is name.
        return isFieldGetter(function, true);
    }

    public static boolean isFieldGetter(FunctionDescriptor function, boolean validate) {
        // A descriptor without a declaration is counted as a getter.
        if (!function.hasDeclaration()) {
            return true;
        } else {
            @Nullable FunDecl decl = function.getDeclaration();
            if (decl == null) {
                return false;
            } else {
                // The block that this code uses as the function body must hold exactly one
                // statement, a CastNode returning a field expression.
                Block body = decl.getReturnType();
                if (body == null) {
                    return false;
                } else {
                    List<Statement> children = body.getChildren();
                    if (children != null && children.size() == 1) {
                        Statement childStatement = children.get(0);
                        if (!(childStatement instanceof CastNode)) {
                            return false;
                        } else {
                            ResolvedType exprj = ((CastNode)childStatement).getLinkedNode();
                            if (!(exprj instanceof BlockExpression)) {
                                return false;
                            } else {
                                // The field name comes from the returned expression; its absence
                                // means the body does not return a plain field.
                                String fieldName = ((BlockExpression)exprj).getFieldName();
                                if (fieldName == null) {
                                    return false;
                                } else {
                                    String getterName1 = "get" + fieldName;
                                    String getterName2 = "is" + fieldName;
                                    String declName = decl.getName();
                                    // With validate, the name must equal "get" or "is" plus the
                                    // field ignoring case; getCount returning this.count passes,
                                    // since "getcount" equals "getCount" ignoring case.
                                    if (validate) {
                                        if (!getterName1.equalsIgnoreCase(declName) && !getterName2.equalsIgnoreCase(declName)) {
                                            return false;
                                        }
                                    } else if (!getterName1.equalsIgnoreCase(declName) && !getterName2.equalsIgnoreCase(declName) && !hasMatchingSetter(function, fieldName)) {
                                        return false;
                                    }

                                    return true;
                                }
                            }
                        }
                    } else {
                        return false;
                    }
                }
            }
        }
    }

    /**
     * 检查所属类型中是否存在仅为该字段赋值的 setter
     * @param getter getter函数
     * @param fieldName 字段名
     * @return
     */
    private static boolean hasMatchingSetter(FunctionDescriptor getter, String fieldName) {
        String getterName = getter.getName();
        if (getterName != null && getterName.startsWith("get")) {
            // The setter name replaces the leading "get" with "set": "getFoo" gives "setFoo".
            // Getter names that do not start with "get", such as "isFoo", give false.
            String setterName = "set" + getterName.substring(3);
            TypeMeta owner = getter.getOwner();
            if (owner == null) {
                return false;
            } else {
                List<FunctionDescriptor> allMethods = owner.getAllMethods();
                Iterator<FunctionDescriptor> it = allMethods.iterator();
                
                // The nested loops form a filter chain over the owner's methods. Each method must
                // match the setter name ignoring case, have a declaration and exactly one
                // parameter, and have a body of two statements whose second is a tool-generated
                // terminal statement; failing any test moves to the next method.
                while(true) {
                    FunctionDescriptor setter;
                    @Nullable FunDecl setterDecl;
                    List params;
                    Block body;
                    List children;
                    Statement childStatement;
                    ResolvedType value;
                    do {
                        do {
                            do {
                                do {
                                    do {
                                        do {
                                            do {
                                                do {
                                                    // Running out of methods ends the search with false.
                                                    if (!it.hasNext()) {
                                                        return false;
                                                    }

                                                    setter = it.next();
                                                } while(!setterName.equalsIgnoreCase(setter.getName()));

                                                setterDecl = setter.getDeclaration();
                                            } while(setterDecl == null);

                                            params = SpringMvcAnalyzer.getParameters(setter);
                                        } while(params.size() != 1);

                                        body = setterDecl.getReturnType();
                                    } while(body == null);

                                    children = body.getChildren();
                                } while(children == null);
                            } while(children.size() != 2);

                            childStatement = (Statement)children.get(1);
                        } while(!(childStatement instanceof TerminalStatement));
                    } while(!((TerminalStatement)childStatement).isToolGenerated());

                    // The first statement of the body must be an assignment to the same field.
                    childStatement = (Statement)children.get(0);
                    if (childStatement instanceof Assignment) {
                        Expression target = ((Assignment)childStatement).getTarget();
                        if (target instanceof BlockExpression && fieldName.equals(((BlockExpression)target).getFieldName())) {
                            value = ((Assignment)childStatement).getValue();
                            // The assigned value must be a variable declared as the setter's
                            // single parameter, i.e. this.field = param.
                            if (value instanceof VarNode && ((VarNode)value).getVarDecl() == params.get(0)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } else {
            return false;
        }
    }
    /**
     * 检查是否为返回字符串的公共非静态方法（不含字段 getter）
     * @param method 函数描述
     * @return
     */
    public static boolean isStringAccessor(FunctionDescriptor method){
        // The lenient getter test is used, so methods without a declaration are also excluded
        // here.
        if (SpringMvcAnalyzer.isFieldGetter(method, false)){
            return false;
        }
        // The method must be public and must not be static.
        if (method.hasModifiers(new Modifier[]{Modifier.STATIC}) || !method.hasModifiers(new Modifier[]{Modifier.PUBLIC})){
            return false;
        }
        // The declared return type must be exactly java.lang.String.
        if (!"java.lang.String".equals(getTypeName(method.getMethodType()))){
            return false;
        }
        return true;
    }
    
    /**
     * 检查是否为Mapping注解配置
     * @param data
     * @return
     */
    public boolean isMappingOrModelAttribute(Environment data){

        // Same logic as isRequestMappingAnnotation, with ModelAttribute also accepted directly but
        // not as a meta-annotation.
        TypeRef xRefData = data.getType();
        if (xRefData == null){
            return false;
        }
        TypeMeta meta = xRefData.getTypeMeta();
        if (meta == null){
            return false;
        }
        
        String s = this.getClassName(meta);
        // Exact name test that runs before the mapping regex.
        if ("org.springframework.web.bind.annotation.ModelAttribute".equals(s)){
            return true;
        }
        
        if ((s != null) && (s.matches("org\\.springframework\\.web\\.bind\\.annotation\\.((Request|Get|Post|Delete|Put|Patch)Mapping|ExceptionHandler)"))){
            return true;
        }
        
        Set<? extends Environment> annotations = meta.getAttributes();
        if (annotations == null){
            return false;
        }
        
        boolean isMapping = false;
        boolean isContoller = false;
        for(Environment dataObj:annotations){
            TypeRef typeRef = dataObj.getType();
            if (typeRef == null){
                continue;
            }
            TypeMeta typeMeta = typeRef.getTypeMeta();
            if (typeMeta == null){
                continue;
            }
            s = this.getClassName(typeMeta);
            if (s == null){
                continue;
            }
            
            if (s.matches("org\\.springframework\\.web\\.bind\\.annotation\\.((Request|Get|Post|Delete|Put|Patch)Mapping|ExceptionHandler)")){
                isMapping = true;
            }
            
            if (("org.springframework.stereotype.Controller".equals(s)) || ("org.springframework.web.bind.annotation.RestController".equals(s))){
                isContoller = true;
            }
            
        }
        
        // A meta-annotation counts only with a mapping and without a controller stereotype, as in
        // isRequestMappingAnnotation.
        if (!isMapping || (isContoller)){
            return false;
        }
        return true;

    }
    
    /**
     * 查找当前字符串类型的数据对象
     * @param data
     * @return
     */
    public Set<String> getStringValueSet(ResolvedType data){
        // Unlike getStringValues, empty strings are kept and repeated values collapse into one set
        // entry.
        Set set = new HashSet();
        Set reachables = data.getReachableTypes(false);
        for (Iterator it = reachables.iterator(); it.hasNext();) {
            ConstValue orig = (ConstValue)it.next();
            // Constants that are not strings are skipped; every element of the reachable set is
            // cast to ConstValue first.
            if (!(orig instanceof StringConst)) continue;
            set.add(((StringConst) orig).getValue());
        }
        return set;
    }
    
}
