/*
 * Glue between the rule repository and the machines: it records which languages were requested,
 * turns rules into machines, writes all loaded machines to a file, and checks whether a finding's
 * last constraint sits inside a catch block.
 */
package cn.com.solbevel;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MachineUtil {

    /**
     * Returns true only when the pivot's last constraint exists, its symbol scope is enabled, and
     * some block enclosing it, walking outward, is a catch block.
     */
    public static boolean hasLoopStructure(ControlFlowStateFinding issue) {
        ProgramNode lastNode = issue.getPivot().lastConstraint();
        if (lastNode == null) {
            return false;
        }
        Language2 scope = lastNode.getSymbolScope();
        if (!scope.isEnabled()) {
            return false;
        }
        boolean inCatch = false;
        Block blockChild = lastNode.getEnclosingBody();
        while (blockChild != null) {
            if (blockChild.isCatch()) {
                inCatch = true;
                break;
            }
            blockChild = blockChild.getEnclosingBody();
        }
        return inCatch;
    }

    /**
     * Rules without a rule set are skipped; the order of the rest is kept.
     */
    public static List<Machine> machinesFrom(Collection<MethodSetRule> rules) {
        List<Machine> machines = new ArrayList<>(rules.size());
        for (MethodSetRule rule : rules) {
            Machine machine = rule.getRuleSet();
            if (machine != null) {
                machines.add(machine);
            }
        }
        return machines;
    }

    /**
     * Writes to "machine-dump" in the working directory, covering every registered kind with its
     * machines sorted by FunctionNameComparator; any exception is logged instead of thrown.
     */
    public static void dumpMachines(@NotNull Map<MachineState, Map<GeneratedRuleNode, GeneratedRuleNode>> counts) {
        String fileName = "machine-dump";
        Console.STDERR.println("Writing machines to file \"" + fileName + "\"");
        try (PrintWriter out = new PrintWriter(new FileOutputStream(fileName))) {
            for (Language2 kind : MachineUtil.getMachineKinds()) {
                ArrayList<Machine> ordered = new ArrayList<>(ControlFlowAnalyzer.machinesOf(kind));
                ordered.sort(new FunctionNameComparator());
                for (Machine machine : ordered) {
                    machine.appendTo(out, counts);
                }
            }
        } catch (Exception e) {
            ProjectLogger.warning("Unable to dump machines", e);
        }
    }

    /**
     * Records the kind and returns every rule in the repository, whatever the kind.
     */
    public static List<MethodSetRule> registerKind(Language2 kind) {
    	machineKinds.add(kind);
    	return RuleLoader.getRuleRepository().getRules();
    }

    public static Set<Language2> getMachineKinds() {
        return machineKinds;
    }

    /**
     * registerKind adds to whatever set is installed here, so the set must be mutable.
     */
    public static void setMachineKinds(Set<Language2> machineKinds) {
    	MachineUtil.machineKinds = machineKinds;
    }

    private static Set<Language2> machineKinds = EnumSet.noneOf(Language2.class);

}
