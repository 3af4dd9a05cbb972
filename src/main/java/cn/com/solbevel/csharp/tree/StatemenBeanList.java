/*
 * A fastjson deserializer that turns a JSON array of statements into a list of typed StatementBean
 * objects. Each element's concrete class is chosen by the first marker key it holds with a
 * non-null value, checked in a fixed order. An element with none of these keys is bound as a plain
 * StatementBean.
 */
package cn.com.solbevel.csharp.tree;

import cn.com.solbevel.java.bean.statement.AssignmentStmtBean;
import cn.com.solbevel.java.bean.statement.BlockBean;
import cn.com.solbevel.java.bean.statement.CallStmtBean;
import cn.com.solbevel.java.bean.statement.DeclStatementBean;
import cn.com.solbevel.java.bean.statement.GotoBean;
import cn.com.solbevel.java.bean.statement.IfElseBean;
import cn.com.solbevel.java.bean.statement.NoOpStmtBean;
import cn.com.solbevel.java.bean.statement.ReturnStmtBean;
import cn.com.solbevel.java.bean.statement.StatementBean;
import cn.com.solbevel.java.bean.statement.ThrowStmtBean;
import cn.com.solbevel.java.bean.statement.WhileStmtBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StatemenBeanList implements ObjectDeserializer {
	@Override
	public List<StatementBean> deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
		// The cast assumes the value is a JSON array; anything else throws ClassCastException.
		JSONArray jsonArray = (JSONArray) parser.parse();
		List<StatementBean> statementBeans = new ArrayList<StatementBean>();

		for (int i = 0; i < jsonArray.size(); i++) {

			StatementBean statementBean = null;

			JSONObject jsonObject = jsonArray.getJSONObject(i);

			String jsonString = jsonObject.toString();
			// Order settles ties: an element carrying both blockBean and callStmtBean becomes a
			// BlockBean. A key present with a null value counts as absent, since get returns null
			// for it.
			if (jsonObject.get("ifElseBean") != null)
				statementBean = JSON.parseObject(jsonString, IfElseBean.class);
			else if (jsonObject.get("whileStmtBean") != null)
				statementBean = JSON.parseObject(jsonString, WhileStmtBean.class);
			else if (jsonObject.get("noOpStmtBean") != null)
				statementBean = JSON.parseObject(jsonString, NoOpStmtBean.class);
			else if (jsonObject.get("throwStmtBean") != null)
				statementBean = JSON.parseObject(jsonString, ThrowStmtBean.class);
			else if (jsonObject.get("returnStmtBean") != null)
				statementBean = JSON.parseObject(jsonString, ReturnStmtBean.class);
			else if (jsonObject.get("blockBean") != null)
				statementBean = JSON.parseObject(jsonString, BlockBean.class);
			else if (jsonObject.get("gotoBean") != null)
				statementBean = JSON.parseObject(jsonString, GotoBean.class);
			else if (jsonObject.get("declStatementBean") != null)
				statementBean = JSON.parseObject(jsonString, DeclStatementBean.class);
			else if (jsonObject.get("assignmentStmtBean") != null)
				statementBean = JSON.parseObject(jsonString, AssignmentStmtBean.class);
			else if (jsonObject.get("callStmtBean") != null)
				statementBean = JSON.parseObject(jsonString, CallStmtBean.class);
			else{
				// This fallback keeps an element without any known marker in the list instead of
				// dropping it.
				statementBean=JSON.parseObject(jsonString, StatementBean.class);
			}

			// One bean is added per element, so the result keeps the array's length and order.
			statementBeans.add(statementBean);

		}
		return statementBeans;
	}

	@Override
	public int getFastMatchToken() {
		return 0;
	}
}
