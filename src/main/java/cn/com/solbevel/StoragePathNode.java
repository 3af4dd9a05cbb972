/*
 * A path node rooted at a class. The container supplies its descriptor, raw name and origin style,
 * and the node always reports itself as local.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

public class StoragePathNode extends PathNode {
	@NotNull
	private final ClassDescriptor container;

	public StoragePathNode(@NotNull ClassDescriptor container, @NotNull ElementPath path) {
		super(path);
		this.container = container;
	}

	@Override
	@NotNull
	public Language getDescriptor() {
		return container;
	}

	@Override
	public boolean isLocal() {
		return true;
	}

	@Override
	@NotNull
	protected String getRawName() {
		// Prefers the aliased name and falls back to the qualified name when there is no alias.
		String name = container.getAliasedName();
		if (name != null) {
			return name;
		}
		else {
			return container.getQualifiedName();
		}
	}

	@Override
	protected Language2 getStyle() {
		// The style follows the container's origin as PathNode.resolveOrigin determines it.
		return PathNode.resolveOrigin(container);
	}
}
