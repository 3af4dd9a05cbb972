/*
 * Writes graphs of code fragments to an output directory, one XML or DOT file per input file,
 * named by that file's numeric id. Each input map links a file path to an entry fragment.
 * collectReachable walks the reference edges breadth-first to gather fragments. The writers then
 * number them, cut source text with readSourceLines and extractSnippet, and emit nodes followed by
 * edges. The static fileIds and sourceFiles are filled by the constructor from the context and
 * shared by all instances. The remaining predicates check location ranges, and whether a node or
 * element lies in the file of its outermost type.
 */
package cn.com.solbevel.util;

import cn.com.solbevel.FieldMeta;
import cn.com.solbevel.FunDecl;
import cn.com.solbevel.FunctionDescriptor;
import cn.com.solbevel.Language;
import cn.com.solbevel.LoggerHolder;
import cn.com.solbevel.ProgramNode;
import cn.com.solbevel.SkyContextHolder;
import cn.com.solbevel.SourceLocation;
import cn.com.solbevel.TypeMeta;
import cn.com.solbevel.TypeRef;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Subclasses pass the output directory and a data type name, and the data type name shapes the XML
 * output.
 */
public abstract class GraphDataWriter {

    private String outputDir;

    /**
     * Becomes the XML root element name and decides which node type label writeFragmentXml leaves
     * out.
     */
    private String dataType;

    /**
     * Maps a file path to the numeric id used as the output file name and in toFile attributes; it
     * is set by the first constructor and shared by every later instance.
     */
    public static Map<FilePath, Integer> fileIds;

    /**
     * Holds the paths of all files reported by the context; isOwnedRootLocation and
     * writeFragmentXml use it to tell project source files from other keys.
     */
    protected static Set<FilePath> sourceFiles = new HashSet<>();

    public GraphDataWriter(String outputDir, String dataType) {
        this.outputDir = outputDir;
        this.dataType = dataType;
        // Only the first instance loads the id map; later instances keep the map that is already
        // set.
        if (fileIds == null) {
            fileIds = SkyContextHolder.getSkyContext().getFileIdMap();
        }
        // Each constructor call adds every context file again, and the set drops the duplicates.
        for (SourceFile sourceFile : SkyContextHolder.getSkyContext().getAllFiles()) {
            sourceFiles.add(sourceFile.getFilePath());
        }
    }

    /**
     * 描述函数
     *
     * @param funMeta 函数描述符
     * @return 描述字符串
     */
    protected String describeNode(FunctionDescriptor funMeta) {
        String methodDescribe = null;
        TypeRef returnType = funMeta.getMethodType();
        // When a method type exists, its display name and a space are prefixed; e.g. a type shown
        // as int gives "int " followed by the descriptor's string.
        if (returnType != null) {
            methodDescribe = returnType.getDisplayName() + " ";
        }
        return methodDescribe == null ? funMeta.toString() : methodDescribe + funMeta.toString();
    }

    /**
     * 收集从起始节点出发可达的所有引用节点
     *
     * @param beginNode 节点
     * @return 按广度优先顺序排列的可达节点（包含起始节点）
     */
    protected List<CodeFragmentNode> collectReachable(CodeFragmentNode beginNode) {
        // The list serves as the breadth-first queue, and the LinkedHashSet marks visited nodes,
        // so cycles and shared nodes are taken once, and it also keeps discovery order for the
        // result.
        LinkedList<CodeFragmentNode> searchList = new LinkedList<>();
        searchList.add(beginNode);
        Set<CodeFragmentNode> resultList = new LinkedHashSet<>();
        resultList.add(beginNode);
        while (!searchList.isEmpty()) {
            CodeFragmentNode firstNode = searchList.removeFirst();
            List<CodeFragmentNode> referenceNodes = firstNode.getReferenceNodes();
            // References are walked from last to first, so a node with references A, B and C
            // enqueues C, then B, then A.
            ListIterator<CodeFragmentNode> iterator = referenceNodes.listIterator(referenceNodes.size());
            while (iterator.hasPrevious()) {
                CodeFragmentNode previous = iterator.previous();
                if (!resultList.contains(previous)) {
                    searchList.add(previous);
                    resultList.add(previous);
                }
            }
        }
        return new ArrayList<>(resultList);
    }

