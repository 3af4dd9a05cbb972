/*
 * Serializes engine objects for fastjson by wrapping each one in a matching reference type built
 * with the shared AnalysisEngine instance, then writing that wrapper instead. The instanceof chain
 * is tested in order, so an object of several listed types gets the first match.
 * VariableDeclaration values are wrapped only when their parent is a CompilationUnit; otherwise
 * the bean serializer writes the object itself.
 */
package cn.com.solbevel;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.SerializeConfig;

import java.lang.reflect.Type;

public class ResultSerializer implements ObjectSerializer {
    /**
     * Fetched once per serializer and passed to every wrapper it creates.
     */
    private AnalysisEngine settings = AnalysisEngine.getInstance();
    /**
     * Built once per serializer from the global config, for VariableDeclaration values written as plain
     * beans.
     */
    private ObjectSerializer beanSerializer = SerializeConfig.getGlobalInstance().createJavaBeanSerializer(VariableDeclaration.class);

    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features) throws java.io.IOException {
        // An object of none of the listed types leaves node null, and that null is what gets
        // written.
        EngineResolvableRef node = null;
        if (object instanceof CompilationUnit) {
            node = new ContainerRef((CompilationUnit) object, settings);
        } else if (object instanceof LazyNodeRef) {
            node = new MemberRef((LazyNodeRef) object, settings);
        } else if (object instanceof Persistable) {
            node = new NameTableDataRef((Persistable) object, settings);
        } else if (object instanceof ScopedName) {
            node = new QualifiedNameRef((ScopedName) object, settings);
        } else if (object instanceof VariableDeclaration) {
            VariableDeclaration ele = (VariableDeclaration) object;
            ProgramNode node1 = ele.getParent();
            // An VariableDeclaration outside a CompilationUnit is written field by field; the return prevents
            // a second write below.
            if (!(node1 instanceof CompilationUnit)) {
                beanSerializer.write(serializer, object, fieldName, fieldType, features);
                return;
            }
            CompilationUnit c = (CompilationUnit) node1;
            node = new NamedSymbolRef(ele.getName(), c);
        }
        serializer.write(node);
    }
}
