/*
 * Fastjson deserializer that picks the concrete expression bean class for a JSON object by looking
 * for marker keys, then binds the whole object to that class. The checks run in a fixed order and
 * the first key found wins, so an object holding both opExpBean and varAccessBean becomes an
 * OpExpBean. Objects with none of the keys fall back to the ExpressionBean base class.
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
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;

public class ExpressionBeanConvert implements ObjectDeserializer {

	@Override
	public ExpressionBean deserialze(DefaultJSONParser parser, Type type,
			Object fieldName) {
		// The field value must be a JSON object; an array or a scalar fails this cast.
		JSONObject json = (JSONObject) parser.parse();
		// The parsed object is turned back into text so JSON.parseObject can bind it to whichever
		// class is chosen below.
		String tmp = json.toString();
		// A key counts only when its value is non-null; a key present with a JSON null value is
		// treated as absent and the next check runs.
		if (json.get("opExpBean") != null) {
			return JSON.parseObject(tmp, OpExpBean.class);
		}
		if (json.get("booleanLiteralBean") != null) {
			return JSON.parseObject(tmp, BooleanLiteralBean.class);
		}
		if (json.get("floatLiteralBean") != null) {
			return JSON.parseObject(tmp, FloatLiteralBean.class);
		}
		if (json.get("doubleLiteralBean") != null) {
			return JSON.parseObject(tmp, DoubleLiteralBean.class);
		}
		if (json.get("charLiteralBean") != null) {
			return JSON.parseObject(tmp, CharLiteralBean.class);
		}
		if (json.get("intLiteralBean") != null) {
			return JSON.parseObject(tmp, IntLiteralBean.class);
		}
		if (json.get("longLiteralBean") != null) {
			return JSON.parseObject(tmp, LongLiteralBean.class);
		}
		if (json.get("nullLiteralBean") != null) {
			return JSON.parseObject(tmp, NullLiteralBean.class);
		}
		if (json.get("stringLiteralBean") != null) {
			return JSON.parseObject(tmp, StringLiteralBean.class);
		}
		// The general literal and location keys are checked after their specific literal and
		// access keys, so a more specific key always takes precedence when both are present.
		if (json.get("literalExpBean") != null) {
			return JSON.parseObject(tmp, LiteralExpBean.class);
		}
		if (json.get("fieldAccessBean") != null) {
			return JSON.parseObject(tmp, FieldAccessBean.class);
		}
		if (json.get("varAccessBean") != null) {
			return JSON.parseObject(tmp, VarAccessBean.class);
		}
		if (json.get("dereferenceBean") != null) {
			return JSON.parseObject(tmp, DereferenceBean.class);
		}
		if (json.get("arrayAccessBean") != null) {
			return JSON.parseObject(tmp, ArrayAccessBean.class);
		}
		if (json.get("locationBean") != null) {
			return JSON.parseObject(tmp, LocationBean.class);
		}
		if (json.get("funCallBean") != null) {
			return JSON.parseObject(tmp, FunCallBean.class);
		}
		if (json.get("funIdentifierBean") != null) {
			return JSON.parseObject(tmp, FunIdentifierBean.class);
		}
		if (json.get("allocationBean") != null) {
			return JSON.parseObject(tmp, AllocationBean.class);
		}
		// Reached only when no listed key has a non-null value, for example an empty object {},
		// which binds to the base class.
		return JSON.parseObject(tmp, ExpressionBean.class);
	}

	@Override
	public int getFastMatchToken() {
		return 0;
	}
}