    /**
     * One backslash is put before each matched character, e.g. "a b|c" becomes "a\ b\|c".
     */
    public static String escapeLabel(String strVal) {
        String pattern = "[{}|\\\\\\\"<> ]"; //DOT label的特殊字符，需要进行转义
        return strVal.replaceAll(pattern, "\\\\$0");
    }

    /**
     * 检查Language节点是否带有正确的位置信息
     * @param language 语言单元
     * @return 是否带有合法的位置信息
     */
    protected boolean hasValidRange(Language language) {
        // The location is chosen by element kind: the primary meta for functions, the declaration
        // location for fields and the location for types; any other kind leaves it null and is
        // rejected.
        SourceLocation languageLoc = null;
        if (language instanceof FunctionDescriptor) {
            languageLoc = ((FunctionDescriptor) language).getPrimaryMeta();
        } else if (language instanceof FieldMeta) {
            languageLoc = ((FieldMeta) language).getDeclarationLocation();
        } else if (language instanceof TypeMeta) {
            languageLoc = ((TypeMeta) language).getLocation();
        }
        if (languageLoc == null) {
            return false;
        }
        return isRangeWellFormed(languageLoc);
    }

    /**
     * 判定位置范围是否合法。
     *
     * <p>合法条件：所有坐标均 &ge; 1，且 startLine 与 endLine 相同时要求 startColumn &le; endColumn.
     *
     * @param loc 源码位置
     * @return 位置合法返回 {@code true}
     */
    private boolean isRangeWellFormed(SourceLocation loc) {
        // Coordinates are 1-based, so a zero or negative value in any of them rejects the range.
        // The second check applies only when start and end are on the same line, e.g. (3,5)-(3,4)
        // is rejected and (3,4)-(5,2) is accepted.
        int startLine = loc.getLine();
        int startColumn = loc.getColumn();
        int endLine = loc.getEndLine();
        int endColumn = loc.getEndColumn();
        if (startLine < 1 || startColumn < 1 || endLine < 1 || endColumn < 1) {
            return false;
        }
        if (startLine == endLine && startColumn > endColumn) {
            return false;
        }
        return true;
    }

    /**
     * 检查{@link ProgramNode}是否带有正确的位置信息
     *
     * <p>与 {@link #hasValidRange(Language)} 使用相同的范围校验。
     *
     * @param programNode 程序节点
     * @return 位置信息是否合法
     */
    protected boolean hasValidLocation(ProgramNode programNode) {
        SourceLocation rangeLoc = programNode.getLocation();
        // A node without a location is rejected instead of reaching the range check.
        if (rangeLoc == null) {
            return false;
        }
        return isRangeWellFormed(rangeLoc);
    }

    /**
     * 检查当前{@link ProgramNode}是否属于当前文件
     * 谨防重复输出代码碎片
     * @param programNode 程序节点
     * @return 当前节点所属文件是否是主类文件
     */
    protected boolean isOwnedRootLocation(ProgramNode programNode) {
        // A node with no root is rejected; a root whose function meta cannot be resolved still
        // accepts the node, as long as its file is a source file.
        @Nullable FunDecl rootNode = programNode.getRoot();
        if (rootNode == null) {
            return false;
        }
        FunctionDescriptor rootFunMeta = rootNode.resolveFunMeta();
        SourceLocation programLoc = programNode.getLocation();
        if (programLoc == null) {
            return false;
        }
        @Nullable FilePath loc1 = programLoc.getFile();
        if (loc1 == null || !sourceFiles.contains(loc1)) {
            //当前节点必须位于待输出的源文件中
            return false;
        }
        // Without function meta there is no enclosing type to compare against, so lying in a
        // source file is enough.
        if (rootFunMeta == null) {
            return true;
        }
        TypeMeta rootDescriptor = rootFunMeta.getOuterType();
        if (rootDescriptor == null) {
            return false;
        }
        // Climbs to the outermost type, so a node in a nested class is compared with the file of
        // its top-level class.
        while (rootDescriptor.getOuterType() != null) {
            rootDescriptor = rootDescriptor.getOuterType();
        }
        //节点所在文件需与最外层类型所在文件一致
        SourceLocation rootLoc = rootDescriptor.getLocation();
        // A missing root location, or a root file that differs from the node's file, rejects the
        // node.
        if (rootLoc == null || !loc1.equals(rootLoc.getFile())) {
            return false;
        }
        return true;
    }

