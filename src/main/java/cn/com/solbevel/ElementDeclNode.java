/*
 * Declaration node that owns a CodeBlock body and a collection of ParameterDeclaration elements,
 * and acts as a name scope over those elements. The body is the only child it attaches, through
 * setBody, because its own appendChild always throws. Queries over the body run one-shot visitors:
 * CollectingVisitor for getChildNodes and ChildCheckVisitor for isLeaf. setElements must run
 * before lookup, getElementTypes or isTyped, since these iterate the collection directly and a
 * null collection throws NullPointerException.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collection;

public class ElementDeclNode extends AnnotatedNode implements NameScope {

	public ElementDeclNode() {
	}

	public ElementDeclNode(LocationInfo scope) {
		super(scope);
	}

	protected ElementDeclNode(ElementDeclNode copySource) {
		super(copySource);
	}

	private CodeBlock body;

	private Collection<ParameterDeclaration> elements;


	/**
	 * Goes around this class's throwing appendChild. Each call appends another child, while the
	 * field keeps only the latest body.
	 */
	public void setBody(CodeBlock body) {
		this.body = body;
		super.appendChild(body);
	}

	/**
	 * Linear scan that returns the first element whose name equals the argument, or null when none
	 * matches.
	 */
	@Override
	public MemberNode lookup(String parameterName) {
		for (ParameterDeclaration element : elements) {
			if (element.getName().equals(parameterName)) {
				return element;
			}
		}
		return null;
	}

	public Collection<AnnotatedNode> getChildNodes() {
		Collection<AnnotatedNode> result = new ArrayList<AnnotatedNode>();
		CollectingVisitor visitor = new CollectingVisitor(this, result);
		body.accept(visitor, null);
		return result;
	}

	public boolean isLeaf() {
		ChildCheckVisitor visitor = new ChildCheckVisitor(this);
		body.accept(visitor, null);
		return visitor.noChildren;
	}

	public CodeBlock getBody() {
		return body;
	}

	public void setElements(Collection<ParameterDeclaration> elements) {
		this.elements = elements;
	}

	public Collection<ParameterDeclaration> getElements() {
		return elements;
	}
	
	public Collection<TypeNode> getElementTypes() {
		Collection<TypeNode> result = new ArrayList<TypeNode>();
		for (ParameterDeclaration type : elements) {
			result.add( type.getType() );
		}
		return result;
	}
	
	/**
	 * Only the first element in iteration order is examined. An empty collection or an unnamed
	 * type counts as typed, and a first type named ANYTYPE makes the result false.
	 */
	public boolean isTyped() {
		if (!elements.isEmpty()) {
			ParameterDeclaration element = elements.iterator().next();
			TypeNode type = element.getType();
			if (type.hasTypeName()) {
				String name = type.getTypeName();
				return !name.equals("ANYTYPE");
			}
		}
		return true;
	}

	@Override
	protected SyntaxNode cloneNode(SyntaxNode clone) {
		ElementDeclNode element = new ElementDeclNode(this);
		if (body != null) {
			element.setBody((CodeBlock) body.cloneNode(clone));
		}
		if (elements != null) {
			Collection<ParameterDeclaration> elements2 = new ArrayList<ParameterDeclaration>();
			for (ParameterDeclaration type : elements) {
				type = (ParameterDeclaration) type.cloneNode(clone);
				elements2.add(type);
			}
			element.setElements(elements2);
		}
		copyFieldsTo(clone, element);
		return element;
	}

	@Override
	protected void cloneChildren(SyntaxNode clone) {
		if (body != null) {
			body.cloneChildren(clone);
		}
		if (elements != null) {
			for (ParameterDeclaration element : elements) {
				element.cloneChildren(clone);
			}
		}
		cloneAllChildren(clone);
	}

	@Override
	public <P, R> R accept(SyntaxNodeVisitor<P, R> visitor, P data) {
		return visitor.visit(this, data);
	}

	@Override
	public void appendChild(SyntaxNode child) {
		throw new UnsupportedOperationException("Cannot add children");
	}
}
