package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class ThreadInterruptSwallowVisitor extends DefaultNodeVisitor<Object, Object> {

    private List<Block> findings = new ArrayList<>();
    final ThreadInterruptSwallowRule rule;
    
    public ThreadInterruptSwallowVisitor(ThreadInterruptSwallowRule rule) {
        this.rule = rule;
    }
    
    public List<Block> getFindings() {
        return this.findings;
    }

    /**
     * 检查 catch 块是否未对线程中断异常进行处理
     *
     * @param block: catch处
     * @return: true: 异常处理有问题, false: 异常处理没问题
     */
    private boolean isUnhandledInterrupt(Block block) {
        if (!block.isCatch()) return false;
        // A catch block with any node from collectVisibleNodes counts as handled.
        if (!rule.collectVisibleNodes(block).isEmpty()) return false;
        // catch the right exception
        if (!"System.Threading.ThreadInterruptedException".equals(ThreadInterruptSwallowRule.getTypeName(block.getCaughtType()))) return false;
        return true;
    }

    @Override
    public Object visit(Block block, Object data) {
        if (this.isUnhandledInterrupt(block)) findings.add(block);
        // Children are visited as well, so nested catch blocks are examined.
        super.accept(block, data);
        return null;
    }
}