    /**
     * 检查当前{@link Language}是否属于当前文件
     * 谨防重复输出代码碎片
     * @param language 语言单元
     * @return 当前节点所属文件是否是主类文件
     */
    protected boolean isSameFileAsRoot(Language language) {
        SourceLocation languageLoc = null;
        if (language instanceof FunctionDescriptor) {
            languageLoc = ((FunctionDescriptor) language).getPrimaryMeta();
        } else if (language instanceof FieldMeta) {
            languageLoc = ((FieldMeta) language).getDeclarationLocation();
        } else if (language instanceof TypeMeta) {
            languageLoc = ((TypeMeta) language).getLocation();
        }
        // Unlike hasValidRange, an element without a location is accepted here.
        if (languageLoc == null) {
            return true;
        }
        TypeMeta rootDesc = language.getOuterType();
        // A top-level type has no outer type and owns its own file; any other element without an
        // outer type is rejected.
        if (rootDesc == null) {
            if (language instanceof TypeMeta) {
                return true;
            }
            return false;
        }
        while (rootDesc.getOuterType() != null) {
            rootDesc = rootDesc.getOuterType();
        }
        SourceLocation rootLoc = rootDesc.getLocation();
        if (rootLoc == null) {
            return false;
        }
        if (!rootLoc.getFile().equals(languageLoc.getFile())) {
            return false;
        }
        return true;
    }

