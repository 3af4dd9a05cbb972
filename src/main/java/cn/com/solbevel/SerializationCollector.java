/*
 * Walks a block once and fills three lists that SerializationRule intersects. serializableFields
 * holds instance-field accesses inside recognised serialization callbacks of a type with
 * System.SerializableAttribute. referencedFields holds field accesses used directly as assignment
 * values. listedFields holds field accesses passed as call arguments under a SingleChildBlock. The
 * getters return the live lists, which SerializationRule edits in place after the walk, and the
 * owner rule supplies the annotation and argument lookups.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

class SerializationCollector  extends DefaultNodeVisitor<Object, Object> {
    private List<FieldAccessExpr> serializableFields = new ArrayList<FieldAccessExpr>();
    private List<FieldAccessExpr> referencedFields = new ArrayList<FieldAccessExpr>();
    private List<FieldAccessExpr> listedFields = new ArrayList<FieldAccessExpr>();

    final SerializationRule owner;

    SerializationCollector(SerializationRule owner) {
        this.owner = owner;
    }

    public List<FieldAccessExpr> getSerializableFields() {
        return serializableFields;
    }

    public List<FieldAccessExpr> getReferencedFields() {
        return referencedFields;
    }

    public List<FieldAccessExpr> getListedFields() {
        return listedFields;
    }

    /**
     * collect serializable fields accessed in serialization callbacks.
     */
    @Override
    public Object visit(FieldAccessExpr node, Object data) {
        collectSerializable(node);

        super.accept(node, data);
        return null;
    }

    private void collectSerializable(FieldAccessExpr node) {
        if (node == null) {
            return;
        }

        // A field passes only if it is an instance field, lacks System.NonSerializedAttribute, and
        // has a declaring type that carries System.SerializableAttribute. Each failing check
        // returns early without recording anything.
        FieldMeta fieldMeta = node.getField();

        if (fieldMeta.isStatic()) {

            return;
        }

        // serialized?
        if (owner.hasAnnotation(fieldMeta, "System.NonSerializedAttribute")) {

            return;
        }

        TypeMeta declaringType = fieldMeta.getOwner();
        if (declaringType == null) {

            return;
        }

        // declaring type serialized?
        if (!owner.hasAnnotation(declaringType, "System.SerializableAttribute")) {

            return;
        }

        // The access must sit inside a function whose default descriptor resolves, because the
        // callback test works on that descriptor.
        FunDecl funcDecl = node.getRoot();
        if (funcDecl == null) {

            return;
        }

        FunctionDescriptor owningFunction = funcDecl.getDefaultFunMeta();
        if (owningFunction == null) {

            return;
        }

        if (!isSerializationCallback(owningFunction, fieldMeta)) {

            return;
        }

        serializableFields.add(node);
    }

    /**
     * collect referenced fields.
     */
    @Override
    public Object visit(Assignment node, Object data) {
        collectReferenced(node);

        super.accept(node, data);
        return null;
    }

    private void collectReferenced(Assignment node) {
        if (node == null) {
            return;
        }

        ResolvedType value = node.getValue();
        if (value == null) {
            return;
        }

        if (!(value instanceof FieldAccessExpr)) {
            return;
        }

        // Only a value that is itself a FieldAccessExpr is kept; a field inside a larger value
        // expression is not recorded here.
        referencedFields.add((FieldAccessExpr)value);
    }

    /**
     * collect listed fields
     */
    @Override
    public Object visit(SingleChildBlock node, Object data) {
        collectListed(node);

        super.accept(node, data);
        return null;
    }

    private void collectListed(SingleChildBlock node) {
        if (node == null) {
            return;
        }

        FunctionCall call = node.getChild();
        if (call == null) {
            return;
        }

        List<ResolvedType> arguments = owner.getArgValues(call);
        if (arguments.isEmpty()) {
            return;
        }

        // Non-field arguments are dropped. For a call f(this.a, 1, this.b) the list gains the
        // nodes for this.a and this.b.
        List<FieldAccessExpr> fields = arguments.stream().filter(arg -> arg instanceof FieldAccessExpr)
                .map(arg -> (FieldAccessExpr)arg)
                .collect(Collectors.toList());

        listedFields.addAll(fields);
    }

    /**
     * Recognises five shapes, checked in order: Finalize, SetObjectData on an
     * ISerializationSurrogate, the ISerializable deserialising constructor, a method with an
     * OnDeserialized or OnDeserializing attribute, and OnDeserialization on an
     * IDeserializationCallback. Every shape also requires the field to belong to the function's
     * declaring type.
     */
    private boolean isSerializationCallback(FunctionDescriptor owningFunction, FieldMeta field) {
        TypeMeta declaringType = owningFunction.getOwner();
        if (declaringType == null) {
            return false;
        }

        // function declared in the same class as the field
        if (!declaringType.getSymbolValuesAlt().contains(field)) {
            return false;
        }

        // Matches a parameterless void Finalize in a type that implements System.Object.
        if ("Finalize".equals(owningFunction.getName())
                && SerializationRule.getParameters(owningFunction).isEmpty()
                && SerializationRule.implementsType(declaringType, "System.Object")
                && "void".equals(SerializationRule.getTypeName(owningFunction.getMethodType()))) {
            return true;
        }

        // size() > 3 means at least four parameters. The first four must be Object,
        // SerializationInfo, StreamingContext and ISurrogateSelector, so a fifth parameter is
        // still accepted.
        if ("SetObjectData".equals(owningFunction.getName())
                && SerializationRule.getParameters(owningFunction).size() > 3
                && SerializationRule.implementsType(declaringType, "System.Runtime.Serialization.ISerializationSurrogate")) {
            List<VariableDeclaration> parameters = SerializationRule.getParameters(owningFunction);
            if (this.hasParameterType(parameters.get(0), "System.Object")
                    && hasParameterType(parameters.get(1), "System.Runtime.Serialization.SerializationInfo")
                    && hasParameterType(parameters.get(2), "System.Runtime.Serialization.StreamingContext")
                    && hasParameterType(parameters.get(3), "System.Runtime.Serialization.ISurrogateSelector")) {
                return true;
            }
        }

        // Matches a constructor, or a function named "init^", with at least two parameters whose
        // first two are SerializationInfo and StreamingContext.
        if ((owningFunction.isConstructor() || "init^".equals(owningFunction.getName()))
                && SerializationRule.getParameters(owningFunction).size() > 1
                && SerializationRule.implementsType(declaringType, "System.Runtime.Serialization.ISerializable")) {
            List<VariableDeclaration> parameters = SerializationRule.getParameters(owningFunction);
            if (hasParameterType(parameters.get(0), "System.Runtime.Serialization.SerializationInfo")
                    && hasParameterType(parameters.get(1), "System.Runtime.Serialization.StreamingContext")) {
                return true;
            }
        }

        // Only the annotation and the first parameter are checked here, not the interfaces of the
        // declaring type.
        if (owner.hasMatchingAnnotation(owningFunction, SerializationRule.DESERIALIZE_CALLBACK_PATTERN)
                && SerializationRule.getParameters(owningFunction).size() > 0
                && hasParameterType(SerializationRule.getParameters(owningFunction).get(0), "System.Runtime.Serialization.StreamingContext")) {
            return true;
        }

        if ("OnDeserialization".equals(owningFunction.getName())
                && SerializationRule.getParameters(owningFunction).size() > 0
                && SerializationRule.implementsType(declaringType, "System.Runtime.Serialization.IDeserializationCallback")
                && hasParameterType(SerializationRule.getParameters(owningFunction).get(0), "System.Object")) {
            return true;
        }

        return false;
    }

    /**
     * Matches only when SerializationRule.getTypeName returns exactly the target string; a null
     * parameter or a null type gives false.
     */
    private boolean hasParameterType(VariableDeclaration param, String target) {
        if (param == null) {
            return false;
        }

        TypeRef type = param.getType();
        if (type == null) {
            return false;
        }

        if (target.equals(SerializationRule.getTypeName(type))) {
            return true;
        }

        return false;
    }
}
