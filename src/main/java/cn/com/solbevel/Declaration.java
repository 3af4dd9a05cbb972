package cn.com.solbevel;

import java.util.Collections;
import java.util.List;

/**
 * Base type for declaration nodes.
 */
public abstract class Declaration extends ProgramNode implements ModifierRegistry {

    public Declaration() {
    }

    public Declaration(LocationInfo pos) {
        super(pos);
    }

    /**
     * Gets the simple name.
     *
     * @return simple name
     */
    public abstract String getBaseName();

    /**
     * Empty by default. Declarations that have named members override this.
     */
    public List<TypeParamDecl> getMembers() {
        return Collections.emptyList();
    }

    public abstract Language getSymbolNode();
}