    /**
     * Works in three passes. The first gathers the fragments reachable from each entry into lists
     * keyed by file id. The second gives each list 1-based ids in line order. The third writes one
     * XML file per key, holding its fragments and relationships. The id maps of the second pass
     * are shared across keys, so a relationship can point to a fragment in another file's XML.
     */
    protected void writeFragmentXml(Map<FilePath, CodeFragmentNode> dataMap) {
        Set<FilePath> fileKeySet = dataMap.keySet();
        Map<Integer, List<CodeFragmentNode>> rawDataList = new HashMap<>();
        Map<Integer, Map<CodeFragmentNode, Integer>> fileFragmentIds = new HashMap<>();
        //遍历整棵代码树，收集所有涉及的代码碎片
        for (FilePath fileKey : fileKeySet) {
            // Whether the key is a project source file decides below whether fragments from other
            // files get added or only borrow data.
            boolean currentFileWithCom = sourceFiles.contains(fileKey);
            Integer fileId = fileIds.get(fileKey);
            List<CodeFragmentNode> fileFragments = rawDataList.get(fileId);
            List<CodeFragmentNode> cfrs = collectReachable(dataMap.get(fileKey));
            if (fileFragments == null) {
                fileFragments = new ArrayList<>();
                rawDataList.put(fileId, fileFragments);
            }
            for (CodeFragmentNode node : cfrs){
                FilePath filePath = node.getFilePath();
                // A fragment whose path differs from the key goes to its own file's list; a
                // fragment without a path stays with the key.
                if (filePath != null && !filePath.equals(fileKey)) {
                    Integer tId = fileIds.get(filePath);
                    List<CodeFragmentNode> tList = rawDataList.get(tId);
                    if (tList == null) {
                        tList = new ArrayList<>();
                        rawDataList.put(tId, tList);
                    }
                    // From a source-file key, a fragment of another file is never added to that
                    // file's list. It only copies description and context from an equal fragment
                    // already there, so the result depends on the order of the keys in the map.
                    if (currentFileWithCom) {
                        //源文件：沿用已收集的相同碎片的描述和分析上下文，不重复加入
                        for (CodeFragmentNode tNode : tList) {
                            if (tNode.equalsIgnoringDescription(node)) {
                                node.setDescription(tNode.getDescription());
                                node.setAnalysisContext(tNode.getAnalysisContext());
                                break;
                            }
                        }
                    } else {
                        //如果是依赖文件，只输出一次，多个地方依赖，以首次输出结果为准
                        if (!tList.contains(node)) {
                            tList.add(node);
                        }
                    }
                } else {
                    if (currentFileWithCom) {
                        //源文件：沿用已收集的相同碎片的描述和分析上下文
                        for (CodeFragmentNode cNode : fileFragments) {
                            if (cNode.equalsIgnoringDescription(node)) {
                                node.setDescription(cNode.getDescription());
                                node.setAnalysisContext(cNode.getAnalysisContext());
                                break;
                            }
                        }
                    }
                    // Unlike the other-file case, the node is added here even after copying,
                    // unless an equal node is already listed.
                    if (!fileFragments.contains(node)) {
                        fileFragments.add(node);
                    }
                }
            }
        }
        //声明所有代码片段所对应的ID
        for (Integer fileId : rawDataList.keySet()) {
            List<CodeFragmentNode> fileFragments = rawDataList.get(fileId);
            Map<CodeFragmentNode, Integer> fragmentWithIds = fileFragmentIds.get(fileId);
            if (fragmentWithIds == null) {
                fragmentWithIds = new HashMap<>();
                fileFragmentIds.put(fileId, fragmentWithIds);
            }
            // Sorting in place also sets the order in which the fragments are written to the XML
            // in the third pass.
            sortByLine(fileFragments);
            for (int fragmentId = 0; fragmentId < fileFragments.size(); fragmentId++) {
                fragmentWithIds.put(fileFragments.get(fragmentId), fragmentId + 1);
            }
        }

        for (FilePath fileKey : fileKeySet) {
            //临时的文件句柄，每个文件都重新生成，缓存已读取的源码行
            Integer fileId = fileIds.get(fileKey);
            CodeFragmentNode beginNode = dataMap.get(fileKey);
            Map<FilePath, List<String>> tempHandler = new HashMap<>();
            List<CodeFragmentNode> fileFragments = rawDataList.get(fileId);
            List<CodeFragmentNode> cfrls = collectReachable(beginNode);
            Map<CodeFragmentNode, Integer> fragmentWithIds = fileFragmentIds.get(fileId);
            // The name is the file id plus .xml, e.g. id 7 under directory out gives out/7.xml.
            String fileName = outputDir + File.separator + fileId + ".xml";
            Path path = Paths.get(fileName);
            boolean deleteFile = false;
            try {
                Files.createDirectories(path.getParent());
                // createFile throws if the file already exists; the outer catch logs this and
                // skips the key.
                Files.createFile(path);
                try (FileOutputStream fileOut = new FileOutputStream(fileName)) {
                    OutputFormat format = // OutputFormat provided by dom4j
                            OutputFormat.createPrettyPrint();
                    format.setEncoding("UTF-8");
                    XMLWriter writer = null; // dom4j XMLWriter
                    try {
                        writer = new XMLWriter(fileOut, format);
                        // The root element is opened and closed by SAX-style calls around the two
                        // dom4j elements, so the output is the root, then CodeFragments, then
                        // Relationships.
                        writer.startDocument();
                        // write dom elements into file
                        AttributesImpl attr = new AttributesImpl();
                        attr.addAttribute("", "version", "version", "", "0.1");
                        writer.startElement("", dataType, dataType, attr);
                        Element fragments = DocumentHelper.createElement("CodeFragments");
                        for (CodeFragmentNode fragment : fileFragments) {
                            Element fragmentPart = fragments.addElement("CodeFragment");
                            fragmentPart.addAttribute("id", Long.toString(fragmentWithIds.get(fragment)));
                            fragmentPart.addAttribute("lineStart", Integer.toString(fragment.getLineStart()));
                            fragmentPart.addAttribute("lineEnd", Integer.toString(fragment.getLineEnd()));
                            fragmentPart.addAttribute("columnStart", Integer.toString(fragment.getColumnStart()));
                            fragmentPart.addAttribute("columnEnd", Integer.toString(fragment.getColumnEnd()));
                            String fragmentName = fragment.getName();
                            // A fragment without a name gets a one-line snippet. The lines come
                            // from the fragment's own file when it has a path, else from the key's
                            // file, and tempHandler makes each file be read at most once per key.
                            if (fragmentName == null) {
                                FilePath cFileKey = fragment.getFilePath();
                                List<String> codeLines = null;
                                if (cFileKey != null) {
                                    codeLines = tempHandler.get(cFileKey);
                                    if (codeLines == null) {
                                        codeLines = readSourceLines(cFileKey);
                                        tempHandler.put(cFileKey, codeLines);
                                    }
                                } else {
                                    codeLines = tempHandler.get(fileKey);
                                    if (codeLines == null) {
                                        codeLines = readSourceLines(fileKey);
                                        tempHandler.put(fileKey, codeLines);
                                    }
                                }
                                fragmentName = extractSnippet(fragment, codeLines, false);
                            }
                            String fragmentDescription = fragment.getDescription();
                            // Resolved takes priority over visited. The prefixed name is also
                            // appended to the description after a $; e.g. name Foo and description
                            // d give AnonymousClass Foo and d$AnonymousClass Foo.
                            if (fragment.isResolved() || fragment.isVisited()) {
                                if (fragment.isResolved()) {
                                    fragmentName = "AnonymousClass " + fragmentName;
                                } else if (fragment.isVisited()) {
                                    fragmentName = "LambdaClass " + fragmentName;
                                }
                                fragmentDescription += "$" + fragmentName;
                            }
                            fragmentPart.addAttribute("name", fragmentName);
                            NodeType nodeType = fragment.getNodeType();
                            String label = nodeType.getLabel();
                            // The nodeType attribute is dropped for methods in call graph data,
                            // statements in control flow data and variables in the two reference
                            // and declaration types; any other data type keeps every label.
                            switch (dataType) {
                                case "CallGraphData":
                                    if (nodeType == NodeType.METHOD) {
                                        label = null;
                                    }
                                    break;
                                case "ControlFlowGraphData":
                                    if (nodeType == NodeType.STATEMENT) {
                                        label = null;
                                    }
                                    break;
                                case "FunctionAndVarReferData":
                                case "FunctionAndVarDeclData":
                                    if (nodeType == NodeType.VARIABLE) {
                                        label = null;
                                    }
                            }
                            if (label != null) {
                                fragmentPart.addAttribute("nodeType", label);
                            }
                            OccurrenceType occurrenceType = fragment.getOccurrenceType();
                            if (occurrenceType != null) {
                                fragmentPart.addAttribute("occurrenceType", occurrenceType.getLabel());
                            }
                            fragmentPart.addAttribute("description", fragmentDescription);
                        }
                        writer.write(fragments);
                        Element relations = DocumentHelper.createElement("Relationships");
                        for (CodeFragmentNode fragment : cfrls) {
                            List<CodeFragmentNode> subFragments = fragment.getReferenceNodes();
                            for (CodeFragmentNode subFragment : subFragments) {
                                // Only edges whose source fragment has an id in this file are
                                // written; a source that was placed in another file's list is
                                // skipped.
                                Integer fromId = fragmentWithIds.get(fragment);
                                if (fromId == null) {
                                    continue;
                                }
                                Element relationPart = relations.addElement("Relationship");
                                relationPart.addAttribute("fromId", Long.toString(fromId));
                                // A target with a path is looked up in the id map of its own file,
                                // and its id is written together with that file's id when that id
                                // differs; a target without a path uses this file's ids.
                                if (subFragment.getFilePath() != null) {
                                    Integer cFileId = fileIds.get(subFragment.getFilePath());
                                    Map<CodeFragmentNode, Integer> cFragmentIds = fileFragmentIds.get(cFileId);
                                    if (cFileId != fileId) {
                                        relationPart.addAttribute("toFile", Integer.toString(cFileId));
                                    }
                                    relationPart.addAttribute("toId", Long.toString(cFragmentIds.get(subFragment)));
                                } else {
                                    relationPart.addAttribute("toId", Long.toString(fragmentWithIds.get(subFragment)));
                                }
                            }
                        }
                        writer.write(relations);
                        writer.endElement("", dataType, dataType);
                        writer.endDocument();
                    } catch (Exception e) {
                        LoggerHolder.getLogger().error("输出" + fileName + "异常", e);
                        // A failure while writing marks the partial file for deletion, which
                        // happens in the finally block after the writer is flushed and closed.
                        deleteFile = true;
                    } finally {
                        if (writer != null) {
                            // Flush and close are wrapped separately, so close still runs when
                            // flush fails.
                            try {
                                writer.flush();
                            } catch (IOException e) {
                                LoggerHolder.getLogger().error("输出" + fileName + "异常", e);
                            }
                            try {
                                writer.close();
                            } catch (IOException e) {
                                LoggerHolder.getLogger().error("输出" + fileName + "异常", e);
                            }
                        }
                        if (deleteFile) {
                            // If the delete fails, the error goes to the outer catch and is logged
                            // there.
                            Files.delete(path);
                        }
                    }
                }
            } catch (Exception e) {
                // Errors are logged per key, so one failing file does not stop the remaining keys.
                LoggerHolder.getLogger().error("生成" + fileKey.getPlatformNeutralString() + dataType + "数据异常", e);
            }
        }
    }

