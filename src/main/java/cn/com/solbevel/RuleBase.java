/*
 * Root rule type: each rule reports a name and maps one function declaration to groups of
 * node-and-path pairs.
 */
package cn.com.solbevel;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public abstract class RuleBase extends SpringMvcAnalyzer {

    public abstract String getName();

    public abstract List<List<Pair<ProgramNode, ElementPath>>> scan(FunDecl fun);

}
