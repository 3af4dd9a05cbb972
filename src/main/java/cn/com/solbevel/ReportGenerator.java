/*
 * Packages the results of a scan into a zip archive: result.xml is written directly into the
 * archive, and index.xml plus every file in the project's result folder are copied in byte for
 * byte. The archive is first written to a temporary sibling path and then moved onto the final
 * name. result.xml is streamed through a dom4j XMLWriter: the root and the BugInstances wrapper
 * are opened and closed as SAX events, and each child section is built as a dom4j Element and
 * written as soon as it is complete, so only one section or finding is held in memory at a time.
 * writeBugInstances must run before the DescriptionAdvices and BugSumByType sections, because its
 * per-type counts decide which types those sections list. The recursive trace writers attach
 * TraceInfo elements to a finding, and writeLocation gives them their position attributes.
 */
package cn.com.solbevel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The scan context and the rule repository are fetched once, in the constructor, and every write
 * step below reads those two references.
 */
public class ReportGenerator {

    /**
     * Supplies the base directory, the file lists, the per-file error maps and toRelativePath,
     * which every path attribute in the output goes through.
     */
    private ProjectScan project;
    // 规则
    private RuleRepository bugTypes;
    /**
     * Sets how often flushBufferedBugs is called (at loop indices 0, 100, 200, …) and the initial
     * capacity of the buffer.
     */
    private static final int BATCH_SIZE = 100;
    /**
     * Because this is a multiple of BATCH_SIZE, the progress check nested inside the batch check
     * fires at indices 0, 1000, 2000 and so on.
     */
    private static final int PROGRESS_INTERVAL = 1000;

    public ReportGenerator () {
        this.project = SkyContextHolder.getSkyContext();
        this.bugTypes = RuleLoader.getRuleRepository();
    }

    /**
     * Builds the archive and never throws: every failure is logged, and each zip entry is written
     * inside its own try, so a failure in one entry does not stop the entries after it.
     */
    public void generateReport() {

        XMLWriter resultWriter = null;
        XMLWriter indexWriter = null;

        LoggerHolder.getLogger().info("生成结果……");
        String outputFile = project.getProjectName();
        // The suffix check is case-sensitive, so a project named "demo.ZIP" gives "demo.ZIP.zip".
        if (!outputFile.endsWith(".zip")) {
            outputFile = outputFile + ".zip";
        }
        Path targetPath = Paths.get(outputFile);

        StringBuilder builder = new StringBuilder();
        builder.append(outputFile).append(".cf");
        String path = builder.toString();
        Path shabbyPath = Paths.get(path);

        try {
            // Appends ".cf" until the name is free. For example, if "demo.zip.cf" already exists,
            // the next name tried is "demo.zip.cf.cf".
            while (Files.exists(shabbyPath)) {
                builder.append(".cf");
                path = builder.toString();
                shabbyPath = Paths.get(path);
            }

            // getParent is null for a bare relative file name, and the file is then created in the
            // working directory.
            if (shabbyPath.getParent() != null) {
                Files.createDirectories(shabbyPath.getParent());
            }
            // Creating the file reserves the temporary name. If the path has appeared since the
            // existence check, this throws and the outer catch handles it.
            Files.createFile(shabbyPath);

            TimeRecorder.start(TimedPhase.RESULT_FIRST);
            try (FileOutputStream fos = new FileOutputStream(path);
                 ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos))) {

                try {
                    ZipEntry entry = new ZipEntry("result.xml");
                    zos.putNextEntry(entry);
                    // The writer writes straight into the open entry and is flushed before it is
                    // returned, so its bytes are in the entry before closeEntry. The returned
                    // writer is kept and closed only after the zip stream has been closed by the
                    // try-with-resources block.
                    resultWriter = writeResultXml(zos);
                    zos.closeEntry();
                } catch (Exception e) {
                    LoggerHolder.getLogger().error("压缩生成结果文件:result.xml时错误", e);
                }

                // index.xml is not generated here. The file already present in the base directory
                // is copied into the archive through a 1 KB buffer.
                try {
                    ZipEntry entry = new ZipEntry("index.xml");
                    zos.putNextEntry(entry);
                    int count;
                    byte buffer[] = new byte[1024];
                    String indexPath = project.getBaseDir().toString() + "/" + "index.xml";
                    FileInputStream fis = new FileInputStream(indexPath);
                    BufferedInputStream bis = new BufferedInputStream(fis);
                    while ((count = bis.read(buffer)) != -1) {
                        zos.write(buffer, 0, count);
                    }
                    zos.closeEntry();
                } catch (Exception e) {
                    LoggerHolder.getLogger().error("压缩生成结果文件:index.xml时错误", e);
                }
                TimeRecorder.stop();
                TimeRecorder.start(TimedPhase.RESULT_SECOND);
                try {
                    // An entry whose name ends with "/" and has no data makes zip readers show an
                    // explicit result folder.
                    ZipEntry entry = new ZipEntry("result/");
                    zos.putNextEntry(entry);
                    zos.closeEntry();
                } catch (Exception e) {
                    LoggerHolder.getLogger().error("压缩生成结果文件:result文件夹时错误", e);
                }
                int count;
                byte buffer[] = new byte[1024];
                String resultPath = project.getBaseDir().toString() + "/" + "result";
                File file = new File(resultPath);
                // Only the direct children of the folder are listed. If a child is itself a
                // directory, opening it as a stream fails, the inner catch logs this, and the
                // entry is left empty.
                String[] tempList = file.list();
                for (String s : tempList) {
                    String resultFile = resultPath + "/" + s;
                    File resFile = new File(resultFile);
                    try {
                        // Entry names use "/" as required by the zip format, whatever the platform
                        // separator is.
                        ZipEntry entry = new ZipEntry("result/" + s);
                        zos.putNextEntry(entry);
                        try (FileInputStream fis = new FileInputStream(resFile);
                             BufferedInputStream bis = new BufferedInputStream(fis)) {
                            while ((count = bis.read(buffer)) != -1) {
                                zos.write(buffer, 0, count);
                            }
                        } catch (IOException e) {
                            LoggerHolder.getLogger().error("读取生成结果文件:" + resultFile + "时错误", e);
                        }
                        // closeEntry runs even after a read failure, so the next putNextEntry
                        // starts from a closed entry.
                        zos.closeEntry();
                    } catch (Exception e) {
                        LoggerHolder.getLogger().error("压缩生成结果文件:" + resultFile + "时错误", e);
                    }
                }

            } catch (Exception e1) {
                LoggerHolder.getLogger().error("压缩生成结果文件时错误", e1);
            }

