package cn.com.solbevel;

/**
 * 专门用于处理变量的传播
 */
public class StateUpdater {
	private final FlowState context;
	private final PathPoint frame;

	public StateUpdater(FlowState context) {
		this.context = context;
		this.frame = this.context.getStateMachine();
	}


	/**
	 * 处理调用target函数时传入的参数变量
	 * @param var 调用方上下文中的局部变量
	 * @param calleState 被调用方变量所处的状态
	 * @param target 调用节点的目标函数
	 */
	public void trackArgument(ProgramNode var, MachineVariable calleState, FunctionDescriptor target) {
		apply(var, calleState, target, false);
	}


	/**
	 * 处理调用target函数时接收返回值的变量
	 * @param lhs 调用方上下文接收返回值的局部变量
	 * @param calleState 被调用方返回值变量所处的状态
	 * @param target 调用节点的目标函数
	 */
	public void trackReturnValue(ProgramNode lhs, MachineVariable calleState, FunctionDescriptor target) {
		apply(lhs, calleState, target, true);
	}


	/**
	 * 完成状态的转换
	 * @param var 待处理的变量
	 * @param calleState 内部的状态
	 * @param target 目标函数
	 * @param hasRetVal 是否为返回值
	 */
	private void apply(ProgramNode var, MachineVariable calleState, FunctionDescriptor target, boolean hasRetVal) {
		// 调用者的返回值（赋值的变量） || 参数
		if (!(var instanceof VarNode) && !(var instanceof VariableDeclaration)) {
			return;
		}
		// A node with no root is detached from any tree, so no rule is built for it.
		if (var.getRoot()==null) {
			// dead node
			return;
		}

		MachineState rootContext = frame.getRootContext(); // 顶层上下文
		MachineState currContext = frame.getContext(); // 当前处于的状态

		// 目标已经处于免约束状态，没有必要在其名下添加新的规则
		if (currContext.isAccepting())
			return;

		int argIdx = argIndex(var); // 能否在参数列表定位该变量
		// A variable that is not a parameter is handled only as a return value, with -1 passed to
		// buildAccess.
		if (argIdx==-1 && !hasRetVal)
			return;

		// 构造一个函数调用的规则，会在目标上下文添加
		BaseExpression rhs = buildAccess(calleState, target, argIdx);
		if (rhs!=null) {
			// aggregate rhs into assignment
			if (hasRetVal) {
				// A return value becomes an assignment with the calleState variable on the left.
				rhs = wrap(calleState, rhs); // 对于返回值采用等号赋值的形式
			}
			// 约束的作用目标是，调用函数对象，添加在目标函数的状态机上
			propagate(rootContext, currContext, rhs);
		}
	}


	private AssignmentPattern wrap(MachineVariable calleState, BaseExpression rhs) {
		VariableRule lhs = new VariableRule(calleState, true, false, false);
		AssignmentPattern assignment = new AssignmentPattern(lhs, rhs);
		return assignment;
	}


	/**
	 * 假设目标函数propagableSet在第i个位置上，则构造目标函数上的规则表达式
	 * name(..., propagableSet, ...)
	 *              i
	 */
	private InstanceCallRule buildAccess(MachineVariable calleState, FunctionDescriptor target, int i) {
		int paramCount = target.getParamTypes().length;
		// An index at or past the target's parameter count is logged and yields no rule.
		if (i>=paramCount) {
			ProjectLogger.fine(20349, target.describe(), paramCount, i);
			return null;
		}
		BaseExpression[] args;
		if (i==-1) {
			//return value
			args = new BaseExpression[] {
				new UnknownEndMarker()
			};
		} else {
			// 提前构造规则的参数列表，只有第i个位置的参数是有效的，其他的全部暂时忽略
			args = new BaseExpression[target.isVariadic() ? (i + 2) : paramCount];
			for (int j=0; j<i; ++j) {
				args[j] = new CallPattern(); // any argument, any type
			}

			boolean blocked = context.isBlocked();
			// This is always the opposite of blocked.
			boolean unblocked = ! context.isBlocked();

			args[i] = new VariableRule(calleState, blocked, unblocked, false);

			if (target.isVariadic()) {
				// terminate the argument list after marked variadic parameter (cannot match more arguments)
				args[i + 1] = new UnknownEndMarker();
			} else {
				for (int j=i+1; j<args.length; ++j) {
					args[j] = new CallPattern(); // any argument, any type
				}
			}
		}
		return new InstanceCallRule(target, args);
	}

	/**
	 * rootContext 是顶层上下文状态，currContext是当前上下文状态
	 */
	private void propagate(MachineState rootState, MachineState currState, BaseExpression rule) {
		// The rule is added to the machine under both the root state and the current state.
		context.getMachine().addRule(rootState, currState, rule, context);
	}


	/** returns: -1            --> not found
	 *           0 --- length  --> index of the located parameter in the parameter list
	 */
	private static int argIndex(ProgramNode eq) {
		VariableDeclaration var = null;
		if (eq instanceof VariableDeclaration) {
			var = (VariableDeclaration) eq;
		} else if (eq instanceof VarNode) {
			var = ((VarNode) eq).getVarDecl();
		}
		if (var==null)
			return -1;

		ProgramNode parent = var.getParent();
		// Only variables whose parent is a FunDecl count as parameters. Locals declared elsewhere
		// give -1.
		if (! (parent instanceof FunDecl))
			return -1;

		FunDecl target = (FunDecl) parent;
		int argIndex = target.indexOfParam(var);
		return argIndex;
	}
}