    private void sortByLine(List<CodeFragmentNode> data) {
        // The sort works in place, and fragments with a negative start line end up first.
        data.sort(new FragmentLineComparator(this));
    }

    /**
     * 输出DOT文件
     *
     * @param dataMap Key是文件路径，Value=文件的入口代码片段
     */
    protected void writeDotFiles(Map<FilePath, CodeFragmentNode> dataMap) {
        // One DOT file per key. Unlike the XML, ids here are 0-based in breadth-first order, cover
        // only fragments reachable from this key, and snippets are cut from the fragment's own file
        // when its path is known, else from the key's file.
        Set<FilePath> fileKeySet = dataMap.keySet();
        for (FilePath fileKey : fileKeySet) {
            try {
                // Lines are joined with the platform line separator.
                StringJoiner fileContent = new StringJoiner(System.getProperty("line.separator"));
                fileContent.add("digraph main {");
                fileContent.add("node [ shape=record ]");
                Integer fileId = fileIds.get(fileKey);
                Map<CodeFragmentNode, Integer> fileFragmentIds = new HashMap<>();
                CodeFragmentNode fileRoot = dataMap.get(fileKey);
                // The key's source is read once here and reused for fragments in the same file or
                // without a path; fragments of other files are read again each time.
                List<String> codeString = readSourceLines(fileKey);
                List<CodeFragmentNode> cfrls = collectReachable(fileRoot);
                int fragmentId = 0;
                for (CodeFragmentNode fragment : cfrls) {
                    fileFragmentIds.put(fragment, fragmentId);
                    fragmentId++;
                }
                for (CodeFragmentNode fragment : cfrls) {
                    String fragmentName = fragment.getName();
                    String fragmentDescription = fragment.getDescription();
                    // Unlike the XML writer, the prefix is applied before any snippet is made, and
                    // only when the fragment is visited or is resolved with a name; a resolved
                    // fragment that has no name and is not visited keeps a null name and gets a
                    // plain snippet below.
                    if ((fragmentName == null || !fragment.isResolved()) && !fragment.isVisited()) {
                       /*
                       非匿名类且非lambda类时，名称和描述保持不变
                        */
                    } else {
                        if (fragment.isResolved()) {
                            fragmentName = "AnonymousClass " + fragmentName;
                        } else if (fragment.isVisited()) {
                            fragmentName = "LambdaClass " + fragmentName;
                        }
                        fragmentDescription += "$" + fragmentName;
                    }
                    if (fragmentName == null) {
                        List<String> snippetLines = codeString;
                        FilePath cFileKey = fragment.getFilePath();
                        if (cFileKey != null && !cFileKey.equals(fileKey)) {
                            snippetLines = readSourceLines(cFileKey);
                        }
                        // These snippets keep every line of the range, joined by \l, which is
                        // DOT's left-justified line break, and the result is escaped for the
                        // label.
                        fragmentName = extractSnippet(fragment, snippetLines, true);
                        fragmentName = escapeLabel(fragmentName);
                    }
                    StringBuilder container = new StringBuilder();
                    container.append(fileFragmentIds.get(fragment));
                    container.append(" [ label=\"{");
                    container.append(fileFragmentIds.get(fragment));
                    container.append("|");
                    container.append("Line ");
                    container.append(fragment.getLineStart());
                    container.append("|");
                    container.append("Line ");
                    container.append(fragment.getLineEnd());
                    container.append("|");
                    container.append("Column ");
                    container.append(fragment.getColumnStart());
                    container.append("|");
                    container.append("Column ");
                    container.append(fragment.getColumnEnd());
                    container.append("|");
                    container.append("Description ");
                    container.append(escapeLabel(fragmentDescription));
                    container.append("}");
                    container.append("|");
                    container.append(fragmentName);
                    container.append(" \"]");
                    fileContent.add(container.toString());
                }
                // One edge is written per reference, duplicates included; every target was
                // collected as reachable, so it always has an id.
                for (CodeFragmentNode fragment : cfrls) {
                    List<CodeFragmentNode> subFragments = fragment.getReferenceNodes();
                    for (CodeFragmentNode subFragment : subFragments) {
                        StringBuilder relation = new StringBuilder();
                        relation.append(fileFragmentIds.get(fragment));
                        relation.append(" -> ");
                        relation.append(fileFragmentIds.get(subFragment));
                        fileContent.add(relation.toString());
                    }
                }
                fileContent.add("}");
                // The DOT file is named by the file id just like the XML; createFile fails if the
                // file exists, and that failure is logged for this key.
                String fileName = outputDir + File.separator + fileId + ".dot";
                Path path = Paths.get(fileName);
                Files.createDirectories(path.getParent());
                // write the file content
                Files.createFile(path);
                try (FileOutputStream fileOutputStream = new FileOutputStream(fileName)) {
                    String content = fileContent.toString();
                    // getBytes uses the platform default charset, whereas the XML sets UTF-8.
                    fileOutputStream.write(content.getBytes());
                }
            } catch (Exception e) {
                LoggerHolder.getLogger().error("生成" + fileKey.getPlatformNeutralString() + "控制流图数据异常", e);
            }
        }
    }

