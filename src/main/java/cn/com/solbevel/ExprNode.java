/*
 * Path node for a language element. It hides the name and the leading path step of elements whose
 * type, after unwrapping arrays, is a class whose definition is a global type.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExprNode extends PathNode {

	@NotNull
	private final Language node;

	public ExprNode(@NotNull Language node, @NotNull ElementPath path) {
		super(path);
		this.node = node;
	}

	@Override
	@NotNull
	public Language getDescriptor() {
		return node;
	}

	@Override
	public boolean isLocal() {
		ElementPath path = getPath();
		// An element is local when its path is non-empty and starts with a value element.
		return path.size() > 0 && path.first() instanceof ValueElement;
	}

	@Override
	protected @Nullable String getRawName() {
		if (isHiddenNamespace()) {
			return null;
		}
		String name = node.getAlternateName();
		if (name == null) {
			name = node.getMemberName();
		}
		// For Python, the "~PythonGlobalsVar" and "~locals~" members yield no name, the same
		// result as a hidden namespace.
		if (node.getLanguage().isPython()
		  && ("~PythonGlobalsVar".equals(name) || "~locals~".equals(name))) {
			name = null;
		}
		return name;
	}

	@Override
	@NotNull
	protected ElementPath getOwnPath() {
		ElementPath ownPath = getPath();
		// When the namespace is hidden, the first path step is dropped. The EMPTY instance,
		// checked by identity, is returned unchanged.
		if (isHiddenNamespace() && ownPath != ElementPath.EMPTY) {
			return ownPath.withoutFirst();
		}
		return ownPath;
	}

	@Override
	protected Language2 getStyle() {
		return PathNode.resolveOrigin(node);
	}

	private boolean isHiddenNamespace() {
		TypeRef od = node.getType();
		// Nested arrays are unwrapped fully, so an array of arrays of a global class still counts
		// as hidden.
		while (od instanceof ArrayType) {
			od = ((ArrayType)od).getElement();
		}
		if (od instanceof ClassType) {
			if (((ClassType)od).getDefinition().isGlobalType()) {
				return true;
			}
		}
		return false;
	}
}
