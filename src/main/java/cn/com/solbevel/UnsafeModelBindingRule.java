/*
 * Runs an UnsafeModelBindingVisitor over one function declaration and returns the variable
 * declarations it judges bindable, under the fixed id from getId.
 */
package cn.com.solbevel;

import java.util.List;

public class UnsafeModelBindingRule extends SecurityRule{

    /**
     * 入口点
     *
     * @param fun: 当前处理的函数
     * @return 危险的实体参数
     */
    @Override
    public List<? extends ProgramNode> collectMatches(FunDecl fun) {
        UnsafeModelBindingVisitor visitor = new UnsafeModelBindingVisitor(this);
        fun.accept(visitor, null);
        return visitor.getBindableProperties();
    }

    @Override
    public String getId() {
        return "8E8759E1-B62B-4F60-8763-00ACDB687836";
    }
}
