/*
 * Builds a declaration tree, with files over types over methods over local variables, for a set of
 * functions and writes it through writeFragmentXml as FunctionAndVarDeclData. collect filters each
 * function and has buildFunctionData make the method node and its variable children with a
 * DeclVisitor. It then files that node under a type node, found or made inside a per-file node.
 * The static fileDecls map holds those file nodes across the loop and is emptied after the write,
 * so each collect call starts from nothing.
 */
package cn.com.solbevel.util;

import cn.com.solbevel.LoggerHolder;
import cn.com.solbevel.AppSettings;
import cn.com.solbevel.Declaration;
import cn.com.solbevel.FunDecl;
import cn.com.solbevel.FunctionDescriptor;
import cn.com.solbevel.Language;
import cn.com.solbevel.VariableDeclaration;
import cn.com.solbevel.PersistentSet;
import cn.com.solbevel.TypeRef;
import cn.com.solbevel.ScanConfig;
import cn.com.solbevel.SourceLocation;
import cn.com.solbevel.TypeMeta;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class FunctionDeclCollector extends GraphDataWriter {

    public FunctionDeclCollector() {
        super(ScanConfig.getFunctionAndVarDeclDataPath(), "FunctionAndVarDeclData");
    }

    /**
     * 存放以文件为单位的节点数据
     */
    private static Map<FilePath, CodeFragmentNode> fileDecls = new HashMap<>();

    /**
     * 获取声明中包含的变量或者方法实例化对应的类型
     * @param entity 包含Language类型，在这里代表变量或者方法范围
     * @return 变量或者方法范围对应的类型名
     */
    private String getOwnerName(Declaration entity) {
        // Each link from symbol node to type to type meta may be absent, and any gap yields null;
        // buildFunctionData passes that null on for methods but replaces it with "var decl" for
        // variables.
        Language language = entity.getSymbolNode();
        if (language == null) {
            return null;
        }
        final TypeRef type = language.getType();
        if (type == null) {
            return null;
        }
        TypeMeta symbol = type.getTypeMeta();
        if (symbol == null) {
            return null;
        }
        return symbol.getRawName();
    }

    /**
     *构造类中声明的方法的节点数据、方法签名、方法中的变量等
     * @param declaration 类中的声明
     * @return 当前方法的CodeFragmentNode数据
     */
    private CodeFragmentNode buildFunctionData(FunDecl declaration) {
        String typeName = getOwnerName(declaration);
        CodeFragmentNode declNode;
        // Without a valid location the method node gets -1 for all four coordinates; either way
        // its name is the declared name plus "()", so run becomes run().
        if (hasValidLocation(declaration)) {
            declNode = new CodeFragmentNode(declaration, declaration.getName() + "()", typeName, NodeType.METHOD);
        } else {
            declNode = new CodeFragmentNode(-1, -1, -1, -1, declaration.getName() + "()", typeName,
                    NodeType.METHOD);
        }
        List<CodeFragmentNode> children = declNode.getReferenceNodes();
        // The visitor calls back into this collector's isOwnedRootLocation and hasValidLocation to
        // decide which declarations to keep.
        DeclVisitor visitor = new DeclVisitor(this);
        declaration.accept(visitor, null);
        for (VariableDeclaration var : visitor.getVars()) {
            typeName = getOwnerName(var);
            children.add(new CodeFragmentNode(var, var.getName(),
                    typeName == null ? "var decl" : typeName, NodeType.VARIABLE));
        }
        return declNode;
    }


    /**
    * 收集函数及变量的声明
    * @param functions 多个待扫描函数
    */
    public void collect(PersistentSet<FunctionDescriptor> functions) {
        for (FunctionDescriptor function : functions) {
            if (!function.hasDeclaration()) {
                continue;
            }
            // Functions in the innerinit^ namespace are never reported.
            if ("innerinit^".equals(function.getNamespace())) {
                continue;
            }
            FunDecl declaration = function.getDeclaration();
            if (declaration == null) {
                continue;
            }
            @Nullable
            FilePath sourcePath = declaration.getLocation().getFile();
            // Range checks apply only to files in sourceFiles; functions and owner types from
            // other files pass with any range.
            boolean inSourceFile = sourceFiles.contains(sourcePath);
            if (sourcePath == null || inSourceFile && !hasValidRange(function)) {
                continue;
            }
            TypeMeta declType = function.getOwnerType();
            if (declType == null || inSourceFile && !hasValidRange(declType)) {
                continue;
            }
            String typeName = declType.getRawName();
            if (typeName == null) {
                continue;
            }

            if (function.isConstructor() || function.isStaticInit()) {
                continue;
            }
            try {
                // The relative path becomes the file node's description and the last path
                // component becomes its name.
                String filePathName = cn.com.solbevel.SkyContextHolder.getSkyContext().toRelativePath(sourcePath);
                String fileName = sourcePath.getLastComponent();
                CodeFragmentNode declNode = buildFunctionData(declaration);
                // A method with no variables is still kept unless it sits in a source file without
                // a valid location or is the static initializer, whose node name is clinit^().
                if (declNode.getReferenceNodes().isEmpty()) {
                    //排除函数内无变量也无其他函数
                    if (inSourceFile && !hasValidLocation(declaration) ||
                            "clinit^()".equals(declNode.getName())) {
                        continue;
                    }
                }
                // File nodes are created once per path and shared by every function declared in
                // that file.
                CodeFragmentNode fileNode = fileDecls.get(sourcePath);
                if (fileNode == null) {
                    //-1 代表未知值
                    fileNode = new CodeFragmentNode(-1, -1, -1, -1, fileName, filePathName, NodeType.File);
                    fileDecls.put(sourcePath, fileNode);
                }
                List<CodeFragmentNode> children = fileNode.getReferenceNodes();
                CodeFragmentNode nodeData = null;

                // Type nodes are matched on description, which holds the raw type name, so two
                // types with the same raw name in one file share a node.
                for (CodeFragmentNode node : children) {
                    if (typeName.equals(node.getDescription())) {
                        nodeData = node;
                        break;
                    }
                }
                if (nodeData == null) {
                    SourceLocation location = declType.getLocation();
                    int startLine = location.getLine();
                    int startCol = location.getColumn();
                    int endCol = location.getEndColumn();
                    int endLine = location.getEndLine();
                    // If any coordinate is below 1, all four become -1, marking the type's
                    // position as wholly unknown rather than partly known.
                    if (startLine < 1 || startCol < 1 || endCol < 1 || endLine < 1) {
                        startLine = -1;
                        startCol = -1;
                        endCol = -1;
                        endLine = -1;
                    }
                    nodeData = new CodeFragmentNode(startLine, startCol, endLine, endCol, declType.getFullName(), typeName, NodeType.TYPE);
                    // Numeric inner types are flagged resolved and lambda types visited; a type
                    // may get both flags.
                    if (declType.isNumericInner() || declType.isLambdaType()) {
                        if (declType.isNumericInner()) {
                            nodeData.setResolved(true);
                        }
                        if (declType.isLambdaType()) {
                            nodeData.setVisited(true);
                        }
                    }
                    children.add(nodeData);
                }
                nodeData.getReferenceNodes().add(declNode);
            } catch (Exception e) {
                LoggerHolder.getLogger().error("生成函数" + function.getName() + "中定义失败", e);
            }
        }
        // Clearing after the write keeps the static map from carrying file nodes into the next
        // collect call.
        writeFragmentXml(fileDecls);
        fileDecls.clear();
    }

}
