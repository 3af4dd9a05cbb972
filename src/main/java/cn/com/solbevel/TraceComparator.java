package cn.com.solbevel;

import java.util.Comparator;

class TraceComparator implements Comparator{

    public int compareTraces(ControlFlowStateFinding o1, ControlFlowStateFinding o2) {
        // Feasible paths order before infeasible ones, then by ascending getStepCount, then by
        // identity.
        if(o1.isFeasible() != o2.isFeasible()) {
            return o1.isFeasible() ? -1 : 1;
        }
        if( o1.getStepCount() < o2.getStepCount() ) return -1;
        if( o1.getStepCount() > o2.getStepCount() ) return 1;
        return o1.compareIdentity(o2);
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Raw comparator; any argument that is not a ControlFlowStateFinding throws ClassCastException.
        return compareTraces((ControlFlowStateFinding)o1, (ControlFlowStateFinding)o2);
    }
}
