/*
 * Runs WeakCipherVisitor over a function declaration and returns the CreateFromName calls it
 * flags.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class WeakCipherRule extends SecurityRule {
    /**
     * Matched whole: "DES", "3DES", "TripleDES", "Triple DES" and "RC2" match, with or without the
     * namespace prefix; "AES" does not.
     */
    static final Pattern CIPHER_PATTERN = Pattern.compile("(System\\.Security\\.Cryptography\\.)?(DES|3DES|Triple( )?DES|RC2)");

    @Override
    public String getId() {
        return "26A50E69-F56A-4D9B-92E9-9CECA48515FC";
    }

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl funDecl) {
        WeakCipherVisitor visitor = new WeakCipherVisitor(this);
        funDecl.accept(visitor, null);
        return visitor.getResults();
    }
}
