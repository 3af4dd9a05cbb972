/*
 * Adapts an AbstractTransfer to NodeTransformer by forwarding transform. The owner argument is not
 * stored, and a ConflictException from the transfer reaches the caller unchanged.
 */
package cn.com.solbevel;

/**
 * Carries each path through a transfer of a known caller block; a path that conflicts with the
 * transfer is dropped.
 */
class DerefPathWrapper extends NodeTransformer {
    private final AbstractTransfer transfer;

    DerefPathWrapper(FunctionTaintAnalyzer owner, AbstractTransfer transfer) {
        this.transfer = transfer;
    }

    @Override
    public PathChainNode transform(PathChainNode node) throws ConflictException {
        return transfer.transform(node);
    }
}
