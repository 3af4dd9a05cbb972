/*
 * Collects accesses to the fields XmlEncDESUrl, XmlEncTripleDESUrl and XmlEncTripleDESKeyWrapUrl
 * when their owning class name is exactly System.Security.Cryptography.Xml.EncryptedXml. The check
 * runs first, then the base visit for a ProgramNode continues the walk.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

class XmlEncWeakVisitor extends DefaultNodeVisitor<Object, Object>
{
	private List<ProgramNode> results = new ArrayList<ProgramNode>();


	final XmlEncWeakRule owner;

	XmlEncWeakVisitor(XmlEncWeakRule owner)
	{
		this.owner = owner;
	}

	public List<ProgramNode> getResults()
	{
		return results;
	}

	@Override
	public Object visit(FieldAccessExpr fieldAccess, Object context)
	{
		checkXmlEncName(fieldAccess);
		super.visit((ProgramNode) fieldAccess, context);
		return null;
	}

	private void checkXmlEncName(FieldAccessExpr fieldAccessContext) {
		if(fieldAccessContext == null) return;
		FieldMeta field = fieldAccessContext.getField();
		String fieldName = field.getMemberName();
		// String.matches needs the whole name to fit, so only these three names pass; an empty
		// name is skipped before matching.
		if(StringUtils.isNotEmpty(fieldName) && fieldName.matches("XmlEnc(DES|TripleDES|TripleDESKeyWrap)Url")) {
			TypeMeta type = field.getOwner();
			if(type == null) return;
			if(!("System.Security.Cryptography.Xml.EncryptedXml".equals(XmlEncWeakRule.getClassName(type)))) return;
			results.add(fieldAccessContext);
		}
	}
}
