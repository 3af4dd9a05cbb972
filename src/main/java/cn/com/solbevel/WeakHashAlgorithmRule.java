/*
 * Runs CryptoConfigWeakHashVisitor over a function declaration and returns the calls it flags.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class WeakHashAlgorithmRule extends SecurityRule {
    /**
     * Anchored over the whole name, e.g. "MD5", "HMACSHA1", "SHA", "RIPEMD-160" and
     * "System.Security.Cryptography.MD5Cng" match, while "SHA256" does not.
     */
    static final Pattern HASH_NAME_PATTERN = Pattern.compile("^(System\\.Security\\.Cryptography\\.)?(HMAC)?((Keyed)?HashAlgorithm|RIPEMD(-)?160(Managed)?|MD2|MD4|MD5|SHA(1)?)(Cng)?$");

    @Override
    public String getId() {
        return "084A9F53-8871-4E75-A293-9C4AFB9F7619";
    }

    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl funDecl) {
        CryptoConfigWeakHashVisitor visitor = new CryptoConfigWeakHashVisitor(this);
        funDecl.accept(visitor, null);
        return visitor.getResults();
    }
}
