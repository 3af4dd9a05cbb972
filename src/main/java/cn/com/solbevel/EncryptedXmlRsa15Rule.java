/*
 * Runs an EncryptedXmlRsa15Visitor over one function declaration and returns the field accesses it
 * records, under the fixed id from getId.
 */
package cn.com.solbevel;

import java.util.List;

public class EncryptedXmlRsa15Rule extends SecurityRule {
    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fun) {
        EncryptedXmlRsa15Visitor visitor = new EncryptedXmlRsa15Visitor(this);
        fun.accept(visitor, null);
        return visitor.getMatches();
    }

    @Override
    public String getId() {
        return "B3B338EE-B943-461B-A8A7-50A1D2573C53";
    }
}
