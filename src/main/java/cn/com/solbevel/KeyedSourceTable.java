/*
 * SummaryStore whose base gets the given init and live maps plus two fresh empty maps, and which
 * also looks up a ValueSummary per key expression in the supplied map.
 */
package cn.com.solbevel;

import java.util.HashMap;
import java.util.Map;

public class KeyedSourceTable extends SummaryStore {
	private final Map<Expression, ValueSummary> sourcesByKey;

	public KeyedSourceTable(BlockStateMap<Map<Location, JoinState>> init, BlockStateMap<Map<Location, ValueSlots>> lives,
			Map<Expression, ValueSummary> keysets) {
		super(init, lives, new HashMap<>(), new HashMap<>());
		sourcesByKey = keysets;
	}
	
	public ValueSummary getSource(Expression key) {
		return sourcesByKey.get(key);
	}
}