            // The writer is closed here, after the archive itself, and any error from closing it
            // is logged rather than thrown.
            if (resultWriter != null) {
                try {
                    resultWriter.close();
                } catch (Exception e) {
                    LoggerHolder.getLogger().error("关闭resultWriter错误", e);
                }
            }
            if(indexWriter != null){
                try{
                    indexWriter.close();
                }catch (Exception e){
                    LoggerHolder.getLogger().error("关闭indexWriter错误",e);
                }
            }
            // The move runs whenever no exception reached the outer catch. Failures inside single
            // entries are swallowed, so an archive with incomplete entries still replaces any
            // existing file at the target.
            Files.move(shabbyPath, targetPath, StandardCopyOption.REPLACE_EXISTING);

        } catch (Exception e) {
            LoggerHolder.getLogger().error("生成结果文件时错误", e);
        }finally {
         try{
             // After a successful move the temporary path no longer exists and this does nothing;
             // after a failure it removes the partial archive.
             Files.deleteIfExists(shabbyPath);
         }catch (Exception e){
             LoggerHolder.getLogger().error("重命名结果文件时错误", e);
         }
        }
        TimeRecorder.stop();
    }

    /**
     * Copies the direct children of sourcePath into newPath by name. newPath is created with
     * mkdir, which creates a single level only. For a child that is a directory, Files.copy
     * creates an empty directory and does not copy its contents.
     */
    public static void copyDirectory(String sourcePath, String newPath) {
        String[] list = new File(sourcePath).list();
        if (!new File(newPath).exists()) {
            new File(newPath).mkdir();
        }
        for (int i = 0; i < list.length; i++) {
            copyFile(sourcePath + File.separator + list[i], newPath + File.separator + list[i]);
        }
    }

    /**
     * Files.copy is called without options, so an existing target makes it throw. This and any
     * other I/O failure only print a stack trace and return normally.
     */
    public static void copyFile(String sourcePath, String newPath) {
        try {
            File source = new File(sourcePath);
            File target = new File(newPath);
            Files.copy(source.toPath(), target.toPath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the stream in a pretty-printing UTF-8 writer and writes the whole result document. The
     * writer is flushed in finally, so everything it has buffered reaches the stream even when
     * writing failed midway. It returns null only if the writer could not be constructed.
     */
    private XMLWriter writeResultXml(OutputStream os) {
        XMLWriter resultWriter = null;
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        try {
            resultWriter = new XMLWriter(os, format);
            writeResultBody(resultWriter);
        } catch (IOException e) {
            LoggerHolder.getLogger().error("输出result xml异常",e);
        } catch (SAXException e) {
            LoggerHolder.getLogger().error("输出result xml异常",e);
        }finally {
            if(resultWriter != null){
                try{
                    resultWriter.flush();
                }catch (IOException e){
                    LoggerHolder.getLogger().error("输出result xml异常",e);
                }
            }
        }
        return resultWriter;
    }

    /**
     * Has the same shape as writeResultXml, but the body is the flat file index produced by
     * writeFileList.
     */
    private XMLWriter writeIndexXml(OutputStream os) {
        XMLWriter indexWriter = null;
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        try {
            indexWriter = new XMLWriter(os,format);
            writeFileList(indexWriter);
        }catch (IOException e) {
            LoggerHolder.getLogger().error("输出index xml异常",e);
        } catch (SAXException e) {
            LoggerHolder.getLogger().error("输出index xml异常",e);
        }finally {
            if(indexWriter != null){
                try{
                    indexWriter.flush();
                }catch (IOException e){
                    LoggerHolder.getLogger().error("输出index xml异常",e);
                }
            }
        }
        return indexWriter;
    }

    /**
     * Stores the file list in the fileList field, replacing any earlier value, and streams one
     * File element per file. The first file gets index "1".
     */
    private void writeFileList(XMLWriter indexWriter) throws IOException, SAXException {
        fileList = project.getAllFiles();

        indexWriter.startDocument();

        indexWriter.startElement("", "Files", "Files", new AttributesImpl());

        int index = 1;
        // Each File element is written and then dropped, so memory use does not grow with the
        // number of files. The file path is in CDATA, and the type is the lower-cased string form
        // of the file type.
        for (cn.com.solbevel.util.SourceFile file : fileList){
            String fileName = project.toRelativePath(file.getFilePath());
            Element e_file = DocumentHelper.createElement("File");
            e_file.addCDATA(fileName)
                    .addAttribute("index", Integer.toString(index))
                    .addAttribute("type", file.getFileType().toString().toLowerCase())
                    .addAttribute("encoding", file.getEncoding());

            indexWriter.write(e_file);
            index++;
        }

        indexWriter.endElement("", "Files", "Files");

        indexWriter.endDocument();
    }

    /**
     * Removes every occurrence of the literal marker. If replace throws, for example on a null
     * message, the input is returned unchanged, so null stays null.
     */
    private String removeInlineExpression(String message) {
        try {
            return message.replace("<inline expression>", "");
        } catch (Exception e) {
            return message;
        }
    }

    /**
     * Writes the sections in this order: ScanEngine, CreatedTS, ProjectInfo, Errors, BugInstances,
     * DescriptionAdvices, BugSumByType. The SSAP root is opened first and closed last as raw SAX
     * events, and the sections stream in between.
     */
    private void writeResultBody(XMLWriter resultWriter) throws IOException, SAXException {

            // Memory figures are logged at several checkpoints so that a log shows how usage grows
            // across the sections.
            long totalMemory = Runtime.getRuntime().totalMemory();
            long freeMemory = Runtime.getRuntime().freeMemory();
            long maxMemory = Runtime.getRuntime().maxMemory();
            LoggerHolder.getLogger().info("目前总的内存量:  [" + totalMemory + "]，" + "空闲的内存量 : [" + freeMemory + "]，" + "最大的内存量 : [" + maxMemory + "]");

            resultWriter.startDocument();

            AttributesImpl atts = new AttributesImpl();
            atts.addAttribute("", "version", "version", "", "0.2");

            resultWriter.startElement("", "SSAP", "SSAP", atts);

            final Element scanEngine = DocumentHelper.createElement("ScanEngine");
            scanEngine.setText("Vulnerability");
            resultWriter.write(scanEngine);

            Element createdTS = DocumentHelper.createElement("CreatedTS");
            Calendar cal = Calendar.getInstance();
            // Calendar months start at 0, hence the +1. The fields are joined without zero
            // padding: month 3 and day 5 contribute "35", and a time of 9:05:07 gives "957".
            String date = cal.get(Calendar.YEAR) + "" + (cal.get(Calendar.MONTH) + 1) + cal.get(Calendar.DAY_OF_MONTH);
            String time = cal.get(Calendar.HOUR_OF_DAY) + "" + cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND);

            createdTS.addAttribute("date", date)
                .addAttribute("time", time);
            resultWriter.write(createdTS);

            // ProjectName takes the project path, not the project name used for the archive.
            // SourceFilesPath always ends in "/", and the language is a fixed text.
            Element projectInfo = DocumentHelper.createElement("ProjectInfo");
            projectInfo.addElement("ProjectName")
                    .setText(project.getProjectPath());
            projectInfo.addElement("SourceFilesPath")
                    .addCDATA(project.getBaseDir().getPlatformNeutralString() + "/");

            projectInfo.addElement("SourceFilesInfo")
                    .addElement("Language")
                    .setText("csharp");

            Element dependenceLibs = projectInfo.addElement("DependenceLibs");

            // Debug files and YAML files both become Lib entries with paths relative to the
            // project, debug files first.
            for(cn.com.solbevel.util.SourceFile file : project.getDebugFiles()){
                String lib = project.toRelativePath(file.getFilePath());
                dependenceLibs.addElement("Lib")
                        .addCDATA(lib);
            }
            Iterator<cn.com.solbevel.util.SourceFile> yamlIter = project.getYamlFiles().iterator();
            while(yamlIter.hasNext()){
                String yamlLib = project.toRelativePath(yamlIter.next().getFilePath());
                Element lib_yaml = dependenceLibs.addElement("Lib");
                LoggerHolder.getLogger().info("依赖库：" + yamlLib);
                lib_yaml.addCDATA(yamlLib);
            }

            // ProjectInfo is serialized at this point, so anything added to it afterwards does not
            // appear inside it in the output.
            resultWriter.write(projectInfo);
            LoggerHolder.getLogger().info("结束输出依赖库");

            LoggerHolder.getLogger().info("输出Errors……");

            long totalMemory2 = Runtime.getRuntime().totalMemory();
            long freeMemory2 = Runtime.getRuntime().freeMemory();
            long maxMemory2 = Runtime.getRuntime().maxMemory();
            LoggerHolder.getLogger().info("目前总的内存量:  [" + totalMemory2 + "]，" + "空闲的内存量 : [" + freeMemory2 + "]，" + "最大的内存量 : [" + maxMemory2 + "]");

            // Errors is created with projectInfo as its owner but is written on its own at the end
            // of this block, so it appears as a separate element after ProjectInfo.
            final Element errors = projectInfo.addElement("Errors");

            // One fixed timeout Error is added whenever the scan is full or incremental,
            // independent of any per-file result.
            if (project.isFullScan() || project.isIncremental()){
                Element error = errors.addElement("Error");
                error.addAttribute("message","Dataflow TimeOut");
                error.addCDATA("检测超时");
            }

            // Each error records its message in an attribute and the file's relative path in
            // CDATA. The lists that follow reuse this shape, each with a fixed message: unparsed
            // and JSP files share one message, VM and pending files share another, and getFiles
            // has a third.
            for (Map.Entry<cn.com.solbevel.util.SourceFile, String> entry : project.getFileMessages().entrySet()) {
                Element error = errors.addElement("Error");
                error.addAttribute("message", entry.getValue());
                error.addCDATA(project.toRelativePath(entry.getKey().getFilePath()));
            }

            for (cn.com.solbevel.util.SourceFile f : project.getUnparsedFiles()) {
                Element error = errors.addElement("Error");
                error.addAttribute("message", "未处理");
                error.addCDATA(project.toRelativePath(f.getFilePath()));
            }

            for (cn.com.solbevel.util.SourceFile f : project.getJspFiles()) {
                Element error = errors.addElement("Error");
                error.addAttribute("message", "未处理");
                error.addCDATA(project.toRelativePath(f.getFilePath()));
            }

            for (cn.com.solbevel.util.SourceFile f : project.getVmFiles()) {
                Element error = errors.addElement("Error");
                error.addAttribute("message", "编译失败");
                error.addCDATA(project.toRelativePath(f.getFilePath()));
            }

            for (cn.com.solbevel.util.SourceFile f : project.getPendingFiles()) {
                Element error = errors.addElement("Error");
                error.addAttribute("message", "编译失败");
                error.addCDATA(project.toRelativePath(f.getFilePath()));
            }

            for (cn.com.solbevel.util.SourceFile f : project.getFiles()) {
                Element error = errors.addElement("Error");
                error.addAttribute("message", "转换失败");
                error.addCDATA(project.toRelativePath(f.getFilePath()));
            }

            // In these three maps each file has a set of messages, and each message becomes its
            // own Error. A file with three messages therefore gives three Error elements with the
            // same path.
            for (Map.Entry<cn.com.solbevel.util.SourceFile, Set<String>> entry : project.getFileClasses().entrySet()) {
                String filePath = project.toRelativePath(entry.getKey().getFilePath());
                Set<String> errs = entry.getValue();
                for (String err : errs) {
                    Element error = errors.addElement("Error");
                    error.addAttribute("message", err);
                    error.addCDATA(filePath);
                }
            }

            for (Map.Entry<cn.com.solbevel.util.SourceFile, Set<String>> entry : project.getFileResources().entrySet()) {
                String filePath = project.toRelativePath(entry.getKey().getFilePath());
                Set<String> errs = entry.getValue();
                for (String err : errs) {
                    Element error = errors.addElement("Error");
                    error.addAttribute("message", err);
                    error.addCDATA(filePath);
                }
            }

            for (Map.Entry<cn.com.solbevel.util.SourceFile, Set<String>> entry : project.getFileStrings().entrySet()) {
                String filePath = project.toRelativePath(entry.getKey().getFilePath());
                Set<String> errs = entry.getValue();
                for (String err : errs) {
                    Element error = errors.addElement("Error");
                    error.addAttribute("message", err);
                    error.addCDATA(filePath);
                }
            }

            resultWriter.write(errors);
            AnalysisEngine engine = AnalysisEngine.getInstance();
            // The findings are streamed under BugInstances, and the map of written instances per
            // BugInfo comes back. Only types with at least one successfully written instance are
            // keys in it.
            Map<BugInfo, Integer> bugSum = writeBugInstances(resultWriter, engine.drainVulnerabilities(), engine.getVulnNames());

            LoggerHolder.getLogger().info("开始输出缺陷描述信息节点...");

            long totalMemory3 = Runtime.getRuntime().totalMemory();
            long freeMemory3 = Runtime.getRuntime().freeMemory();
            long maxMemory3 = Runtime.getRuntime().maxMemory();
            LoggerHolder.getLogger().info("目前总的内存量:  [" + totalMemory3 + "]，" + "空闲的内存量 : [" + freeMemory3 + "]，" + "最大的内存量 : [" + maxMemory3 + "]");

            // Builds one DescriptionAdvice per key of bugSum. The order is the HashMap's iteration
            // order, not the order of the findings.
            Element descriptionAdvices = DocumentHelper.createElement("DescriptionAdvices");
            Iterator<BugInfo> bugTypeIter = bugSum.keySet().iterator();
            while (bugTypeIter.hasNext()) {
                BugInfo bugType = bugTypeIter.next();
                Element descriptionAdvice = descriptionAdvices.addElement("DescriptionAdvice");

                descriptionAdvice.addElement("SSAPBugTypeID")
                        .setText(bugType.getBugId());
                // Severity is printed here as a float, for example "3.7", while each BugInstance
                // prints it truncated to an int.
                descriptionAdvice.addElement("Serverity")
                        .setText(Float.toString(bugType.getBugSeverity()));
                descriptionAdvice.addElement("Description")
                        .addCDATA(bugType.getDescription());
                descriptionAdvice.addElement("Advice")
                        .addCDATA(bugType.getAdvice());

                // Every reference list becomes Reference elements tagged with a fixed standard
                // label. An empty list adds nothing, so References can be an empty element.
                Element references = descriptionAdvice.addElement("References");
                List<String> cwes = bugType.getCweReferences();
                List<String> certs = bugType.getCertReferences();
                List<String> owasps = bugType.getOwaspTop10References();
                List<String> owaspMs = bugType.getOwaspMobileReferences();
                List<String> sans25s = bugType.getCweSansTop25References();
                List<String> isos = bugType.getIsoIecReferences();
                List<String> misras = bugType.getMisraReferences();
                List<String> gbs = bugType.getGbCsharpReferences();
                List<String> sjs = bugType.getSjReferences();
                List<String> pcis = bugType.getPciDssReferences();

                Iterator<String> cweIter = cwes.iterator();
                while (cweIter.hasNext()) {
                    Element reference = references.addElement("Reference");
                    reference.addAttribute("type", "CWE");
                    reference.setText(cweIter.next());
                }

                Iterator<String> certIter = certs.iterator();
                while (certIter.hasNext()) {
                    Element reference = references.addElement("Reference");
                    reference.addAttribute("type", "CERT");
                    reference.setText(certIter.next());
                }

                Iterator<String> owaspIter = owasps.iterator();
                while (owaspIter.hasNext()) {
                    Element reference = references.addElement("Reference");
                    reference.addAttribute("type", "OWASP TOP 10");
                    reference.setText(owaspIter.next());
                }

                Iterator<String> owaspMIter = owaspMs.iterator();
                while (owaspMIter.hasNext()) {
                    Element reference = references.addElement("Reference");
                    reference.addAttribute("type", "OWASP MOBILE TOP 10");
                    reference.setText(owaspMIter.next());
                }

                Iterator<String> sansIter = sans25s.iterator();
                while (sansIter.hasNext()) {
                    Element reference = references.addElement("Reference");
                    reference.addAttribute("type", "CWE/SANS TOP 25");
                    reference.setText(sansIter.next());
                }

                Iterator<String> isoIter = isos.iterator();
                while (isoIter.hasNext()) {
                    Element reference = references.addElement("Reference");
                    reference.addAttribute("type", "ISO/IEC TR 24772");
                    reference.setText(isoIter.next());
                }

                Iterator<String> misraIter = misras.iterator();
                while (misraIter.hasNext()) {
                    Element reference = references.addElement("Reference");
                    reference.addAttribute("type", "MISRA");
                    reference.setText(misraIter.next());
                }

                Iterator<String> gbIter = gbs.iterator();
                while (gbIter.hasNext()) {
                    Element reference = references.addElement("Reference");
                    reference.addAttribute("type", "GB/T 34946-2017 CSHARP");
                    reference.setText(gbIter.next());
                }

                Iterator<String> sjIter = sjs.iterator();
                while (sjIter.hasNext()) {
                    Element reference = references.addElement("Reference");
                    reference.addAttribute("type", "SJ/T 11683-2017");
                    reference.setText(sjIter.next());
                }

                Iterator<String> pciIter = pcis.iterator();
                while (pciIter.hasNext()) {
                    Element reference = references.addElement("Reference");
                    reference.addAttribute("type", "PCI DSS");
                    reference.setText(pciIter.next());
                }
            }
            resultWriter.write(descriptionAdvices);

            // Iterates the same map as DescriptionAdvices, so both sections list the same set of
            // types. className joins the sub class and detail class with ":".
            Element bugSumByType = DocumentHelper.createElement("BugSumByType");

            Iterator<Map.Entry<BugInfo, Integer>> t = bugSum.entrySet().iterator();
            while (t.hasNext()) {
                Map.Entry<BugInfo, Integer> temp = t.next();
                BugInfo key = temp.getKey();
                Integer tempInt = temp.getValue();
                LoggerHolder.getLogger().info(key.getSubClassChin() + ":" + key.getDetailClassChin() + " 检测出的缺陷数目为：" + tempInt.toString());
                bugSumByType.addElement("SubType")
                        .addAttribute("classID", key.getBugId())
                        .addAttribute("className", key.getSubClassChin() + ":" + key.getDetailClassChin())
                        .addAttribute("bugsSum", tempInt.toString());
            }

            resultWriter.write(bugSumByType);
            LoggerHolder.getLogger().info("结束输出分类及其缺陷个数");

            // These closing events must come after every streamed section, because the root
            // element was opened as a raw SAX event.
            resultWriter.endElement("", "SSAP", "SSAP");
            resultWriter.endDocument();

    }

    /**
     * Writes one BugInstance per usable finding and returns counts per BugInfo. A finding is
     * skipped, and not counted, when it has no declaration, no matching rule type, a repeated id,
     * an unknown runtime type, or when writing it fails.
     */
    private Map<BugInfo, Integer> writeBugInstances(XMLWriter resultWriter, List<IdentifiedSymbol> bugList, Map<IdentifiedSymbol, String> lxys) throws IOException, SAXException {
        AttributesImpl atts = new AttributesImpl();
        // numSum is the size of the list before the limit and the skips below, so it can be larger
        // than the number of BugInstance elements actually written.
        atts.addAttribute("", "numSum", "numSum", "", Integer.toString(bugList.size()));
        resultWriter.startElement("", "BugInstances", "BugInstances", atts);

        Map<BugInfo, Integer> bugSum = new HashMap<>();
        // Instance ids already seen, used to keep only the first finding with each id.
        Set<String> bugIds = new HashSet<>();

        LoggerHolder.getLogger().info("开始输出缺陷节点...");
        List<Element> buffer = new ArrayList<>(BATCH_SIZE);

        long totalMemory4 = Runtime.getRuntime().totalMemory();
        long freeMemory4 = Runtime.getRuntime().freeMemory();
        long maxMemory4 = Runtime.getRuntime().maxMemory();
        LoggerHolder.getLogger().info("目前总的内存量:  [" + totalMemory4 + "]，" + "空闲的内存量 : [" + freeMemory4 + "]，" + "最大的内存量 : [" + maxMemory4 + "]");

        LoggerHolder.getLogger().info("更改分类缺陷的数量:  " + lxys.size());

        // The loop stops at whichever is smaller, the list size or the configured limit. With 8000
        // findings and a limit of 5000, indices 0 to 4999 are examined.
        for (int i = 0, size = bugList.size(); i < size && i < ScanConfig.getResultXmlNumberLimit(); i++) {
            if (i % BATCH_SIZE == 0) {
                flushBufferedBugs(i, resultWriter, buffer);

                if(i % PROGRESS_INTERVAL == 0){
                    // The count is shown one-based, so the first message reads "1/<total>".
                    LoggerHolder.getLogger().info("开始第" + (i+1) + "/" + bugList.size() + "个输出缺陷节点");
                    long totalMemory5 = Runtime.getRuntime().totalMemory();
                    long freeMemory5 = Runtime.getRuntime().freeMemory();
                    long maxMemory5 = Runtime.getRuntime().maxMemory();
                    LoggerHolder.getLogger().info("目前总的内存量:  [" + totalMemory5 + "]，" + "空闲的内存量 : [" + freeMemory5 + "]，" + "最大的内存量 : [" + maxMemory5 + "]");
                }
            }

            IdentifiedSymbol bug = bugList.get(i);
            RuleDescriptor rule = bug.getDeclaration();

            if (rule == null) {
                continue;
            }

            // The category id comes from the rule's description unless lxys maps this finding to a
            // replacement id. The replacement then decides which BugInfo is used and counted.
            String clasTyId = rule.getDescription(); //类型Id
            String change = lxys.get(bug);
            if (change != null) {
                clasTyId = change;
            }
            BugInfo bugType = bugTypes.getRuleForCategoryId(clasTyId);

            // If the category id does not resolve, the first tag of the rule is tried as a
            // knowledge-base name, and if that also fails the finding is dropped.
            if (bugType == null) {
                String tag = rule.getTags().get(0);
                bugType = bugTypes.getKnowledgeBaseByName(tag);
                if (bugType == null) {
                    //缺陷类型不存在
                    continue;
                }
            }

            String bugId = bug.getIid();
            // The id is recorded before the element is built. A finding whose writing later fails
            // still causes any later finding with the same id to be skipped.
            if (!bugIds.add(bugId)) {
                LoggerHolder.getLogger().error("重复的缺陷id:" + bugId);
                continue;
            }
            Element bugInstance = DocumentHelper.createElement("BugInstance");

            // Any Throwable raised while building or writing this instance is logged, and the loop
            // moves to the next finding without counting this one.
            try {
            bugInstance.addElement("InstanceID")
                    .setText(bugId);
            // The cast truncates: a severity of 3.7 is written as "3".
            bugInstance.addElement("InstanceSeverity")
                    .setText(Integer.toString((int) bugType.getBugSeverity()));

            Element categories = bugInstance.addElement("Categories");
            categories.addAttribute("id", bugType.getBugId());

            categories.addElement("FirstCategory")
                    .setText(bugType.getClassChin());
            categories.addElement("SecondCategory")
                    .setText(bugType.getSubClassChin());
            // ThirdCategory is left out entirely when the detail class is null, empty or
            // whitespace.
            String thirdCategory = bugType.getDetailClassChin();
            if (StringUtils.isNotBlank(thirdCategory)){
                categories.addElement("ThirdCategory").setText(thirdCategory);
            }

            Element engineElement = bugInstance.addElement("Engine");
            String engineText = "";

            // The engine label depends on the runtime type. StructuralTrace and Issue share a
            // label, and an unrecognised type gets an empty label here and is skipped at the end
            // of the trace branches.
            if (bug instanceof DataflowPath) {
                engineText = "dataflow";
                TaintFlow taintPath = ((DataflowPath)bug).getResult();
                // Tags are listed only when the source value is a Diff. Its positive tags are
                // intersected with the known taint sources and joined by commas, so tags a and b
                // give "a,b". If the intersection is empty, no SourceTags element is added.
                LoadedRule taintNode = taintPath.getSource().getValue();
                if (taintNode instanceof Diff) {
                    TagSet tenSet = ((Diff) taintNode).getPositive();
                    tenSet = tenSet.intersect(TaintSources.getSources());
                    if (!tenSet.isEmpty()) {
                        StringJoiner joiner = new StringJoiner(",");
                        Iterator<Tag> iterator = tenSet.iterator();
                        while (iterator.hasNext()) {
                            Tag tag = iterator.next();
                            joiner.add(tag.getName());
                        }
                        Element error = bugInstance.addElement("SourceTags");
                        error.setText(joiner.toString());
                    }
                }
            } else if (bug instanceof SemanticTrace) {
                engineText = "semantic";
            } else if (bug instanceof StructuralTrace ||
                    bug instanceof Issue) {
                engineText = "structural";
            } else if (bug instanceof ControlFlowTrace) {
                engineText = "controlflow";
            } else if (bug instanceof ControlFlowPath) {
                engineText = "controlflow";
            } else {
                LoggerHolder.getLogger().error("错误的缺陷类型");
            }
            engineElement.setText(engineText);

            Element bugDetailsInfo = bugInstance.addElement("BugDetailsInfo");
            writeBugDetails(bug, bugDetailsInfo);

            // This first container is used by the first taint path or by the single trace of the
            // other finding kinds.
            Element traceInfos = bugDetailsInfo.addElement("InstanceTraceInfo");

            // Each TaintTrace gets its own InstanceTraceInfo, holding the source (with the
            // add-pivot flag), the path's events, and the sink as the pivot. Setting traceInfos to
            // null forces a new sibling container for the next path, so three paths give three
            // containers. If there are no paths, the first container stays empty.
            if (bug instanceof DataflowPath) {
                //以数据流结果为基础，读取节点三部分的输出
                TaintFlow result = ((DataflowPath)bug).getResult();
                TaintEvent sourceNode = result.getSource();
                TaintEvent sinkNode = result.getSink();
                for (TaintTrace path : result) {
                    if (traceInfos == null) {
                        traceInfos = bugDetailsInfo.addElement("InstanceTraceInfo");
                    }
                    writeTraceVariable(sourceNode, traceInfos.addElement("TraceInfo"), false,true);
                    for (TaintEvent node : path) {
                        writeTraceVariable(node, traceInfos.addElement("TraceInfo"), false,false);
                    }

                    writeDataflowTrace(bug, sinkNode, traceInfos.addElement("TraceInfo"));

                    traceInfos = null;
                }
            } else if (bug instanceof SemanticTrace) {
                // A semantic finding has a single trace entry, its element, marked as the pivot.
                writeTraceVariable(((SemanticTrace)bug).getElement(), traceInfos.addElement("TraceInfo"), true,false);

            } else if (bug instanceof StructuralTrace) {
                StructuralTrace node = (StructuralTrace)bug;
                AbstractSourceLocation location = node.getSourceFile();
                Element e_traceInfo = traceInfos.addElement("TraceInfo");
                writeLocation(location, e_traceInfo);
                String newQuStr = node.getTypeName();
                e_traceInfo.addAttribute("keyName", newQuStr);
                e_traceInfo.addAttribute("type", formatType(true, false,newQuStr));

            } else if (bug instanceof Issue) {
                // The keyName starts as the issue message and is replaced by the ConfigRule
                // comment when the rule has one.
                Issue node = (Issue) bug;
                String URI = node.getMessage();
                RuleDescriptor rule2 = node.getDeclaration();

                if (rule2 instanceof ConfigRule) {
                    ConfigRule rule3 = (ConfigRule)rule2;
                    if (rule3.hasComment()) {
                        URI = rule3.getComment();
                    }
                }

                writeTraceInfo(node.getSourceFile(), URI, traceInfos.addElement("TraceInfo"));

            } else if (bug instanceof ControlFlowTrace) {
                // Only the first feasible trace is written, with its pivot index marking the main
                // step.
                ControlFlowTrace element = (ControlFlowTrace) bug;
                ControlFlowStateFinding pathCflowPath = element.getFeasibleTraces().get(0);
                PathTrace tree = pathCflowPath.getPath();
                writeTraceChildren(traceInfos, tree, pathCflowPath.getPivotIndex());

            } else if (bug instanceof ControlFlowPath) {
                ControlFlowPath elt2 = (ControlFlowPath)bug;
                AbstractSourceLocation location = elt2.getSourceFile();
                Element e_traceInfo = traceInfos.addElement("TraceInfo");
                writeLocation(location,e_traceInfo);

                // The keyName is the symbol's name, or the outer symbol's name when there is one.
                String qustr = elt2.getSymbol().getName();
                Language language = elt2.getOuterSymbol();
                if (language != null) {
                    qustr = language.getName();
                }
                e_traceInfo.addAttribute("keyName", qustr);
                e_traceInfo.addAttribute("type", formatType(true,false, qustr));

            } else {
                LoggerHolder.getLogger().error("错误的缺陷类型");
                continue;
            }

                // Each instance is written as soon as it is complete, so finished findings are not
                // kept in memory.
                resultWriter.write(bugInstance);
            } catch (Throwable t) {
                LoggerHolder.getLogger().error("输出缺陷实例错误", t);
                continue;
            }

            // The count is incremented only after a successful write, so the per-type totals match
            // the BugInstance elements in the output.
            Integer sson = bugSum.get(bugType);
            if (sson == null) {
                bugSum.put(bugType, 1);
            } else {
                bugSum.put(bugType, sson + 1);
            }

       }
        resultWriter.endElement("", "BugInstances", "BugInstances");
        return bugSum;
    }

    /**
     * Writes and clears any buffered elements. The log shows the range as its first index,
     * i-(n-1), up to i: with i = 200 and n = 100 it reports 101. An empty buffer returns at once.
     * On a failure the error is logged and the buffer is not cleared.
     */
    private void flushBufferedBugs(int i, XMLWriter resultWriter, List<Element> buffer) {
        try {
            if (buffer.isEmpty()) {
                return;
            }

            int n = buffer.size();
            LoggerHolder.getLogger().info("开始输出" + (i - (n - 1)) + "个缺陷节点");

            for (Element result : buffer) {
                resultWriter.write(result);
            }

            LoggerHolder.getLogger().info("结束输出" + i + "个输出缺陷节点");

            buffer.clear();
        } catch (Throwable t) {
            LoggerHolder.getLogger().error("输出缺陷实例错误", t);
        }
    }

    /**
     * A step is skipped only when its label is empty and it has no subtree. An empty label with a
     * subtree is still written.
     */
    private boolean hasTraceContent(TraceNode treeNode) {
        return !(treeNode.getLabel().isEmpty() && treeNode.getSubTree() == null);
    }

    /**
     * Returns content unchanged: the two flags do not affect the result, so every type attribute
     * equals the label passed in.
     */
    public String formatType(boolean isPivotExist,boolean isAddPivot, String content){
        return content;
    }

    /**
     * Writes one step and then recurses into its subtree, placing each child's TraceInfo inside
     * this element, so the nesting follows the tree. Children are never marked as pivot, and steps
     * without content are skipped at every level.
     */
    private void writeTraceNode(TraceNode child, Element element, boolean isPivot,boolean isAddPivot) {
        AbstractSourceLocation location = child.getPosition();
        String qustr = child.getLabel();

        qustr = removeInlineExpression(qustr);

        element.addAttribute("keyName", qustr);
        element.addAttribute("type", formatType(isPivot,isAddPivot,qustr));

        writeLocation(location,element);

        PathTrace subpath = child.getSubTree();
        if (subpath == null) {
            return;
        }
        for (TraceNode subpathelement : subpath.getSteps()) {
            if (!hasTraceContent(subpathelement)) {
                continue;
            }
            writeTraceNode(subpathelement, element.addElement("TraceInfo"), false,false);
        }
    }

    /**
     * pos counts every step, including skipped ones, so pivotIndex is a position in the full step
     * list. With steps [empty, A, B] and pivotIndex 2, B is marked as the pivot.
     */
    private void writeTraceChildren(Element element, PathTrace path, int pivotIndex) {

        int pos = -1;
        for (TraceNode child : path.getSteps()) {
            pos++;
            if (!hasTraceContent(child)) {
                continue;
            }
            writeTraceNode(child, element.addElement("TraceInfo"), pos == pivotIndex,false);
        }
    }

    /**
     * Follows the pivot child down from treeNode and prepends each node, so the deepest node comes
     * first. A root R with pivot child C, whose pivot child is D, gives the order D, C, R. The
     * walk stops at a node with no subtree or with pivot -1, and only treeNode itself gets the
     * pivot flag.
     */
    private void writeTracePath(Element element, TraceNode treeNode) {
        List<TraceNode> sequence = new LinkedList<>();
        TraceNode node = treeNode;
        sequence.add(0, node);
        while (node.getSubTree() != null) {

            List<TraceNode> children = node.getSubTree().getSteps();
            int pivotIndex = ControlFlowStateFinding.findPivotIndex(node.getSubTree());
            if (pivotIndex == -1) {
                break;
            }
            node = children.get(pivotIndex);
            sequence.add(0, node);
        }

        for (TraceNode n : sequence) {
            Element element_subelement = element.addElement("TraceInfo");
            writeLocation(n.getPosition(),element_subelement);
            String qustr = n.getLabel();

            qustr = removeInlineExpression(qustr);

            element_subelement.addAttribute("keyName", qustr);
            element_subelement.addAttribute("type", formatType(treeNode == n,false,qustr));

        }
    }

    /**
     * The message is used as both keyName and type, followed by the issue's position.
     */
    private void writeTraceInfo(AbstractSourceLocation location, String URI, Element element) {
        element.addAttribute("keyName", URI);
        element.addAttribute("type", formatType(true,false,URI));
        writeLocation(location,element);
    }

    /**
     * The sink is written as the pivot. The symbol references, if any, are sorted in place with
     * IssueComparator and nested inside the sink element in that order.
     */
    private void writeDataflowTrace(IdentifiedSymbol bug, TaintEvent node, Element element) {
        writeTraceVariable(node, element, true,false);
        if (bug.hasSymbolRefs()) {
            List<SymbolReference> symbolRefs = bug.getSymbolRefs();
            Collections.sort(symbolRefs, new IssueComparator(this));

            for (SymbolReference ref : symbolRefs) {
                writeTraceStep(ref, element.addElement("TraceInfo"));
            }
        }
    }

    /**
     * Writes the same five position attributes as writeLocation, but taken from the reference's
     * SourceLocation. keyName and type come from the reference's name and getLocation.
     */
    private void writeTraceStep(SymbolReference ref, Element element) {
        SourceLocation location = ref.getKind();
        String path = project.toRelativePath(location.getFile());

        element.addAttribute("keyName", ref.getName());
        element.addAttribute("type", ref.getLocation());
        element.addAttribute("path", path);
        element.addAttribute("lineStart", Integer.toString(location.getLine()));
        element.addAttribute("lineEnd", Integer.toString(location.getEndLine()));
        element.addAttribute("columnStart", Integer.toString(location.getColumn()));
        element.addAttribute("columnEnd", Integer.toString(location.getEndColumn()));
    }

    /**
     * Removes the element from its parent instead of filling it when the node is a
     * TaintChangeBase, or when it has end line -1 and a description containing "temp~". In either
     * case its children are not written. Removal relies on the element already being attached,
     * which every caller ensures by creating it with addElement.
     */
    private void writeTraceVariable(TaintEvent node, Element element, boolean isPivot, boolean isAddPivot) {
        AbstractSourceLocation location = node.getStartPoint();
        String qustr0 = node.describe();
        String qustr1 = node.label();
        if (location.getEndLine() == -1) {
            if (qustr0.contains("temp~")) {
                element.getParent().remove(element);
                return;
            }
        }

        if (node instanceof TaintChangeBase) {
            element.getParent().remove(element);
            return;
        }

        // strip the builtin_ prefix from names
        String newQuStr0 = qustr0.replaceAll("builtin_", "");
        String newQuStr1 = qustr1.replaceAll("builtin_", "");


        element.addAttribute("keyName", newQuStr0);
        element.addAttribute("type", formatType(isPivot,isAddPivot,newQuStr1));
        writeLocation(location,element);

        // Child events are nested recursively as TraceInfo inside this element and are never
        // marked as pivot.
        if (!node.hasChildren()) {
            return;
        }

        for (TaintEvent sub : node.getChildren()) {
            Element subelement = element.addElement("TraceInfo");
            writeTraceVariable(sub, subelement, false,false);
        }
    }

    private void writeBugDetails(IdentifiedSymbol bug, Element element) {
        // The finding's own position goes on BugDetailsInfo before the function attribute is
        // chosen.
        AbstractSourceLocation location = bug.getSourceFile();
        writeLocation(location,element);

        Language language = bug.getSymbol();
        // The function attribute is always present. It falls back from function full name, to type full
        // name, to the issue's file path, and finally to an empty string.
        if (language instanceof FunctionDescriptor) {
            String funPath = ((FunctionDescriptor) language).getFullName();
            element.addAttribute("function", funPath);
        } else if (language instanceof TypeMeta) {
            String clsPath = ((TypeMeta) language).getFullName();
            element.addAttribute("function", clsPath);
        } else if (bug instanceof Issue) {
            String xmlPath = ((Issue) bug).getFilePath();
            element.addAttribute("function", xmlPath);
        } else {
            element.addAttribute("function", "");
        }
    }

    /**
     * Every position is written as the file path relative to the project plus start and end line
     * and column. Values are passed through unchanged, so an end line of -1 appears as "-1".
     */
    private void writeLocation(AbstractSourceLocation location, Element element){
        element.addAttribute("path", project.toRelativePath(location.getFile()));
        element.addAttribute("lineStart", Integer.toString(location.getLine()));
        element.addAttribute("lineEnd", Integer.toString(location.getEndLine()));
        element.addAttribute("columnStart", Integer.toString(location.getColumn()));
        element.addAttribute("columnEnd", Integer.toString(location.getEndColumn()));
    }

    /**
     * Holds the files from the most recent writeFileList call and starts as an empty list.
     */
    private List<cn.com.solbevel.util.SourceFile> fileList = new ArrayList<>();
}
