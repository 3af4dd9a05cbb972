/*
 * Fastjson deserializer that chooses a concrete literal bean class for a JSON object from the
 * first of eight literal marker keys holding a non-null value, then binds the whole object to it,
 * falling back to the LiteralExpBean base class.
 */
package cn.com.solbevel.csharp.tree;

import cn.com.solbevel.java.bean.literal.BooleanLiteralBean;
import cn.com.solbevel.java.bean.literal.CharLiteralBean;
import cn.com.solbevel.java.bean.literal.DoubleLiteralBean;
import cn.com.solbevel.java.bean.literal.FloatLiteralBean;
import cn.com.solbevel.java.bean.literal.IntLiteralBean;
import cn.com.solbevel.java.bean.literal.LiteralExpBean;
import cn.com.solbevel.java.bean.literal.LongLiteralBean;
import cn.com.solbevel.java.bean.literal.NullLiteralBean;
import cn.com.solbevel.java.bean.literal.StringLiteralBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;

public class LiteralExpBeanConvert implements ObjectDeserializer {

	@Override
	public LiteralExpBean deserialze(DefaultJSONParser parser, Type type,
			Object fieldName) {
		// The field value must be a JSON object; it is turned back into text so JSON.parseObject
		// can bind it to the chosen class.
		JSONObject json = (JSONObject) parser.parse();
		String tmp = json.toString();
		// Order decides ties: an object with both floatLiteralBean and doubleLiteralBean becomes a
		// FloatLiteralBean.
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
		// Reached when no literal key is present or all of them are null, for example an object
		// with only a literalExpBean key.
		return JSON.parseObject(tmp, LiteralExpBean.class);
	}

	@Override
	public int getFastMatchToken() {
		return 0;
	}
}
