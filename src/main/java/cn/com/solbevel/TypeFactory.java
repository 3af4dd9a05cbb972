package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class TypeFactory
{
    public static String headerName(final SourceClass src) {
        final Language2 lang = src.getRoot().getLanguage();
        if (lang.isSupported() || lang == Language2.JSP) {
            final String prefix = src.getInternedName().getText();
            final String localName = src.getPackageName();
            if (prefix != null && !prefix.isEmpty()) {
                final String separator = lang.getSeparator();
                return String.valueOf(prefix) + separator + localName;
            }
            return localName;
        }
        else {
            if (lang == Language2.PLSQL && src.getSourceFile() != null) {
                return src.getSourceFile();
            }
            return src.getName();
        }
    }

    private static List<TypeNode> toTypeSpecs(final List<TypeArgument> tref) {
        final List<TypeNode> result = new ArrayList<TypeNode>();
        if (tref != null) {
            for (final TypeArgument t : tref) {
                result.add(TypeConverter.toTypeNode(t));
            }
        }
        return result;
    }

    private static List<TypeArgument> toSignatures(final List<TypeNode> nodes) {
        final List<TypeArgument> result = new ArrayList<TypeArgument>();
        if (nodes != null) {
            for (final TypeNode node : nodes) {
                result.add(toSignature(node));
            }
        }
        return result;
    }

    public static TypeModel toType(final ClassPool dm, final TypeNode tn) {
        if (tn == null) {
            return null;
        }
        if (tn.hasWildcard()) {
            if (tn.getWildcardKind() == BoundKind.WILD) {
                return TypeModel.ofWildcard();
            }
            TypeNode rhs = (TypeNode)tn.clone();
            rhs.setWildcardKind(BoundKind.NORMAL);
            WildcardBound kind = null;
            switch (tn.getWildcardKind()) {
                case EXTENDS: {
                    kind = WildcardBound.EXTENDS;
                    break;
                }
                case SUPER: {
                    kind = WildcardBound.SUPER;
                    break;
                }
                case WILD:
                case NORMAL:
                default:
                    break;
            }
            return TypeModel.ofBounded(kind, toType(dm, rhs));
        }
        else {
            if (tn.hasTypeName() && tn.isQualified()) {
                return TypeModel.ofNamed(tn.getTypeName()).adjustDims(tn.getArrayDimensions(), 0, tn.getTypeArgumentIndices());
            }
            if (tn.hasResolvedType()) {
                return TypeModel.ofPrimitive(tn.getResolvedType()).adjustDims(tn.getArrayDimensions(), tn.getPointerLevel(), tn.getTypeArgumentIndices());
            }
            if (tn.hasTypeName()) {
                return TypeModel.ofParameterized(dm.findClass(tn.getTypeName()), toSignatures((List<TypeNode>)null)).adjustDims(tn.getArrayDimensions(), tn.getPointerLevel(), tn.getTypeArgumentIndices());
            }
            if (tn.isPlaceholder()) {
                final TypeModel result = toType(dm, tn.getOwnerType());
                final TypeNode[] nodes = tn.getSubTypes();
                final TypeModel[] operands = new TypeModel[nodes.length];
                for (int i = 0; i < operands.length; ++i) {
                    operands[i] = toType(dm, nodes[i]);
                }
                return TypeModel.ofSignature(result, operands);
            }
            if (tn.hasSymbolNode()) {
                return null;
            }
            return null;
        }
    }

    public static String unescapeOrDataType(final DataType type) {
        return type.getText();
    }

    public static String unquote(final String str) {
        return unescape(str.substring(1, str.length() - 1));
    }

    // resolves C-style escapes, including octal escapes of up to three digits
    public static String unescape(final String str) {
        final StringBuilder buf = new StringBuilder();
        int index = 0;
        while (true) {
            final int item = str.indexOf('\\', index);
            if (item <= -1) {
                if (index < str.length()) {
                    buf.append(str.substring(index));
                }
                return buf.toString();
            }
            buf.append(str.substring(index, item));
            final int pos = item + 1;
            final char c1 = str.charAt(pos);
            index = pos + 1;
            switch (c1) {
                case 'b': {
                    buf.append('\b');
                    break;
                }
                case 'f': {
                    buf.append('\f');
                    break;
                }
                case 'n': {
                    buf.append('\n');
                    break;
                }
                case 'r': {
                    buf.append('\r');
                    break;
                }
                case 't': {
                    buf.append('\t');
                    break;
                }
                case 'a': {
                    buf.append('\u0007');
                    break;
                }
                case 'v': {
                    buf.append('\u000b');
                    break;
                }
                case '\\': {
                    buf.append('\\');
                    break;
                }
                case '\'': {
                    buf.append('\'');
                    break;
                }
                case '\"': {
                    buf.append('\"');
                    break;
                }
                case '?': {
                    buf.append('?');
                    break;
                }
                default: {
                    if (c1 >= '0' && c1 <= '7') {
                        if (str.length() > pos + 1 && str.charAt(pos + 1) >= '0' && str.charAt(pos + 1) <= '7') {
                            if (str.length() > pos + 2 && str.charAt(pos + 2) >= '0' && str.charAt(pos + 2) <= '7' && c1 <= '3') {
                                buf.append((char)Integer.parseInt(str.substring(pos, pos + 3), 8));
                                index = pos + 3;
                                continue;
                            }
                            buf.append((char)Integer.parseInt(str.substring(pos, pos + 2), 8));
                            index = pos + 2;
                            continue;
                        }
                        buf.append((char)Integer.parseInt(str.substring(pos, pos + 1), 8));
                        index = pos + 1;
                        continue;
                    }
                    buf.append('\\').append(c1);
                    break;
                }
            }
        }
    }

    private static TypeArgument toSignature(final TypeNode n) {
        if (!n.hasWildcard()) {
            TypeArgument x = null;
            final List<TypeArgument> empty = new ArrayList<TypeArgument>();
            if (n.isQualified()) {
                x = TypeArgument.ofVariable(n.getTypeName());
            }
            else if (n.hasResolvedType()) {
                x = TypeArgument.ofParameterized(n.getResolvedType().getText(), empty);
            }
            else if (n.hasTypeName()) {
                x = TypeArgument.ofParameterized(n.getTypeName(), empty);
            }
            if (x != null) {
                x.setArrayDimension(n.getArrayDimensions());
                return x;
            }
        }
        if (n.getWildcardKind() == BoundKind.WILD) {
            return TypeArgument.wildcard();
        }
        TypeNode rhs = (TypeNode)n.clone();
        rhs.setWildcardKind(BoundKind.NORMAL);
        BoundKind kind = null;
        switch (n.getWildcardKind()) {
            case EXTENDS: {
                kind = BoundKind.EXTENDS;
                break;
            }
            case SUPER: {
                kind = BoundKind.SUPER;
                break;
            }
            case WILD:
            case NORMAL:
            default:
                break;
        }
        return TypeArgument.withBoundKind(toSignature(rhs), kind);
    }

    public static MethodInfo toMethodSymbol(final ClassPool dm, final MethodDeclaration self) {
        String mi = self.getName();
        final String localName = self.getDisplayName();
        final TypeModel retval = toType(dm, self.ensureAnyType());
        final ParameterDeclaration[] stParams = self.getParams();
        final TypeModel[] args = new TypeModel[stParams.length];
        for (int j = 0; j < stParams.length; ++j) {
            args[j] = stParams[j].evaluate(dm);
        }
        final LinkedHashMap user = new LinkedHashMap();
        final SyntaxNode parent = self.getDirectParent();
        final ClassSymbol declaredIn = (parent instanceof SourceClass) ? dm.findClass(((SourceClass)parent).getName()) : null;
        final Set typeRefs = self.getTypeRefs();
        TypeModel[] resolved = null;
        if (typeRefs != null) {
            int i = 0;
            resolved = new TypeModel[typeRefs.size()];
            for (final TypeNode t : (Set<TypeNode>)typeRefs) {
                resolved[i++] = toType(dm, t);
            }
        }
        MethodInfo result;
        if (declaredIn == null) {
            final String dialectString = self.getSource();
            final Language2 lang = self.getRoot().getLanguage();
            final Dialect actualDialect = (dialectString == null) ? Dialect.internEmpty(lang) : Dialect.intern(dialectString, lang);
            result = new MethodInfo(localName, mi, actualDialect, retval, args, self.getHandler(), self.isFinal(), self, user);
        }
        else {
            if (self.getResolver().isCompiled() || self.getResolver().isLoaded()) {
                if (mi.equals("init^")) {
                    mi = declaredIn.getSimpleName();
                }
                else if (mi.equals("clinit^")) {
                    mi = "<static>";
                }
            }
            result = new MethodInfo(declaredIn, localName, mi, retval, args, self.getHandler(), self.isFinal(), self, user);
        }
        result.setResolvedParameterTypes(resolved);
        return result;
    }

    public static MemberNode resolveBinding(final String name, final SyntaxNode self, final ClassPool global) {
        MemberNode out = null;
        NameScope from;
        if (self instanceof NameScope) {
            from = (NameScope)self;
        }
        else {
            from = self.getParent();
        }
        boolean compareSourceLevel;
        if (self.getRoot() == null || self.getRoot().getLanguage() == Language2.JAVA) {
            compareSourceLevel = true;
        }
        else {
            compareSourceLevel = false;
        }
        while (from != null) {
            out = from.lookup(name);
            if (out != null) {
                if (isTemporary(name) || !compareSourceLevel || out instanceof FieldDeclaration || !(from instanceof CodeBlock) || out.getSourceInfo().getLine() <= self.getSourceInfo().getLine()) {
                    break;
                }
            }
            from = from.getParent();
        }
        if (out == null && global != null) {
            out = global.findTypeDecl(name);
        }
        return out;
    }

    public static boolean isTemporary(final String name) {
        return name.startsWith("~t");
    }

    public static String escapeJava(final String str) {
        return escape(str, false);
    }

    public static String escape(final String str, final boolean singleQuoteEscape) {
        StringBuffer buffer = null;
        for (int i = 0; i < str.length(); ++i) {
            final char ch = str.charAt(i);
            String component = null;
            switch (ch) {
                case '\b': {
                    component = "\\b";
                    break;
                }
                case '\f': {
                    component = "\\f";
                    break;
                }
                case '\n': {
                    component = "\\n";
                    break;
                }
                case '\r': {
                    component = "\\r";
                    break;
                }
                case '\t': {
                    component = "\\t";
                    break;
                }
                case '\"': {
                    component = "\\\"";
                    break;
                }
                case '\'': {
                    if (!singleQuoteEscape) {
                        if (buffer != null) {
                            buffer.append(ch);
                        }
                        continue;
                    }
                    component = "\\'";
                    break;
                }
                case '\\': {
                    component = "\\\\";
                    break;
                }
                default: {
                    if (ch >= ' ' && ch <= '~') {
                        if (buffer != null) {
                            buffer.append(ch);
                        }
                        continue;
                    }
                    String hex = "0000" + Integer.toString(ch, 16);
                    hex = hex.substring(hex.length() - 4, hex.length());
                    component = "\\u" + hex;
                    break;
                }
            }
            if (buffer == null) {
                buffer = new StringBuffer();
                if (i > 0) {
                    buffer.append(str.substring(0, i));
                }
            }
            buffer.append(component);
        }
        if (buffer != null) {
            return buffer.toString();
        }
        return str;
    }

    public static boolean isSubtypeOf(final ClassSymbol derived, final ClassSymbol parent) {
        if (parent == derived) {
            return true;
        }
        final ClassSymbol[] supertypes = derived.getSupertypes();
        if (supertypes == null) {
            return false;
        }
        int remaining = supertypes.length;
        while (remaining-- > 0) {
            if (supertypes[remaining] == parent) {
                return true;
            }
            if (isSubtypeOf(supertypes[remaining], parent)) {
                return true;
            }
        }
        return false;
    }

    public static TypeNode toTypeSpec(final TypeModel ref) {
        TypeNode tn = new TypeNode();
        if (ref == null) {
            tn.setTypeName("ANYTYPE");
            return null;
        }
        TypeModel t = ref;
        while (true) {
            if (t instanceof ClassTypeModel) {
                tn.setTypeName(((ClassTypeModel)t).owner.getPackageName());
                ClassTypeModel cls = (ClassTypeModel)t;
                return tn;
            }
            if (t instanceof PrimitiveType) {
                tn.setResolvedType(((PrimitiveType)t).kind);
                return tn;
            }
            if (t instanceof UnboundedArray) {
                final UnboundedArray arr = (UnboundedArray)CompareUtils.cast(t);
                final int len = tn.getArrayDimensions();
                tn.setArrayDimensions(len + 1);
                t = arr.component;
            }
            else if (t instanceof IndexedArray) {
                final IndexedArray arr = (IndexedArray)CompareUtils.cast(t);
                final int len = tn.getArrayDimensions();
                tn.setArrayDimensions(len + 1);
                final ExpressionStatement spec = new ExpressionStatement();
                spec.addExpression(LiteralNode.createInt(arr.index));
                tn.setDimensionSpec(len, spec);
                t = arr.component;
            }
            else if (t instanceof UnaryType) {
                final UnaryType ptr = (UnaryType)CompareUtils.cast(t);
                final int ptrLevel = tn.getPointerLevel();
                tn.setPointerLevel(ptrLevel + 1);
                t = ptr.inner;
            }
            else {
                break;
            }
        }
        if (t instanceof FunctionTypeModel) {
            final FunctionTypeModel f = (FunctionTypeModel)CompareUtils.cast(t);
            final TypeNode r = toTypeSpec(f.returnType);
            final PlaceholderType pt = new PlaceholderType(r);
            for (final TypeModel ep : f.params) {
                final TypeNode epn = toTypeSpec(ep);
                pt.addTypeNode(epn);
            }
            return pt;
        }
        if (t instanceof TypeVariable) {
            final TypeVariable tv = (TypeVariable)t;
            tn.setTypeVariable(true);
            tn.setTypeName(tv.getName());
        }
        else if (!(t instanceof UnknownTypeModel)) {
            CompareUtils.unexpected(t);
        }
        return tn;
    }
}
