/*
 * Mutable holder pairing a FunctionDescriptor member with a ReceiverKind source. getParamSlots
 * returns lists of these, and toSlotPath turns one into a ReceiverRef for the rules that report
 * method slots.
 */
package cn.com.solbevel;

public class AnalysisPair {
    public FunctionDescriptor getMember() {
        return member;
    }

    public void setMember(FunctionDescriptor member) {
        this.member = member;
    }

    private FunctionDescriptor member;

    public ReceiverKind getSource() {
        return source;
    }

    public void setSource(ReceiverKind source) {
        this.source = source;
    }

    private ReceiverKind source;

    public AnalysisPair(FunctionDescriptor member, ReceiverKind source) {
        this.member = member;
        this.source = source;
    }
}
