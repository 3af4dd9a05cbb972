/*
 * Records field accesses that read the XmlEncRSA15Url member declared on EncryptedXml. Each
 * FieldAccessExpr is checked first by member name and then by owner class, and then goes to the
 * default accept. Results gather in the matches list.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class EncryptedXmlRsa15Visitor extends DefaultNodeVisitor<Object, Object> {

    private List<ProgramNode> matches = new ArrayList<>();
    final EncryptedXmlRsa15Rule rule;
    
    EncryptedXmlRsa15Visitor(EncryptedXmlRsa15Rule rule) {
        this.rule = rule;
    }
    
    public List<ProgramNode> getMatches() {
        return this.matches;
    }

    @Override
    public Object visit(FieldAccessExpr fieldAccess, Object data) {
        this.checkXmlEncRsa15Url(fieldAccess);
        super.accept(fieldAccess, data);
        return null;
    }
    
    private void checkXmlEncRsa15Url(FieldAccessExpr fieldAccess) {
        if (fieldAccess == null) return;
        FieldMeta field = fieldAccess.getField();
        if (!"XmlEncRSA15Url".equals(field.getMemberName())) return;
        TypeMeta type = field.getOwner();
        if (type == null) return;
        // The owner's full class name is compared exactly, so a same-named field on another type
        // is not recorded.
        if (!"System.Security.Cryptography.Xml.EncryptedXml".equals(EncryptedXmlRsa15Rule.getClassName(type))) return;
        this.matches.add(fieldAccess);
    }
}
