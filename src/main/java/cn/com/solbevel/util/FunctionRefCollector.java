/*
 * Builds a reference graph for the fields of the given types and writes it through
 * writeFragmentXml as FunctionAndVarReferData. collectReferences gathers the non-synthetic fields
 * and joins the functions in which each one is dereferenced or referred to. addReferences then
 * builds a variable definition node whose children are the field's access sites. addReference
 * finds those sites per function with a ReferVisitor and also hangs them under a cached method
 * node. getFileData supplies type nodes inside per-file nodes kept in the static fileRefs map,
 * while methodRefs shares method nodes across fields. Afterwards, nodes defined in other files are
 * copied into those files, foreign children are pruned, and both maps are cleared after the write.
 */
package cn.com.solbevel.util;

import cn.com.solbevel.LoggerHolder;
import cn.com.solbevel.AppSettings;
import cn.com.solbevel.FieldAccessExpr;
import cn.com.solbevel.FieldMeta;
import cn.com.solbevel.FunDecl;
import cn.com.solbevel.FunctionDescriptor;
import cn.com.solbevel.ScanConfig;
import cn.com.solbevel.SourceLocation;
import cn.com.solbevel.TypeMeta;
import cn.com.solbevel.ExpressionNames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class FunctionRefCollector extends GraphDataWriter {

    public FunctionRefCollector() {
        super(ScanConfig.getFunctionAndVarReferDataPath(), "FunctionAndVarReferData");
    }

    /**
     * 存放以文件为单位的节点数据
     */
    private static Map<FilePath, CodeFragmentNode> fileRefs = new HashMap<>();

    /**
     * 存放以方法为单位的节点数据
     */
    private static Map<FunDecl, CodeFragmentNode> methodRefs = new HashMap<>();


    /**
     * 生成变量的节点数据及邻接点数据
     * @param container 所在的文件及类
     * @param fieldInfo 变量所在的节点数据
     * @param values 方法集合
     */
    private void addReferences(CodeFragmentNode container, FieldMeta fieldInfo, Set<FunctionDescriptor> values) {
        // The variable node sits at the field's declaration and records its file, which the later
        // pruning compares against each file key.
        SourceLocation location = fieldInfo.getDeclarationLocation();
        CodeFragmentNode node = new CodeFragmentNode(location.getLine(), location.getColumn(), location.getEndLine(), location.getEndColumn(),
                fieldInfo.getName(), "var decl", NodeType.VARIABLE, OccurrenceType.DEFINITION);
        node.setFilePath(location.getFile());

        for (FunctionDescriptor value : values) {
            // Functions without secondary meta, in the innerinit^ namespace or with no owner type
            // contribute no references.
            if (!value.hasSecondaryMeta() || "innerinit^".equals(value.getNamespace()) || value.getOwnerType() == null) {
                continue;
            }
            addReference(container, node, value, fieldInfo);
        }
        // The variable node joins its owner's type node even when no function referred to it;
        // contains relies on CodeFragmentNode equality to avoid adding it twice.
        List<CodeFragmentNode> list = container.getReferenceNodes();
        if (!list.contains(node)) {
            list.add(node);
        }
    }

    private void addReference(CodeFragmentNode container, CodeFragmentNode node, FunctionDescriptor value, FieldMeta fieldInfo) {
        FunDecl declaration = value.getDeclaration();
        if (declaration == null) {
            return;
        }
        // The clinit^ static initializer gets no method node.
        if ("clinit^".equals(declaration.getName())) {
            return;
        }
        FilePath path = declaration.getLocation().getFile();
        // Method nodes are cached per declaration, so a method touching several fields builds one
        // node that collects the access sites for all of them.
        CodeFragmentNode methodData = methodRefs.get(declaration);
        if (methodData == null) {
            if (hasValidLocation(declaration)) {
                // With a valid location the name is namespace plus "()" and the description is
                // method decl; otherwise it is the declaration name plus "()" with method start,
                // at -1 coordinates.
                methodData = new CodeFragmentNode(declaration, value.getNamespace() + "()", "method decl", NodeType.METHOD, OccurrenceType.DEFINITION);
            } else {
                methodData = new CodeFragmentNode(-1, -1, -1, -1, declaration.getName() + "()", "method start", NodeType.METHOD, OccurrenceType.DEFINITION);
            }
            methodRefs.put(declaration, methodData);
        }
        methodData.setFilePath(path);

        List<CodeFragmentNode> fileRefList = node.getReferenceNodes();
        List<CodeFragmentNode> methodRefList = methodData.getReferenceNodes();
        ReferVisitor visitor = new ReferVisitor(this);
        // The field is passed as the visit parameter; ReferVisitor keeps only accesses whose field
        // is that same instance and whose location is owned and valid.
        declaration.accept(visitor, fieldInfo);

        for (FieldAccessExpr ref : visitor.getRefs()) {
            CodeFragmentNode refNode;
            // Directly nested accesses are recorded as modifications and others as plain
            // references; both carry the field's qualified name.
            if (ExpressionNames.isDirectlyNested(ref)) {
                refNode = new CodeFragmentNode(ref, fieldInfo.getQualifiedName(), "var modify", NodeType.VARIABLE, OccurrenceType.MODIFICATION);
            } else {
                refNode = new CodeFragmentNode(ref, fieldInfo.getQualifiedName(), "var refer", NodeType.VARIABLE, OccurrenceType.REFERENCE);
            }
            refNode.setFilePath(path);
            // Each site goes both under the variable node and under the method node, at most once
            // per list by equality.
            if (!fileRefList.contains(refNode)) {
                fileRefList.add(refNode);
            }
            if (!methodRefList.contains(refNode)) {
                methodRefList.add(refNode);
            }
        }
        // The method is filed under the type node of its own owner unless the given container
        // already matches its file and raw type name; reassigning changes only this local.
        if (!path.equals(container.getFilePath()) || !container.getDescription().equals(value.getOwnerType().getRawName())) {
            container = getFileData(value.getOwnerType());
        }
        // The check reads the variable node's accumulated sites, not only this method's, so once
        // one method yields a site, later methods are added even if they yield none.
        if (!fileRefList.isEmpty()) {
            List<CodeFragmentNode> methodList = container.getReferenceNodes();
            if (!methodList.contains(methodData)) {
                methodList.add(methodData);
            }
        }
    }

    /**
     * Returns the type node, not the file node. The file node is created on demand with -1
     * coordinates, its last path component as name and its relative path as description; the type
     * node is then found by raw name beneath it or created.
     */
    private CodeFragmentNode getFileData(TypeMeta type) {
        SourceLocation location = type.getLocation();
        FilePath path = location.getFile();
        String pathName = cn.com.solbevel.SkyContextHolder.getSkyContext().toRelativePath(path);
        String name = path.getLastComponent();

        CodeFragmentNode refNode = fileRefs.get(path);
        if (refNode == null) {
            refNode = new CodeFragmentNode(-1, -1, -1, -1, name, pathName, NodeType.File, OccurrenceType.DEFINITION);
            refNode.setFilePath(path);
            fileRefs.put(path, refNode);
        }
        List<CodeFragmentNode> children = refNode.getReferenceNodes();
        CodeFragmentNode typeData = null;
        for (CodeFragmentNode node : children) {
            if (type.getRawName().equals(node.getDescription())) {
                typeData = node;
                break;
            }
        }
        if (typeData == null) {
            int startLine = location.getLine();
            int startCol = location.getColumn();
            int endCol = location.getEndColumn();
            int endLine = location.getEndLine();
            // Any coordinate below 1 turns all four into -1.
            if (startLine < 1 || startCol < 1 || endCol < 1 || endLine < 1) {
                startLine = -1;
                startCol = -1;
                endCol = -1;
                endLine = -1;
            }
            typeData = new CodeFragmentNode(startLine, startCol, endLine, endCol, type.getFullName(), type.getRawName(), NodeType.TYPE, OccurrenceType.DEFINITION);
            typeData.setFilePath(path);
            // Numeric inner types start resolved and lambda types start visited.
            if (type.isNumericInner()) {
                typeData.setResolved(true);
            }
            if (type.isLambdaType()) {
                typeData.setVisited(true);
            }

            children.add(typeData);
        }
        return typeData;
    }

    /**
     * 收集变量的使用及引用方法
     * @param types 类
     * @param customDerefers 使用点
     * @param customRefers 引用点
     */
    public void collectReferences(Collection<TypeMeta> types, ConcurrentSetMultimap<FieldMeta, FunctionDescriptor> customDerefers,
                                  ConcurrentSetMultimap<FieldMeta, FunctionDescriptor> customRefers) {
        // A set, so a field seen through more than one type is processed once.
        Set<FieldMeta> infos = new HashSet<>();
        for (TypeMeta type : types) {
            infos.addAll(getVariables(type));
        }

        for (FieldMeta source : infos) {
            String name = source.getName();
            // Fields named with the ^~throws suffix or the outer~ prefix are not reported.
            if (name == null || name.endsWith("^~throws") || name.startsWith("outer~")) {
                continue;
            }
            SourceLocation sourceLocation = source.getDeclarationLocation();
            if (sourceLocation == null) {
                continue;
            }
            @Nullable
            FilePath sourcePath = sourceLocation.getFile();
            boolean inSourceFile = sourceFiles.contains(sourcePath);
            // Fields in source files also need a valid range and the same file as the root; fields
            // elsewhere pass unchecked.
            if (sourcePath == null || inSourceFile && (!hasValidRange(source) || !isSameFileAsRoot(source))) {
                continue;
            }
            TypeMeta refType = source.getOwner();
            // The owner type needs a location and a raw name, since getFileData reads both, and
            // isMarkedOrNot must hold.
            if (refType == null || refType.getLocation() == null || refType.getRawName() == null ||
                    !refType.isMarkedOrNot()) {
                continue;
            }
            // Dereferencing and referring functions are merged into one set, so a function found
            // in both maps is visited once.
            Set<FunctionDescriptor> methods = new HashSet<>();
            Collection<FunctionDescriptor> values = customDerefers.get(source);
            if (values != null) {
                for (FunctionDescriptor value : values) {
                    methods.add(value);
                }
            }
            values = customRefers.get(source);
            if (values != null) {
                for (FunctionDescriptor value : values) {
                    methods.add(value);
                }
            }
            try {
                // A failure for one field is logged with its qualified name, and the loop moves
                // on.
                CodeFragmentNode fileData = getFileData(refType);
                addReferences(fileData, source, methods);
            } catch (Exception e) {
                LoggerHolder.getLogger().error("生成变量" + source.getQualifiedName() + "中引用失败", e);
            }
        }
        Set<FilePath> removeList = new HashSet<>();
        // In the first pass, every reachable method or variable definition whose file is another
        // file already in fileRefs is copied into each type node of that file; where an equal node
        // is already there, only its missing children are merged in.
        for (Map.Entry<FilePath, CodeFragmentNode> entry : fileRefs.entrySet()) {
            CodeFragmentNode fileData = entry.getValue();
            FilePath key = entry.getKey();
            if (!sourceFiles.contains(key)) {
                continue;
            }
            List<CodeFragmentNode> refNodes = collectReachable(fileData);
            for (CodeFragmentNode refNode : refNodes) {
                FilePath filePath = refNode.getFilePath();
                // Nodes without a path, or from this same file, need no copying.
                if (filePath == null || filePath.equals(key)) {
                    continue;
                }
                if (refNode.getOccurrenceType() != OccurrenceType.DEFINITION || (refNode.getNodeType() != NodeType.METHOD && refNode.getNodeType() != NodeType.VARIABLE)) {
                    continue;
                }
                CodeFragmentNode otherFileData = fileRefs.get(filePath);
                if (otherFileData == null) {
                    continue;
                }
                List<CodeFragmentNode> otherRefNodes = otherFileData.getReferenceNodes();
                for (CodeFragmentNode otherRefNode : otherRefNodes) {
                    List<CodeFragmentNode> typenodes = otherRefNode.getReferenceNodes();
                    if (typenodes.contains(refNode)) {
                        // 合并已存在的同名节点下的引用
                        for (CodeFragmentNode typeNode : typenodes) {
                            if (typeNode.equals(refNode)) {
                                for (CodeFragmentNode methodNode : refNode.getReferenceNodes()) {
                                    if (!typeNode.getReferenceNodes().contains(methodNode)) {
                                        typeNode.getReferenceNodes().add(methodNode);
                                    }
                                }
                                break;
                            }
                        }
                    } else {
                        otherRefNode.getReferenceNodes().add(refNode);
                    }
                }
            }
        }
        // In the second pass, each source file keeps under its type nodes only the children from
        // the file itself; type nodes left empty are removed, and a file left with none is
        // dropped.
        for (Map.Entry<FilePath, CodeFragmentNode> entry : fileRefs.entrySet()) {
            CodeFragmentNode fileData = entry.getValue();
            FilePath key = entry.getKey();
            if (!sourceFiles.contains(key)) {
                continue;
            }
            List<CodeFragmentNode> refNodes = fileData.getReferenceNodes();
            if (refNodes.isEmpty()) {
                removeList.add(key);
                continue;
            }
            Set<CodeFragmentNode> removedNodes = new HashSet<>();
            for (CodeFragmentNode refNode : refNodes) {
                Set<CodeFragmentNode> needRemove = new HashSet<>();
                for (CodeFragmentNode childNode : refNode.getReferenceNodes()) {
                    if (!childNode.getFilePath().equals(key)) {
                        needRemove.add(childNode);
                    }
                }
                refNode.getReferenceNodes().removeAll(needRemove);
                if (refNode.getReferenceNodes().isEmpty()) {
                    removedNodes.add(refNode);
                }
            }
            refNodes.removeAll(removedNodes);
            if (refNodes.isEmpty()) {
                removeList.add(key);
            }
        }
        // Files are removed after both passes, because removing them while iterating the entry set
        // would throw.
        for (FilePath filePath : removeList) {
            fileRefs.remove(filePath);
        }
        writeFragmentXml(fileRefs);
        // Both static maps are cleared after the write so the next call starts empty.
        fileRefs.clear();
        methodRefs.clear();
    }

    /**
     * 获取这个类（paramSymbol）中所有非合成的属性
     * @param paramSymbol 类型
     * @return 变量列表
     */
    private List<FieldMeta> getVariables(TypeMeta paramSymbol) {
        // Returns every non-synthetic entry of the type's symbol table, in the table's iteration
        // order.
        List<FieldMeta> list = new ArrayList<>();
        for (FieldMeta var : paramSymbol.getSymbolTable().values()) {
            if (var.isSynthetic()) {
                continue;
            }
            list.add(var);
        }
        return list;
    }

}
