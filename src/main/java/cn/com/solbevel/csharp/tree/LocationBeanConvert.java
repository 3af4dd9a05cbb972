/*
 * Fastjson deserializer that picks a location bean subclass for a JSON object by testing four
 * marker keys in order and binding the whole object to the first whose value is non-null.
 */
package cn.com.solbevel.csharp.tree;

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

public class LocationBeanConvert implements ObjectDeserializer {

	@Override
	public LocationBean deserialze(DefaultJSONParser parser, Type type,
			Object fieldName) {
		// The cast requires a JSON object; its text form is what gets bound again to the chosen
		// class.
		JSONObject json = (JSONObject) parser.parse();
		String tmp = json.toString();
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
		// No matching key, as in {}, gives the LocationBean base class.
		return JSON.parseObject(tmp, LocationBean.class);
	}

	@Override
	public int getFastMatchToken() {
		return 0;
	}
}
