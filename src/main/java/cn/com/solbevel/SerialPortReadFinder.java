package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Reports the first argument of each SerialPort.Read call, with an empty access path. That
 * argument is the buffer the read fills.
 */
public class SerialPortReadFinder extends PairRule2 {

    @Override
    public List<Pair<ResolvedType, AccessPath2>> findPairs(Block method) {
        List<Pair<ResolvedType, AccessPath2>> pairs = new ArrayList<>();
        SerialPortReadVisitor visitor = new SerialPortReadVisitor(this);

        method.accept(visitor, null);

        for (ResolvedType type : visitor.getReads()) {
            Pair<ResolvedType, AccessPath2> typePair = Pair.of(type, AccessPath2.EMPTY);
            pairs.add(typePair);
        }

        return pairs;
    }

    @Override
    public String getId() {
        return "5B0B77B7-2E9D-4E34-8CE4-7C5A2294A388";
    }

}
