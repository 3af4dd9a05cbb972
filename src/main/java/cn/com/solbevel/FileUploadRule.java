package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class FileUploadRule extends PairResolverLocator {
    /**
     * A fresh visitor per call keeps earlier results out. Each hit is paired with
     * ElementPath.EMPTY, and a block with no hits gives an empty list.
     */
    @Override
    public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block programNode) {
        List<Pair<ResolvedType, ElementPath>> list = new ArrayList<Pair<ResolvedType, ElementPath>>();
        FileUploadVisitor visitor = new FileUploadVisitor(this);
        programNode.accept(visitor, null);
        for (ResolvedType result : visitor.getResults()) {
            list.add(Pair.of(result, ElementPath.EMPTY));
        }
        return list;
    }

    @Override
    public String getId() {
        return "2A40F8EA-BE1B-408B-9365-77C7CC4A7FC4";
    }
}
