/*
 * Serves as the base for statements, adding an optional label stored as a serializable attribute
 * and a cached basic block. The block is not serialized and is filled on demand by building the
 * root's SSA form. Block queries therefore need the statement to sit under a FunDecl root. Every
 * copy entry point goes through copyStatement.
 */
package cn.com.solbevel;

public abstract class Statement extends ProgramNode {
    /**
     * Labels starting with this prefix mark tool-generated statements.
     */
    public static final String TOOL_GENERATED_PREFIX = "~tool_generated~";
    public static final SerialTagged<String> labelKey = new SerialTagged<>(Marker.LABEL);
    private transient BasicBlock basicBlock;

    public abstract Statement copyStatement();

    public Statement() {
    }

    public Statement(LocationInfo location) {
        super(location);
        this.basicBlock = null;
    }

    @Marker2
    public String getLabel() {
        return this.getSerializableAttribute(labelKey);
    }

    public void setLabel(String label) {
        assert label != null;

        this.setSerializableAttribute(labelKey, label);
    }

    public void removeLabel() {
        this.removeSerializableAttribute(labelKey);
    }

    @Marker2
    public BasicBlock getBasicBlock() {
        if (this.basicBlock == null) {
            // building the SSA form assigns the basic block of each statement
            this.getRoot().getSsa();
        }

        return this.basicBlock;
    }

    public int getIndexInBlock() {
        BasicBlock block = this.getBasicBlock();

        // Linear search, by identity, through the block's instructions.
        for(int i = 0; i < block.getInsnCount(); ++i) {
            if (block.getInsn(i) == this) {
                return i;
            }
        }

        assert false : "Statement does not appear in its basic block";

        return 0;
    }

    public void setBasicBlock(BasicBlock block) {
        this.basicBlock = block;
    }

    public boolean isToolGenerated() {
        String label = this.getLabel();
        return label != null && label.startsWith("~tool_generated~");
    }

    public Statement getCaughtTarget() {
        String label = this.getLabel();
        // A label made of "__caught" followed by a name looks up the label node with that name, so
        // "__caughtL1" searches for "L1". Other labels give null.
        return label != null && label.startsWith("__caught") ? LabelNode.findLabel(this, label.substring("__caught".length(), label.length())) : null;
    }

    @Override
    public ProgramNode copyNode() {
        return this.copyStatement();
    }

    @Override
    public Object clone() {
        return this.copyStatement();
    }
}
