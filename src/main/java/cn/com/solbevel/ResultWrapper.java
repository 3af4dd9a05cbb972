/*
 * Node transformer that wraps each node in an ExtractNode for the stored element path, tied to the
 * given analyzer.
 */
package cn.com.solbevel;

class ResultWrapper extends NodeTransformer {
    private final ElementPath mode;
    final ExpressionValueAnalyzer owner;

    ResultWrapper(ExpressionValueAnalyzer owner, ElementPath mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public PathChainNode transform(PathChainNode node) throws ConflictException {
        return new ExtractNode(owner, node, mode);
    }
}
