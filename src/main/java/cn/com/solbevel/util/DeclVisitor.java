/*
 * Gathers the local variable declarations of one function's syntax tree for FunctionDeclCollector,
 * which passes itself in for location checks and reads getVars after accept.
 */
package cn.com.solbevel.util;

import cn.com.solbevel.DefaultNodeVisitor;
import cn.com.solbevel.Block;
import cn.com.solbevel.VariableDeclaration;
import cn.com.solbevel.ExpressionNames;

import java.util.ArrayList;
import java.util.List;

class DeclVisitor extends DefaultNodeVisitor<Object, Object> {
    /**
     * 存放变量声明的具体文件坐标
     */
    private List<VariableDeclaration> vars = new ArrayList<>();
    final FunctionDeclCollector owner;

    DeclVisitor(FunctionDeclCollector owner) {
        this.owner = owner;
    }

    public List<VariableDeclaration> getVars() {
        return vars;
    }

    @Override
    public Object visit(Block node, Object param) {
        // By operator precedence this skips inline finally blocks and generated catch or finally
        // blocks, along with everything inside them.
        if (node.isInlineFinally() || (node.isCatch() || node.isFinally()) && node.isGenerated()) {
            return null;
        }
        return super.visit(node, param);
    }

    @Override
    public Object visit(VariableDeclaration node, Object param) {
        // Names ExpressionNames calls temporary, names starting with this or containing ~iterator,
        // and declarations outside the owned root or without a valid location are dropped;
        // returning before super.visit leaves their subtree unvisited.
        if (ExpressionNames.isTempName(node.getName()) || node.getName().startsWith("this") || node.getName().contains("~iterator")
                || !owner.isOwnedRootLocation(node) || !owner.hasValidLocation(node)) {
            return null;
        }
        vars.add(node);
        return super.visit(node, param);
    }
}
