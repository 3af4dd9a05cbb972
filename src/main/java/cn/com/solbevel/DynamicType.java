package cn.com.solbevel;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * {@link TypeMeta} represents unification of all 'any'-type variables in dynamic languages.
 * There is a single instance per {@link Language2}.
 *
 */
public class DynamicType extends TypeMeta {
    private static String typeName = "[DynamicType]";
    private static ConcurrentMap<ScopedName, DynamicType> instances = new ConcurrentHashMap<>();

    /**
     * Returns the instance of DynamicType for the language
     *
     * @param lang The language context for the instance.
     * @return The dynamic type of the given language.
     */
    public static DynamicType getInstance(Language2 lang) {
        // Each call builds a candidate, but only the first stored per language is kept and
        // returned.
        ScopedName sn = ScopedName.of(lang);
        String n = typeName;
        DynamicType inst = new DynamicType(n, sn, n, n, ModifierSet.EMPTY, lang);
        DynamicType newinst = instances.putIfAbsent(sn, inst);
        inst = instances.get(sn);
        // Only the call whose candidate was stored adds the type to the primary registry, so it is
        // added once per language.
        if (newinst == null)  {
            NameTable.getPrimaryContext().addType(inst);
        }
        return inst;
    }

    private DynamicType(String lookupName, ScopedName sn, String name, String fullName, ModifierSet mod, Language2 l) {
        super(lookupName, sn, name, fullName, mod, l);
    }

    public DynamicType(ClassDecl decl) {
        super(decl);
    }

    @Override
    public synchronized FieldMeta findField(final String name) {
        final FieldMeta field = super.findField(name);
        // An UnknownType entry counts as missing and is replaced by a new dynamic member.
        if (field != null && !(field instanceof UnknownType)) {
            return field;
        } else {
            // Missing or unknown members are created on demand.
            return createDynamicMember(name);
        }
    }

    /**
     * Returns the existing member or creates a new one on demand.
     */
    @Override
    public synchronized FieldMeta getLocalField(String functionName) {
        FieldMeta fun = super.getLocalField(functionName);
        if (fun != null) {
            return fun;
        }
        return createDynamicMember(functionName);
    }

    private FieldMeta createDynamicMember(String fieldName) {
        final DynamicType dt = DynamicType.getInstance(this.getLanguage());
        FieldMeta field;
        // The shared instance types its new members as instances of itself; other dynamic types
        // copy type and modifiers from the shared instance's member, which creates it there if it
        // is absent.
        if (this == dt) {
            field = new UnknownMember(this, fieldName, TypeRef.of(dt).toPointer(), ModifierSet.EMPTY);
        } else {
            // Holds this type's lock while taking the shared instance's lock through getField.
            final FieldMeta dynamicMember = dt.findField(fieldName);
            // Take type and modifiers from the shared dynamic type's member.
            field = new UnknownMember(this, fieldName, dynamicMember.getType(), dynamicMember.getHandler());
        }
        // The created member is stored, so later lookups of the same name return it.
        this.addField(field);
        return field;
    }

    public static String getTypeName() {
        return typeName;
    }

    public static void setTypeName(String typeName) {
        DynamicType.typeName = typeName;
    }
}
