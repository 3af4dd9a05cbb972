/*
 * Base of the configured list operations. The constructor reads the optional ListArg, IndexArg and
 * ValueArg texts, parses each non-blank one into an Argument bound to ProjectScan.defaultLanguage,
 * and then calls validateArgs. Subclasses supply only the id suffix and their ListMethodKind.
 */
package cn.com.solbevel;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

/**
 * 链表方法。
 * 
 *
 */

public abstract class ListMethod extends MethodDef{
	private ReceiverRef listArg;
	private ReceiverRef indexArg;
	private ReceiverRef valueArg;

	public ReceiverRef getListArg() {
		return listArg;
	}

	public ReceiverRef getIndexArg() {
		return indexArg;
	}

	public ReceiverRef getValueArg() {
		return valueArg;
	}

	ListMethod(Element context, String id, ListDefinition owner) {
		super(context, id, owner);

		String argStr;
		argStr = XmlUtils.getChildText(context, "ListArg");
		// A blank or missing element leaves the reference null instead of being parsed.
		if (StringUtils.isNotBlank(argStr))
			this.listArg = Argument.parse(argStr)
					.bind(ProjectScan.defaultLanguage);

		argStr = XmlUtils.getChildText(context, "IndexArg");
		if (StringUtils.isNotBlank(argStr))
			this.indexArg = Argument.parse(argStr)
					.bind(ProjectScan.defaultLanguage);

		argStr = XmlUtils.getChildText(context, "ValueArg");
		if (StringUtils.isNotBlank(argStr))
			this.valueArg = Argument.parse(argStr).bind(
					ProjectScan.defaultLanguage);

		validateArgs();
	}

	protected void validateArgs() {
		// ListArg is required, and when it is absent the message reads "null ListArg 错误". A RETURN
		// kind is rejected for ListArg and IndexArg but allowed for ValueArg. Problems are only
		// logged, and the object is still built.
		if (listArg == null)
			getContext().logError(String.valueOf(listArg),
					"ListArg");
		if (listArg != null && listArg.getKind() == ReceiverKind.RETURN)
			getContext().logError(listArg.toString(),
					"ListArg");
		if (indexArg != null && indexArg.getKind() == ReceiverKind.RETURN)
			getContext().logError(indexArg.toString(),
					"IndexArg");
	}

	public abstract ListMethodKind getKind();
}
