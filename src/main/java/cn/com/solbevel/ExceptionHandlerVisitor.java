/*
 * Reports catch blocks that catch System.Exception, System.SystemException or
 * System.ApplicationException and have no WrapperNode among their direct children, unless the
 * enclosing function passes the exemptions checked after the child scan. A catch whose caught type
 * resolves to no type metadata is reported outright. Other blocks and narrower catches are only
 * walked.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExceptionHandlerVisitor extends DefaultNodeVisitor<Object, Object> {
	private List<ProgramNode> found = new ArrayList<>();
	final ExceptionHandlerRule owner;

	public ExceptionHandlerVisitor(ExceptionHandlerRule owner) {
		this.owner = owner;
	}

	public List<ProgramNode> getFound() {
		return this.found;
	}

	@Override
	public Object visit(Block block, Object arg) {
		if (block == null) {
			super.visit(block, arg);
			return null;
		}
		if (!block.isCatch()) {
			super.visit(block, arg);
			return null;
		}

		TypeRef caughtType = block.getCaughtType();
		FunctionDescriptor function = block.getRoot().getDefaultFunMeta();
		List params = ExceptionHandlerRule.getParamExprs(function);
		TypeMeta ownerType = function.getOwner();
		if (caughtType == null) {
			super.visit(block, arg);
			return null;
		}

		TypeMeta caughtClass = caughtType.getTypeMeta();
		if (caughtClass == null) {
			// An unresolvable caught type is reported and its body is not walked, so blocks nested
			// inside it are never visited.
			this.found.add(block);
			return null;
		} else {
			String caughtName = caughtClass.getRawName();
			if (!caughtName.equals("System.Exception") && !caughtName.equals("System.SystemException")
					&& !caughtName.equals("System.ApplicationException")) {
				super.visit(block, arg);
				return null;
			} else {
				// The do-while scans the direct children. The first non-null WrapperNode ends the
				// loop, and the block is then walked without a report.
				Iterator iterator = block.getChildren().iterator();

				Statement child;
				do {
					if (!iterator.hasNext()) {
						// Main, thread Start and void (object, EventArgs) event handlers may catch generic exceptions
						if (!function.getName().equals("Main")
								&& (!ExceptionHandlerRule.implementsType(ownerType, "System.Threading")
										|| !function.getName().equals("Start"))) {
							// A function with no method type ends the visit here, with no report
							// and no walk.
							TypeRef returnType = function.getMethodType();
							if (returnType == null) {
								return null;
							}

							// When the return type resolves, void is checked by its full name;
							// otherwise it is checked by primitive kind text. Any non-void return
							// is reported.
							TypeMeta returnClass = returnType.getTypeMeta();
							if (returnClass != null) {
								if (!returnClass.getFullName().equals("void")) {
									this.found.add(block);
									super.visit(block, arg);
									return null;
								}
							} else if (returnType instanceof PrimitiveParamType && !((PrimitiveParamType) returnType)
									.getKind().getText().equals("void")) {
								this.found.add(block);
								super.visit(block, arg);
								return null;
							}

							// Example: a void handler (object sender, EventArgs e) passes the
							// three checks below and is not reported, while a handler with only
							// (object sender) fails the count.
							if (params.size() != 2) {
								this.found.add(block);
								super.visit(block, arg);
								return null;
							}

							TypeMeta senderType = ((TypeRef) params.get(0)).getTypeMeta();
							if (senderType == null || !senderType.getRawName().equals("System.Object")) {
								this.found.add(block);
								super.visit(block, arg);
								return null;
							}

							TypeMeta eventArgsType = ((TypeRef) params.get(1)).getTypeMeta();
							if (!ExceptionHandlerRule.implementsType(eventArgsType, "System.EventArgs")) {
								this.found.add(block);
								super.visit(block, arg);
								return null;
							}
						}

						super.visit(block, arg);
						return null;
					}

					child = (Statement) iterator.next();
				} while (!(child instanceof WrapperNode) || child == null);

				super.visit(block, arg);
				return null;
			}
		}
	}
}
