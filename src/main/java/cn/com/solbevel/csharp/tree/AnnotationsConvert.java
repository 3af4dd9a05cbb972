/*
 * Fastjson deserializer that turns a JSON array of two-item tuples into a list of block and
 * expression pairs, keeping the array's order.
 */
package cn.com.solbevel.csharp.tree;

import cn.com.solbevel.java.bean.expression.ExpressionBean;
import cn.com.solbevel.java.bean.statement.BlockBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class AnnotationsConvert implements ObjectDeserializer {

	@SuppressWarnings("unchecked")
	@Override
	public List<Pair<BlockBean, ExpressionBean>> deserialze(
			DefaultJSONParser parser, Type type, Object fieldName) {
		// The field value must be a JSON array; any other JSON value fails this cast.
		JSONArray json = (JSONArray) parser.parse();
		// Turning the array back into text and parsing it again lets fastjson bind each element to
		// TupleClassImp; an empty array yields an empty list.
		List<TupleClassImp> tupleClassList = JSON.parseArray(json.toString(),
				TupleClassImp.class);
		List<Pair<BlockBean, ExpressionBean>> out = new ArrayList<Pair<BlockBean, ExpressionBean>>();
		for (TupleClassImp tuple : tupleClassList) {
			out.add(Pair.of(tuple.getItem1(), tuple.getItem2()));
		}
		return out;
	}

	@Override
	public int getFastMatchToken() {
		return 0;
	}
}
