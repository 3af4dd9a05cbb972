/*
 * PathNode with no descriptor and no raw name, so its display name, ordering and printed form come
 * from the path alone, printed in the style given at construction; it reports itself as non-local.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.Nullable;

public class NamedReceiverNode extends PathNode {
    private final Language2 style;

    public NamedReceiverNode(ElementPath path, Language2 style) {
        super(path);
        this.style = style;
    }

    @Override
    @Nullable
    public Language getDescriptor() {
        return null;
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @Nullable
    @Override
    protected String getRawName() {
        return null;
    }

    @Override
    protected Language2 getStyle() {
        return style;
    }
}
