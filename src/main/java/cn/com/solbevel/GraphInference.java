/*
 * BlockOrdering over the given graph, passing true as its second argument.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

public class GraphInference extends BlockOrdering {

	public GraphInference(@NotNull Graph method) {
		super(method, true);
	}

}
