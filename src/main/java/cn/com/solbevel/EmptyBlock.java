/*
 * A CodeBlock that drops every node given to appendChild or addChild, so neither call ever adds a
 * statement to it.
 */
package cn.com.solbevel;

public class EmptyBlock extends CodeBlock {
    public EmptyBlock(int id) {
        this();
    }
    public EmptyBlock() { }

    public EmptyBlock(SourceLocation location) {
        super(location);
    }

    public EmptyBlock(LocationInfo info) {
        super(info);
    }

    @Override
    public void appendChild(SyntaxNode w) {
    }

    @Override
    public void addChild(AbstractLabeledNode w) {
    }
}
