/*
 * Fastjson deserializer for a JSON array of expressions: each element is classified by the same
 * ordered marker-key checks as the single-expression converter, bound to the matching bean
 * subclass, and collected in array order. Every element yields exactly one entry, with
 * ExpressionBean as the fallback, so the output list has the same size as the input array.
 */
package cn.com.solbevel.csharp.tree;

import cn.com.solbevel.java.bean.expression.AllocationBean;
import cn.com.solbevel.java.bean.expression.ExpressionBean;
import cn.com.solbevel.java.bean.expression.FunCallBean;
import cn.com.solbevel.java.bean.expression.FunIdentifierBean;
import cn.com.solbevel.java.bean.expression.OpExpBean;
import cn.com.solbevel.java.bean.literal.BooleanLiteralBean;
import cn.com.solbevel.java.bean.literal.CharLiteralBean;
import cn.com.solbevel.java.bean.literal.DoubleLiteralBean;
import cn.com.solbevel.java.bean.literal.FloatLiteralBean;
import cn.com.solbevel.java.bean.literal.IntLiteralBean;
import cn.com.solbevel.java.bean.literal.LiteralExpBean;
import cn.com.solbevel.java.bean.literal.LongLiteralBean;
import cn.com.solbevel.java.bean.literal.NullLiteralBean;
import cn.com.solbevel.java.bean.literal.StringLiteralBean;
import cn.com.solbevel.java.bean.location.ArrayAccessBean;
import cn.com.solbevel.java.bean.location.DereferenceBean;
import cn.com.solbevel.java.bean.location.FieldAccessBean;
import cn.com.solbevel.java.bean.location.LocationBean;
import cn.com.solbevel.java.bean.location.VarAccessBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ExpressionBeanListConvert implements ObjectDeserializer {

	@Override
	public List<ExpressionBean> deserialze(DefaultJSONParser parser,
			Type type, Object fieldName) {
		// The field value must be a JSON array; an empty array returns an empty list.
		JSONArray rawObj = (JSONArray) parser.parse();
		List<ExpressionBean> out = new ArrayList<ExpressionBean>();
		for (int i = 0; i < rawObj.size(); i++) {
			// Elements are expected to be JSON objects; each one is turned back into text so it
			// can be bound to the class chosen by the first matching key.
			JSONObject json = rawObj.getJSONObject(i);
			String tmp = json.toString();
			ExpressionBean expressionBean = null;
			if (json.get("opExpBean") != null) {
				// The first key with a non-null value wins: an element with both funCallBean and
				// opExpBean becomes an OpExpBean, since opExpBean is tested first.
				expressionBean = JSON.parseObject(tmp, OpExpBean.class);
				out.add(expressionBean);
			} else if (json.get("booleanLiteralBean") != null) {
				expressionBean = JSON.parseObject(tmp, BooleanLiteralBean.class);
				out.add(expressionBean);
			} else if (json.get("floatLiteralBean") != null) {
				expressionBean = JSON.parseObject(tmp, FloatLiteralBean.class);
				out.add(expressionBean);
			} else if (json.get("doubleLiteralBean") != null) {
				expressionBean = JSON.parseObject(tmp, DoubleLiteralBean.class);
				out.add(expressionBean);
			} else if (json.get("charLiteralBean") != null) {
				expressionBean = JSON.parseObject(tmp, CharLiteralBean.class);
				out.add(expressionBean);
			} else if (json.get("intLiteralBean") != null) {
				expressionBean = JSON.parseObject(tmp, IntLiteralBean.class);
				out.add(expressionBean);
			} else if (json.get("longLiteralBean") != null) {
				expressionBean = JSON.parseObject(tmp, LongLiteralBean.class);
				out.add(expressionBean);
			} else if (json.get("nullLiteralBean") != null) {
				expressionBean = JSON.parseObject(tmp, NullLiteralBean.class);
				out.add(expressionBean);
			} else if (json.get("stringLiteralBean") != null) {
				expressionBean = JSON.parseObject(tmp, StringLiteralBean.class);
				out.add(expressionBean);
			} else if (json.get("literalExpBean") != null) {
				// literalExpBean is tested only after every specific literal key has failed, so an
				// element carrying both intLiteralBean and literalExpBean binds to IntLiteralBean.
				expressionBean = JSON.parseObject(tmp, LiteralExpBean.class);
				out.add(expressionBean);
			} else if (json.get("fieldAccessBean") != null) {
				expressionBean = JSON.parseObject(tmp, FieldAccessBean.class);
				out.add(expressionBean);
			} else if (json.get("varAccessBean") != null) {
				expressionBean = JSON.parseObject(tmp, VarAccessBean.class);
				out.add(expressionBean);
			} else if (json.get("dereferenceBean") != null) {
				expressionBean = JSON.parseObject(tmp, DereferenceBean.class);
				out.add(expressionBean);
			} else if (json.get("arrayAccessBean") != null) {
				expressionBean = JSON.parseObject(tmp, ArrayAccessBean.class);
				out.add(expressionBean);
			} else if (json.get("locationBean") != null) {
				// In the same way, locationBean comes after the four access keys, and funCallBean,
				// funIdentifierBean and allocationBean come after all the literal and location
				// keys.
				expressionBean = JSON.parseObject(tmp, LocationBean.class);
				out.add(expressionBean);
			} else if (json.get("funCallBean") != null) {
				expressionBean = JSON.parseObject(tmp, FunCallBean.class);
				out.add(expressionBean);
			} else if (json.get("funIdentifierBean") != null) {
				expressionBean = JSON.parseObject(tmp,
						FunIdentifierBean.class);
				out.add(expressionBean);
			} else if (json.get("allocationBean") != null) {
				expressionBean = JSON.parseObject(tmp, AllocationBean.class);
				out.add(expressionBean);
			} else {
				// An element with no matching non-null key, such as an empty object, still adds
				// one entry, bound to the base ExpressionBean class.
				expressionBean = JSON.parseObject(tmp, ExpressionBean.class);
				out.add(expressionBean);
			}
		}
		return out;
	}

	@Override
	public int getFastMatchToken() {
		return 0;
	}

}
