/*
 * Flow builder labelled "ConstPropCon" whose definition collector is a RefArgumentVisitor writing
 * to the given sink.
 */
package cn.com.solbevel;

final class ConstPropConstraint extends DefaultFlowBuilder {

    public ConstPropConstraint(FunDecl fun) {
        super(fun, "ConstPropCon");
    }

    @Override
    protected DefinitionVisitor newCollector(LoadSink<Location> su) {
        return new RefArgumentVisitor(this, su);
    }
}
