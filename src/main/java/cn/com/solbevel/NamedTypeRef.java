/*
 * Attribute record for a named type with an optional bound node. The JetBrains annotations mark
 * typeName as expected non-null and typeBound as optional. The setters themselves check neither,
 * and typeName is null until set.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NamedTypeRef extends AstAttributes {
    @NotNull
    private String typeName;

    @Nullable
    private CompositeNode typeBound;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public CompositeNode getTypeBound() {
        return typeBound;
    }

    public void setTypeBound(CompositeNode typeBound) {
        this.typeBound = typeBound;
    }
}
