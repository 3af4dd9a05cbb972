/*
 * Collects the first argument of deserialize calls on BinaryFormatter types. It skips calls whose
 * receiver is a field access and calls whose formatter has a set_Binder call anywhere in the same
 * function. The binder search runs BinderSetterCollector over the enclosing FunDecl for each
 * candidate call.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class DeserializeVisitor extends DefaultNodeVisitor<Object, Object> {
	private List<ResolvedType> results = new ArrayList<>();
	final DeserializeRule rule;

	public DeserializeVisitor(DeserializeRule rule) {
		this.rule = rule;
	}

	public List<ResolvedType> getResults() {
		return this.results;
	}

	private void checkNode(FunctionCall node) {
		FunctionDescriptor functionMeta = node.resolveFunction();
		if (functionMeta == null) {
			return;
		}
		String methodName = functionMeta.getName();
		// Uses matches(), so a name such as DeserializeObject is rejected.
		if (!DeserializeRule.deserializePattern.matcher(methodName).matches()) {
			return;
		}
		TypeMeta typeMeta = functionMeta.getOwner();
		if (typeMeta == null) {
			return;
		}
		if (!DeserializeRule.implementsType(typeMeta, "System.Runtime.Serialization.Formatters.Binary.BinaryFormatter")) {
			return;
		}
		ResolvedType receiver = DeserializeRule.getReceiverValue(node);
		// 反序列化对象来源于类属性
		if (receiver instanceof FieldAccessExpr) {
			return;
		}
		// The whole enclosing function is scanned, so a binder setter placed after the deserialize
		// call also suppresses it.
		FunDecl function = node.getRoot();
		BinderSetterCollector setterCollector = new BinderSetterCollector(rule);
		function.accept(setterCollector, null);
		List<FunctionCall> binderSetters = setterCollector.getCalls();
		if (!binderSetters.isEmpty()) {
			// A setter binds this formatter when its receiver is the same node, or when both are
			// variable references to one declaration, such as two uses of a single local formatter
			// variable.
			boolean hasBinding = binderSetters.stream().anyMatch(binderSetter -> {
				ResolvedType setterReceiver = DeserializeRule.getReceiverValue(binderSetter);
				return setterReceiver == receiver || setterReceiver instanceof VarNode && receiver instanceof VarNode
						&& ((VarNode) setterReceiver).getVarDecl() == ((VarNode) receiver).getVarDecl();
			});
			if (hasBinding) {
				// BinaryFormatter实例调用binder setter方法后，规则失效
				return;
			}
		}
		// 获取参数
		List<ResolvedType> arguments = rule.getArgValues(node);
		if (arguments.isEmpty()) {
			return;
		}
		ResolvedType argument = arguments.get(0);
		if (argument == null) {
			return;
		}
		this.results.add(argument);
	}

	@Override
	public Object visit(FunctionCall node, Object context) {
		this.checkNode(node);
		super.accept((ProgramNode) node, context);
		return null;
	}

}
