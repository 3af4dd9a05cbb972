/*
 * Mutable attribute record for a function declaration. It extends AstAttributes with names, a
 * Language2 environment, a FunctionDescriptor scope, modifiers, declaration lists, a body Block,
 * symbol maps, a node list, a LazyNodeRef and flags. Each accessor pair stores or returns a field
 * reference with no copying or checks, and every object field is null until set. Many accessor
 * names differ from the field they use, so the comments below name the field each pair touches.
 * isStatic is the only method that computes anything.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.Map;

public class FunctionDeclData extends AstAttributes {
    private String functionName;
    private String returnType;
    private String qualifier;

    private String sourceName;
    private String signature;
    private Language2 environment;
    private FunctionDescriptor scope;
    private boolean varargs;
    private ModifierSet modifierFlags;
    private CompositeNode receiver;
    private List<TypeParamDecl> parameters;
    private List<VariableDeclaration> typeParams;
    private List<String> imports;

    private Block body;
    private List<CompositeNode> thrownTypes;
    private Map<String, VariableDeclaration> localTypes;
    private Map<String, Statement> localVars;

    private Integer lineNumber;

    private List<ProgramNode> statements;

    private LazyNodeRef resolver;

    private boolean inlineFlag;
    private boolean synchronizedFlag;

    public String getSimpleName() {
        return functionName;
    }

    public void setSimpleName(String functionName) {
        this.functionName = functionName;
    }

    /**
     * Reads and writes the returnType field.
     */
    public String getOwner() {
        return returnType;
    }

    public void setOwner(String returnType) {
        this.returnType = returnType;
    }

    /**
     * Reads and writes the qualifier field.
     */
    public String getFullName() {
        return qualifier;
    }

    public void setFullName(String qualifier) {
        this.qualifier = qualifier;
    }

    /**
     * Reads and writes the sourceName field.
     */
    public String getKey() {
        return sourceName;
    }

    public void setKey(String sourceName) {
        this.sourceName = sourceName;
    }

    /**
     * Reads and writes the signature field.
     */
    public String getPackage() {
        return signature;
    }

    public void setPackage(String signature) {
        this.signature = signature;
    }

    public Language2 getLanguage() {
        return environment;
    }

    public void setLanguage(Language2 environment) {
        this.environment = environment;
    }

    public FunctionDescriptor getScope() {
        return scope;
    }

    public void setScope(FunctionDescriptor scope) {
        this.scope = scope;
    }

    public boolean isVarArgs() {
        return varargs;
    }

    public void setVarArgs(boolean varargs) {
        this.varargs = varargs;
    }

    public ModifierSet getModifierSet() {
        return modifierFlags;
    }

    public void setModifierSet(ModifierSet modifierFlags) {
        this.modifierFlags = modifierFlags;
    }

    /**
     * Reads and writes the receiver field.
     */
    public CompositeNode getNameNode() {
        return receiver;
    }

    public void setNameNode(CompositeNode receiver) {
        this.receiver = receiver;
    }

    /**
     * Reads and writes the parameters list of TypeParamDecl.
     */
    public List<TypeParamDecl> getMembers() {
        return parameters;
    }

    public void setMembers(List<TypeParamDecl> parameters) {
        this.parameters = parameters;
    }

    /**
     * Reads and writes the typeParams list of VariableDeclaration.
     */
    public List<VariableDeclaration> getNestedDecls() {
        return typeParams;
    }

    public void setNestedDecls(List<VariableDeclaration> typeParams) {
        this.typeParams = typeParams;
    }

    /**
     * Reads and writes the imports list of strings.
     */
    public List<String> getModifierList() {
        return imports;
    }

    public void setModifierList(List<String>  imports) {
        this.imports = imports;
    }

    /**
     * Reads and writes the body Block field.
     */
    public Block getReturnType() {
        return body;
    }

    public void setReturnType(Block body) {
        this.body = body;
    }

    /**
     * Reads and writes the thrownTypes list.
     */
    public List<CompositeNode>  getArgDecls() {
        return thrownTypes;
    }

    public void setArgDecls(List<CompositeNode>  thrownTypes) {
        this.thrownTypes = thrownTypes;
    }

    /**
     * Reads and writes the localTypes map, keyed by name string.
     */
    public Map<String, VariableDeclaration> getVariableMap() {
        return localTypes;
    }

    public void setVariableMap(Map<String, VariableDeclaration> localTypes) {
        this.localTypes = localTypes;
    }

    /**
     * Reads and writes the localVars map of Statement values.
     */
    public Map<String, Statement>  getSymbols() {
        return localVars;
    }

    public void setSymbols(Map<String, Statement> localVars) {
        this.localVars = localVars;
    }

    /**
     * Reads and writes the lineNumber field, an Integer that is null until set.
     */
    public Integer getNodeId() {
        return lineNumber;
    }

    public void setNodeId(Integer lineNumber) {
        this.lineNumber = lineNumber;
    }

    public List<ProgramNode> getNodes() {
        return statements;
    }

    public void setNodes(List<ProgramNode> list) {
        this.statements=list;
    }

    public LazyNodeRef getNodeRef() {
        return resolver;
    }

    public void setNodeRef(LazyNodeRef resolver) {
        this.resolver = resolver;
    }

    /**
     * Reads and writes inlineFlag.
     */
    public boolean isConstant() {
        return inlineFlag;
    }

    public void setConstant(boolean inlineFlag) {
        this.inlineFlag = inlineFlag;
    }

    /**
     * Reads and writes synchronizedFlag.
     */
    public boolean isDone() {
        return synchronizedFlag;
    }

    public void setDone(boolean synchronizedFlag) {
        this.synchronizedFlag = synchronizedFlag;
    }

    /**
     * Asks modifierFlags whether it holds STATIC, so this throws NullPointerException until
     * setModifierSet has stored a non-null set.
     */
    public boolean isStatic() {
        return modifierFlags.hasAll(Modifier.STATIC);
    }
}
