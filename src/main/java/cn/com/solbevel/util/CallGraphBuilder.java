/*
 * Builds a call graph tree for the given functions and writes it through GraphDataWriter. For each
 * function, createMethodNode makes a method node with one leaf per call found by
 * CallSiteCollector, and each leaf holds a definition node for the function it calls.
 * buildCallGraph places each method node under a type node, and each type node under a file node
 * held in the static fileNodes map. The map is written once with writeFragmentXml after every
 * function has been handled, then cleared. A function whose processing throws is logged and
 * skipped, so the rest still go into the output.
 */
package cn.com.solbevel.util;

import cn.com.solbevel.LoggerHolder;
import cn.com.solbevel.AppSettings;
import cn.com.solbevel.FunDecl;
import cn.com.solbevel.FunctionCall;
import cn.com.solbevel.FunctionDescriptor;
import cn.com.solbevel.PersistentSet;
import cn.com.solbevel.ScanConfig;
import cn.com.solbevel.SourceLocation;
import cn.com.solbevel.TypeMeta;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class CallGraphBuilder extends GraphDataWriter {

	/**
	 * Gives GraphDataWriter the call graph output path from ScanConfig and the name
	 * "CallGraphData".
	 */
	public CallGraphBuilder() {
		super(ScanConfig.getCallGraphDataPath(), "CallGraphData");;
	}

	/**
	 * Maps a file path to its file node. The field is static, so every instance shares it;
	 * buildCallGraph fills it and clears it at the end of each call.
	 */
	private static Map<FilePath, CodeFragmentNode> fileNodes = new HashMap<FilePath, CodeFragmentNode>();
	/**
	 * Returns a subtree three levels deep: the caller's definition node, then one leaf per call
	 * site, each holding the callee's definition node. A declaration without a valid location gets
	 * -1 for all four coordinates.
	 */
	private CodeFragmentNode createMethodNode(FunctionDescriptor methodMeta) {
		FunDecl functionDecl = methodMeta.getDeclaration();
		String description = describeNode(methodMeta);
		FilePath absFilePath = functionDecl.getLocation().getFile();
		CodeFragmentNode methodNode = null;
		if (hasValidLocation(functionDecl)) {
			methodNode = new CodeFragmentNode(functionDecl, methodMeta.getSimpleName() + "()", description, NodeType.METHOD, OccurrenceType.DEFINITION);
		} else {
			methodNode = new CodeFragmentNode(-1, -1, -1, -1, methodMeta.getSimpleName() + "()", description, NodeType.METHOD, OccurrenceType.DEFINITION);
		}
		// The list is live: adding to it adds children to methodNode itself.
		List<CodeFragmentNode> methodChildNodes = methodNode.getReferenceNodes();
		methodNode.setFilePath(absFilePath);
		
		// The collector walks the whole declaration, so calls inside nested expressions are found
		// too.
		final CallSiteCollector collector = new CallSiteCollector(this);
		functionDecl.accept(collector, null);
		List<FunctionCall> functionCalls = collector.getCalls();
		for (FunctionCall functionCall : functionCalls) {
			// An unresolved call gives null and is skipped, as is a callee without secondary meta.
			@Nullable FunctionDescriptor functionMeta = functionCall.resolveFunction();
			// constructors of lambda and numbered inner types are left out of the graph
			if (functionMeta != null && functionMeta.hasSecondaryMeta()
					&& !(((functionMeta.isConstructor() || "innerinit^".equals(functionMeta.getSimpleName()))
					&& functionMeta.getOwner() != null
					&& (functionMeta.getOwner().isLambdaType() || functionMeta.getOwner().isNumericInner())))) {
				@Nullable FunDecl functionListDecl = functionMeta.getDeclaration();
				// A resolved callee with no declaration has no location to point the inner node
				// at, so it gets no leaf at all.
				if (functionListDecl == null ) {
					continue;
				}
				CodeFragmentNode calledLeafNode = new CodeFragmentNode(functionCall, describeNode(functionMeta), NodeType.METHOD);
				methodChildNodes.add(calledLeafNode);
				// The call site is in the caller's file, so the leaf takes the caller's path
				// rather than the callee's.
				calledLeafNode.setFilePath(absFilePath);
				List<CodeFragmentNode> calledTemp = calledLeafNode.getReferenceNodes();
				CodeFragmentNode calledTempNode = new CodeFragmentNode(functionListDecl, functionMeta.getSimpleName() + "()", describeNode(functionMeta), NodeType.METHOD, OccurrenceType.DEFINITION);
				FilePath calledFilePath = functionListDecl.getLocation().getFile();
				// The definition node points into the callee's own file, which may differ from the
				// caller's.
				calledTempNode.setFilePath(calledFilePath);
				calledTemp.add(calledTempNode);
			}
		}
		return methodNode;
	}
	
	public void buildCallGraph(PersistentSet<FunctionDescriptor> functions) {
		for (FunctionDescriptor function : functions) {
			// Functions without a declaration, and those named "innerinit^", get no method node.
			if (!function.hasDeclaration() || "innerinit^".equals(function.getSimpleName())) {
				continue;
			}
			FunDecl functionDecl = function.getDeclaration();
			if (functionDecl == null) {
				continue;
			}
			@Nullable FilePath absFilePath = functionDecl.getLocation().getFile();
			// Only paths listed in sourceFiles must pass isSameFileAsRoot; functions from other
			// files pass this check as long as the path is not null.
			boolean isSourceFile = sourceFiles.contains(absFilePath);
			if (absFilePath == null || (isSourceFile && !isSameFileAsRoot(function))) {
				continue;
			}
			TypeMeta typeMeta = function.getOwner();
			if ((typeMeta == null) || (isSourceFile && !isSameFileAsRoot(typeMeta))) {
				continue;
			}
			
			String absTypePath = typeMeta.getRawName();
			if (absTypePath == null) {
				continue;
			}
			
			try {

				String relFilePath = cn.com.solbevel.SkyContextHolder.getSkyContext().toRelativePath(absFilePath);
				String fileName = absFilePath.getLastComponent();
				CodeFragmentNode methodNode = createMethodNode(function);
				List<CodeFragmentNode> methodChildNodes = methodNode.getReferenceNodes();
				
				// A method with no outgoing calls is dropped when it is in a source file but has
				// no valid location, or when it is named "<static>()". A method that makes calls
				// is kept either way.
				if (methodChildNodes.isEmpty() && ((isSourceFile && !hasValidLocation(functionDecl))
						|| "<static>()".equals(methodNode.getName()))) {
					continue;
				}
				// Reusing the file node means all methods from one file end up under a single
				// node.
				CodeFragmentNode fileNode = fileNodes.get(absFilePath);
				if (fileNode == null) {
					fileNode = new CodeFragmentNode(-1, -1, -1, -1, fileName, relFilePath, NodeType.File, OccurrenceType.DEFINITION);
					fileNodes.put(absFilePath, fileNode);
				}
				
				List<CodeFragmentNode> fileChildNodes = fileNode.getReferenceNodes();
				
				CodeFragmentNode typeNode = null;
				// Type nodes store the raw type name as their description, so this scan finds the
				// type node already made for an earlier method of the same type.
				for (CodeFragmentNode codeFragmentNode : fileChildNodes) {
					if (absTypePath.equals(codeFragmentNode.getDescription())) {
						typeNode = codeFragmentNode;
						break;
					}
				}

				if (typeNode == null) {
					SourceLocation typeLocation = typeMeta.getLocation();
	
					int lineStart = typeLocation.getLine();
					int columnStart = typeLocation.getColumn();
					int columnEnd = typeLocation.getEndColumn();
					int lineEnd = typeLocation.getEndLine();
					if (lineStart < 1 || columnStart < 1 || columnEnd < 1 || lineEnd < 1) {
						lineStart = -1;
						columnStart = -1;
						columnEnd = -1;
						lineEnd = -1;
					}
					typeNode = new CodeFragmentNode(lineStart, columnStart, lineEnd, columnEnd, typeMeta.getFullName(), absTypePath, NodeType.TYPE, OccurrenceType.DEFINITION);
					// Numbered inner types are marked with the resolved flag and lambda types with
					// the visited flag.
					if (typeMeta.isNumericInner() || typeMeta.isLambdaType()) {
						if (typeMeta.isNumericInner()) {
							typeNode.setResolved(true);
						}
						if (typeMeta.isLambdaType()) {
							typeNode.setVisited(true);
						}
					}
					fileChildNodes.add(typeNode);
				}
				// There is no duplicate check here, so the same method handed in twice would
				// appear twice under its type.
				typeNode.getReferenceNodes().add(methodNode);
			} catch(Exception e) {
				// Logs that generating the call graph for this function failed, then moves on to
				// the next function.
				LoggerHolder.getLogger().error("生成函数" + function.getName() + "调用图失败", e);
			}
		}
		// Writes all file nodes gathered in this call and empties the static map so the next build
		// starts fresh.
		writeFragmentXml(fileNodes);
		fileNodes.clear();
	}
	
}
