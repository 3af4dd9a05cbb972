/*
 * Models one catch clause: a catch Block plus either an exception variable or, for an ellipsis
 * catch, none, all kept in a FlagRef. The setters keep the ellipsis flag, the stored nodes and
 * their parent links consistent: attaching a new node detaches the one it replaces, and
 * setEllipsis drops any variable. The catch block is child 0 and the variable is child 1, so an
 * ellipsis catch reports only one child.
 */
package cn.com.solbevel;

public class TryCatch extends ProgramNode {
    private FlagRef handlers;

    public TryCatch() {
    }

    public void setHandlers(FlagRef handlers) {
        this.handlers = handlers;
    }

    public TryCatch(LocationInfo enclosingType) {
        super(enclosingType);
    }

    @Override
    protected void initFields() {
        this.handlers = new FlagRef();
    }

    public FlagRef getHandlers() {
        return handlers;
    }

    public TryCatch initialize() {
        TryCatch copy = new TryCatch(this);

        // The copy takes the same shape: either the ellipsis flag or a copy of the variable, never
        // both.
        if (handlers.isEllipsis()) {
            copy.setEllipsis();
        } else {
            copy.setExceptionVariable(handlers.getExceptionVariable().initialize());
        }
        copy.setCatchBlock(handlers.getCatchBlock().initialize());
        copyAttributesTo(copy);
        return copy;
    }

    // Catch(...) has no exception variable.
    public boolean isEllipsis() {
        return handlers.isEllipsis();
    }

    public VariableDeclaration getExceptionVariable() {
        // Asking an ellipsis catch for its variable is treated as an internal error; a
        // non-ellipsis catch with no variable set throws NullPointerException instead.
        if(handlers.isEllipsis()) {
            throw new InternalError(
                "Request for exception variable declaration from an ellipsis catch.");
        }

        if (handlers.getExceptionVariable() == null)
            throw new NullPointerException();

        return handlers.getExceptionVariable();
    }

    public Block getCatchBlock() {
        if (handlers.getCatchBlock() == null)
            throw new NullPointerException();

        return handlers.getCatchBlock();
    }

    public void setEllipsis() {
         // Sets the flag first, then detaches and clears any existing variable so getChildCount
         // and indexOfChild no longer see it.
         handlers.setEllipsis(true);
        if (this.handlers.getExceptionVariable() != null) {
             handlers.getExceptionVariable().attachToParent((ProgramNode) null);
             handlers.setExceptionVariable((VariableDeclaration) null);
       }
        notifyChanged();
    }

    public void setExceptionVariable(VariableDeclaration decl) {
        // Clears the ellipsis flag, so this turns an ellipsis catch back into one with a variable;
        // decl must be non-null, since it is reparented.
        handlers.setEllipsis(false);
        if (handlers.getExceptionVariable() != null) {
             handlers.getExceptionVariable().attachToParent((ProgramNode) null);
        }
        this.handlers.setExceptionVariable(decl);
        decl.attachToParent(this);
        notifyChanged();
    }

    public void setCatchBlock(Block block) {
        if (handlers.getCatchBlock() != null) {
            handlers.getCatchBlock().attachToParent(null);
        }
         handlers.setCatchBlock(block);
        block.attachToParent(this);
        notifyChanged();
    }

    @Override
    public int getChildCount() {
        return handlers.isEllipsis() ? 1 : 2;
    }

    @Override
    public int indexOfChild(ProgramNode child) {
        if (handlers.getCatchBlock() == child) {
            return 0;
        } else if (this.handlers.getExceptionVariable() == child) {
            return 1;
        }
        return -1;
    }

    @Override
    public ProgramNode getChild(int index) {
        if(index == 0) return getCatchBlock();
        if(index == 1) return getExceptionVariable();
        // Indexes past 1 return null rather than throwing; index 1 on an ellipsis catch throws
        // from getExceptionVariable.
        return null;
    }

    @Override
    public void replaceChild(ProgramNode oldChild, ProgramNode newChild) {
        // A node is replaced only when it matches by identity and the new node has the right type;
        // otherwise nothing changes, though listeners are still notified.
        if (oldChild == this.handlers.getExceptionVariable() && newChild instanceof VariableDeclaration) {
            setExceptionVariable((VariableDeclaration)newChild);
        } else if (oldChild ==  this.handlers.getCatchBlock() && newChild instanceof Block) {
            setCatchBlock((Block)newChild);
        }
        notifyChanged();
    }

    @Override
    public AstAttributes getInfo() {
        return this.getHandlers();
    }

    @Override
    public ProgramNode copyNode() {
        return this.initialize();
    }

    @Override
    public Object clone() {
        return this.initialize();
    }
}
