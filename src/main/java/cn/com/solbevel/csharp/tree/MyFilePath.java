/*
 * A fastjson ObjectDeserializer that parses the current value as a JSON object and looks in it for
 * a fieldAccessBean key.
 */
package cn.com.solbevel.csharp.tree;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;

/**
 * Json格式String 转化为 IR_CSharp&lang; 类对象
 * 
 */
public class MyFilePath implements ObjectDeserializer {

	@Override
	public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {

		// The cast assumes the value is an object; a JSON array or scalar throws
		// ClassCastException.
		JSONObject jsonObject = (JSONObject) parser.parse();

		String jsonString = jsonObject.toString();

		Object fieldAccessObject = jsonObject.get("fieldAccessBean");
		if (fieldAccessObject == null) {
			return null;
		}

		return null;
	}

	@Override
	public int getFastMatchToken() {
		return 0;
	}
}
