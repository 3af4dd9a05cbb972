package cn.com.solbevel;

import java.util.List;
import java.util.Map;

/**
 * Attributes of a function declaration. Lists and maps start null, not empty. Setters keep the
 * caller's instances and getters return them, so changes on either side are shared.
 */
public class FunctionDeclData extends AstAttributes {
    private String functionName;
    private String returnType;
    private String qualifier;

    private String sourceName;
    private String signature;
    private Language2 environment;
    private FunctionDescriptor scope;
    /**
     * varargs, inlineFlag and synchronizedFlag all default to false.
     */
    private boolean varargs;
    private ModifierSet modifierFlags;
    private CompositeNode receiver;
    private List<NamedNode2> parameters;
    private List<Element2> typeParams;
    private List<String> imports;

    private Block body;
    private List<CompositeNode> thrownTypes;
    /**
     * Both maps are keyed by name. Under the Map contract a second put with the same name replaces
     * the first.
     */
    private Map<String, Element2> localTypes;
    private Map<String, Statement> localVars;

    /**
     * Boxed, so null means no line was recorded. Unboxing a null to int throws
     * NullPointerException.
     */
    private Integer lineNumber;

    private List<ProgramNode> statements;

    private MatchMode resolver;

    /**
     * Kept apart from modifierFlags; nothing here keeps them consistent.
     */
    private boolean inlineFlag;
    private boolean synchronizedFlag;

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    public String getQualifier() {
        return qualifier;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Language2 getEnvironment() {
        return environment;
    }

    public void setEnvironment(Language2 environment) {
        this.environment = environment;
    }

    public FunctionDescriptor getScope() {
        return scope;
    }

    public void setScope(FunctionDescriptor scope) {
        this.scope = scope;
    }

    public boolean isVarargs() {
        return varargs;
    }

    public void setVarargs(boolean varargs) {
        this.varargs = varargs;
    }

    public ModifierSet getModifierFlags() {
        return modifierFlags;
    }

    public void setModifierFlags(ModifierSet modifierFlags) {
        this.modifierFlags = modifierFlags;
    }

    public CompositeNode getReceiver() {
        return receiver;
    }

    public void setReceiver(CompositeNode receiver) {
        this.receiver = receiver;
    }

    public List<NamedNode2> getParameters() {
        return parameters;
    }

    public void setParameters(List<NamedNode2> parameters) {
        this.parameters = parameters;
    }

    public List<Element2> getTypeParams() {
        return typeParams;
    }

    public void setTypeParams(List<Element2> typeParams) {
        this.typeParams = typeParams;
    }

    public List<String> getImports() {
        return imports;
    }

    public void setImports(List<String>  imports) {
        this.imports = imports;
    }

    public Block getBody() {
        return body;
    }

    public void setBody(Block body) {
        this.body = body;
    }

    public List<CompositeNode>  getThrownTypes() {
        return thrownTypes;
    }

    public void setThrownTypes(List<CompositeNode>  thrownTypes) {
        this.thrownTypes = thrownTypes;
    }

    public Map<String, Element2> getLocalTypes() {
        return localTypes;
    }

    public void setLocalTypes(Map<String, Element2> localTypes) {
        this.localTypes = localTypes;
    }

    public Map<String, Statement>  getLocalVars() {
        return localVars;
    }

    public void setLocalVars(Map<String, Statement> localVars) {
        this.localVars = localVars;
    }

    public Integer getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(Integer lineNumber) {
        this.lineNumber = lineNumber;
    }

    public List<ProgramNode> getStatements() {
        return statements;
    }

    public void setStatements(List<ProgramNode> list) {
        this.statements=list;
    }

    public MatchMode getResolver() {
        return resolver;
    }

    public void setResolver(MatchMode resolver) {
        this.resolver = resolver;
    }

    public boolean isInlineFlag() {
        return inlineFlag;
    }

    public void setInlineFlag(boolean inlineFlag) {
        this.inlineFlag = inlineFlag;
    }

    public boolean isSynchronizedFlag() {
        return synchronizedFlag;
    }

    public void setSynchronizedFlag(boolean synchronizedFlag) {
        this.synchronizedFlag = synchronizedFlag;
    }
}