    /**
     * 提取字符串
     *
     * @param fragment    需要提取的字符串碎片
     * @param source      源码
     * @param withNewLine 是否换行
     * @return 字符串碎片
     */
    private String extractSnippet(CodeFragmentNode fragment, List<String> source, boolean withNewLine) {
        // With withNewLine, every line of the range is joined by \l, the first line is cut from
        // the start column and the last line up to the end column. Without it, a multi-line
        // fragment gives its whole first line plus " ...", and a single line gives its column
        // slice.
        String snippet = null;
        int colStart = fragment.getColumnStart();
        if (withNewLine) {
            StringJoiner declare = new StringJoiner("\\l");
            for (int start = fragment.getLineStart() - 1; start < fragment.getLineEnd(); start++) {
                String bufferStr = source.get(start);
                if (colStart - 1 < 0) {
                    //colStart 可能小于 1，此时保留整行
                    bufferStr = bufferStr.substring(0);
                } else {
                    if (start != fragment.getLineEnd() - 1 && start == fragment.getLineStart() - 1) {
                        bufferStr = bufferStr.substring(colStart - 1);
                    }
                    if (start == fragment.getLineEnd() - 1 && start != fragment.getLineStart() - 1) {
                        bufferStr = bufferStr.substring(0, fragment.getColumnEnd());
                    } else if (start == fragment.getLineEnd() - 1 && start == fragment.getLineStart() - 1) {
                        // A single-line fragment is sliced at both ends, e.g. columns 3 to 6 of
                        // "abcdefgh" give "cdef".
                        bufferStr = bufferStr.substring(colStart - 1, fragment.getColumnEnd());
                    }
                }
                declare.add(bufferStr);
            }
            snippet = declare.toString();
        } else {
            String bufferStr = null;
            if (fragment.getLineStart() != fragment.getLineEnd()) {
                // The start column is ignored here, and the first line is kept whole.
                bufferStr = source.get(fragment.getLineStart() - 1) + " ...";
            } else {
                bufferStr = source.get(fragment.getLineStart() - 1);
                if (colStart - 1 < 0) {
                    //同上
                    bufferStr = bufferStr.substring(0);
                } else {
                    bufferStr = bufferStr.substring(colStart - 1, fragment.getColumnEnd());
                }
            }
            snippet = bufferStr;
        }
        return snippet;
    }

    /**
     * 获取文件的代码内容
     *
     * @param filePath 文件路径
     * @return 文件的代码内容（按行）
     */
    private List<String> readSourceLines(FilePath filePath) {
        // Lines are decoded with the platform default charset. On any failure the error is logged
        // and the lines read so far are returned, which may be an empty list.
        String filePathStr = filePath.getPlatformNeutralString();
        File file = new File(filePathStr);
        List<String> sourceLine = new ArrayList<>();
        try (InputStreamReader refReader = new InputStreamReader(new FileInputStream(file))) {
            BufferedReader reader = new BufferedReader(refReader);
            String tempStr = "";
            while ((tempStr = reader.readLine()) != null) {
                sourceLine.add(tempStr);
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().error("获取" + filePathStr + "字符串失败", e);
        }
        return sourceLine;
    }
}
