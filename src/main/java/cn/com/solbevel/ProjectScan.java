/*
 * Holds the state of one project scan: the base directory, per-kind sets of SourceFile entries,
 * cached extension regexes, path filters, timing and settings. scanFiles is the main path. It
 * reads index.xml into typed sets and ORs the Android flag with a manifest check on the xml set.
 * It then gathers archives from configured library directories, unzips registered archives into a
 * temp path, and finally opens jars to fill classpathEntries. Filtering goes through
 * getChangeFilters, built once and matched against paths relative to baseDir. startWatching and
 * stopWatching pair a repeating timeout timer with the reloading configuration.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.FilePath;
import cn.com.solbevel.util.SourceFile;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProjectScan
{
	public static final Language2 defaultLanguage = Language2.CSHARP;

	/**
	 * Volatile, so a value written by one thread is seen by reads from other threads without
	 * locking.
	 */
	private volatile boolean scanning = false;
	public boolean isScanning() {
		return this.scanning;
	}

	public void setScanning(boolean scanning)
	{
		this.scanning = scanning;
	}

	/**
	 * May be set before scanFiles; scanFiles ORs it with the manifest check, so the scan can turn
	 * it on but never off.
	 */
	private boolean androidProject = false;
	public boolean isAndroidProject()
	{
		return this.androidProject;
	}

	public void setAndroidProject(boolean androidProject)
	{
		this.androidProject = androidProject;
	}

	/**
	 * When true, scanFiles also gathers archives from the JavaEE and JSP library directories.
	 */
	private boolean scanWebInf = false;
	public boolean isScanWebInf() {
		return this.scanWebInf;
	}

	public void setScanWebInf(boolean scanWebInf)
	{
		this.scanWebInf = scanWebInf;
	}


	public static final String fileSeparator = File.separator;
	public static final String defaultEncoding = "utf-8";


	public static final String webInfDir = "WEB-INF";

	private String projectPath;

	/**
	 * Defaults to an empty array rather than null, so callers can iterate it without a null check.
	 */
	private String[] ignoredNames = new String[0];

	private String projectName;
	public String getProjectName() {
		return this.projectName;
	}
	public void setProjectName(String projectName) {
	    this.projectName = projectName;
	}

	public String getProjectPath() {
		return this.projectPath;
	}

	public void setProjectPath(String projectPath)
	{
		this.projectPath = projectPath;
	}

	private String sessionId;
	public String getSessionId() {
		return this.sessionId;
	}	private HashMap<String, String> mappings = new HashMap();
	public HashMap<String, String> getMappings() {
		return this.mappings;
	}

	private HashMap<String, String> aliases = new HashMap();
	public HashMap<String, String> getAliases() {
		return this.aliases;
	}
	/**
	 * Leaves baseDir, sessionId and scanResult null; toRelativePath and the pattern getters read
	 * baseDir and scanResult.
	 */
	public ProjectScan() {}
  private Set<String> includedNames = new HashSet();
  public Set<String> getIncludedNames() {
    return this.includedNames;
  }	private long startTime;
	private long endTime;
	/**
	 * The canonical path resolves "." and ".." and links; if that throws IOException, the plain
	 * absolute path is used instead, so baseDir is always set.
	 */
	public ProjectScan(String inputPath) {
		File inputFile = new File(inputPath);
		FilePath canonicalPath;
		try {
			canonicalPath = FilePath.mk(inputFile.getCanonicalPath());
		} catch (IOException e) {
			canonicalPath = FilePath.mk(inputFile.getAbsolutePath());
		}
		this.baseDir = canonicalPath;

		// A 36-character UUID such as 8-4-4-4-12 hex groups loses its four dashes and becomes 32
		// hex characters.
		this.sessionId = UUID.randomUUID().toString().replace("-", "");
		this.scanResult = new RuleLists();
	}
	public void setOutputDir(String outputDir) {
		this.outputDir = outputDir;
	}
    public long getStartTime() {
        return this.startTime;
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    public long getEndTime() {
        return this.endTime;
    }
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    public long getDurationSeconds() {
        // Integer division truncates toward zero: start 1000 and end 3999 give 2999 ms, which
        // becomes 2 seconds.
        return (this.endTime - this.startTime) / 1000L;
    }

	private List<SourceFile> files = new ArrayList();

	public List<SourceFile> getFiles() {
		return this.files;
	}
	public void setFiles(List<SourceFile> files) {
		this.files = files;
	}

	/**
	 * collectJarPaths records a message per archive here; a later message for the same file
	 * replaces the earlier one.
	 */
	private Map<SourceFile, String> fileMessages = new HashMap();
	public Map<SourceFile, String> getFileMessages() {
		return this.fileMessages;
	}

	public void setFileMessages(Map<SourceFile, String> fileMessages) {
		this.fileMessages = fileMessages;
	}

	private List<SourceFile> unparsedFiles = new ArrayList();
    public List<SourceFile> getUnparsedFiles() {
        return this.unparsedFiles;
    }

    private List<SourceFile> jspFiles = new ArrayList();
	public List<SourceFile> getJspFiles() {
		return this.jspFiles;
	}

	private List<SourceFile> vmFiles = new ArrayList();
	public List<SourceFile> getVmFiles() {
		return this.vmFiles;
	}

	public List<SourceFile> getPendingFiles()
	{
		return this.pendingFiles;
	}

	private boolean recursive = true;

	public boolean isRecursive()
	{
		return this.recursive;
	}

	public void setRecursive(boolean recursive)
	{
		this.recursive = recursive;
	}

	private List<SourceFile> pendingFiles = new ArrayList();
	public Map<SourceFile, Set<String>> getFileClasses() {
		return this.fileClasses;
	}

	public Map<SourceFile, Set<String>> getFileResources() {
		return this.fileResources;
	}

	public Map<SourceFile, Set<String>> getFileStrings() {
		return this.fileStrings;
	}

	private Map<SourceFile, Set<String>> fileClasses = new HashMap();
	private Map<SourceFile, Set<String>> fileResources = new HashMap();
	private Map<SourceFile, Set<String>> fileStrings = new HashMap();

	private int fileCount;
	private int errorCount;
	private String outputDir;
	private FilePath baseDir;
	public int getFileCount() {
		return this.fileCount;
	}
	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}
	public int getErrorCount() {
		return this.errorCount;
	}
	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}
	public String getOutputDir() {
		return this.outputDir;
	}
	public FilePath getBaseDir() {
		return this.baseDir;
	}
	public void setBaseDir(FilePath baseDir)
	{
		this.baseDir = baseDir;
	}
	public RuleLists getScanResult() {
		return this.scanResult;
	}
	public Set<SourceFile> getLibraryFiles() {
		return this.libraryFiles;
	}
	public Set<SourceFile> getClassFiles() {
		return this.classFiles;
	}
	public Set<SourceFile> getDependencyFiles() {
		return this.dependencyFiles;
	}
	public Set<SourceFile> getDebugFiles() {
		return this.debugFiles;
	}
	public Set<SourceFile> getResourceFiles() {
		return this.resourceFiles;
	}
	public Set<SourceFile> getDexFiles() {
		return this.dexFiles;
	}
	public Set<SourceFile> getKnownFiles() {
		return this.knownFiles;
	}
	public Set<SourceFile> getSmaliFiles() {
		return this.smaliFiles;
	}
	public Set<SourceFile> getSettingsFiles() {
		return this.settingsFiles;
	}
	public Set<SourceFile> getConfigFiles() {
		return this.configFiles;
	}
	/**
	 * Builds a fresh list on each call in a fixed order: library, jar, known, property, ini and
	 * smali files, then debug files only when ScanConfig.getContainsLib() is true. Being a list, a
	 * file held in two sets appears twice. getFileIdMap numbers files in this order.
	 */
	public List<SourceFile> getAllFiles() {
		List<SourceFile> allFiles = new ArrayList();
		allFiles.addAll(getLibraryFiles());
		allFiles.addAll(getJarFiles());
		allFiles.addAll(getKnownFiles());
		allFiles.addAll(getPropertyFiles());
		allFiles.addAll(getIniFiles());
		allFiles.addAll(getSmaliFiles());
		if (ScanConfig.getContainsLib()) {
			allFiles.addAll(getDebugFiles());
		}

		return allFiles;
	}

  /**
   * Guava HashBiMap keeps keys and values both unique. Putting an existing path again replaces its
   * number, so a path listed twice keeps its later id. Files A, B, A give B=2 and A=3, and 1 is
   * left unused.
   */
  public BiMap<FilePath, Integer> pathIndex = HashBiMap.create();
  /**
   * Fills the map only while it is empty, numbering from 1 in getAllFiles order. Files added to
   * the sets after the first call get no id unless the public map is cleared first.
   */
  public BiMap<FilePath, Integer> getFileIdMap() {
    if (this.pathIndex.isEmpty()) {
      int i = 1;
      for (SourceFile f : getAllFiles()) {
        this.pathIndex.put(f.getFilePath(), Integer.valueOf(i++));
      }
    }
    return this.pathIndex;
  }

  /**
   * Unlike getAllFiles, the result is a HashSet. Entries equal under SourceFile.equals collapse,
   * order is unspecified, and smali and debug files are left out.
   */
  public Set<SourceFile> getCombinedFiles() {
    Set result = new HashSet();
    result.addAll(getJarFiles());
    result.addAll(getKnownFiles());
    result.addAll(getLibraryFiles());
    result.addAll(getPropertyFiles());
    result.addAll(getIniFiles());
    return result;
  }	private Set<SourceFile> libraryFiles = new TreeSet();
	private Set<SourceFile> nestedFiles = new TreeSet();
	public Set<SourceFile> getJarFiles() {
		return this.jarFiles;
	}
	public Set<SourceFile> getXmlFiles() {
		return this.xmlFiles;
	}
	public Set<SourceFile> getHtmlFiles() {
		return this.htmlFiles;
	}	public Set<SourceFile> getPropertyFiles() {
		return this.propertyFiles;
	}
	public Set<SourceFile> getIniFiles() {
		return this.iniFiles;
	}
	public Set<SourceFile> getNestedFiles() {
		return this.nestedFiles;
	}
	public Set<SourceFile> getTextFiles() {
		return this.textFiles;
	}

	/**
	 * These TreeSets use SourceFile's natural ordering. Iteration is sorted, and entries that
	 * compare as equal are stored once.
	 */
	private Set<SourceFile> classFiles = new TreeSet();
	private Set<SourceFile> textFiles = new TreeSet();
	private Set<SourceFile> dependencyFiles = new TreeSet();
	private Set<SourceFile> debugFiles = new TreeSet();
	private Set<SourceFile> resourceFiles = new TreeSet();
	private Set<SourceFile> binaryFiles = new TreeSet();
	private Set<SourceFile> scriptFiles = new TreeSet();
	private Set<SourceFile> aarFiles = new TreeSet();
	private	List<String> classpathEntries = new ArrayList();
	/**
	 * A HashMultimap maps one key to many values; adding the same key and value pair twice stores
	 * it once.
	 */
	private Multimap<String, String> symbolIndex = HashMultimap.create();
	public Multimap<String, String> getSymbolIndex()
	{
		return this.symbolIndex;
	}
	public Set<SourceFile> getBinaryFiles()
	{
		return this.binaryFiles;
	}
	public Set<SourceFile> getScriptFiles()
	{
		return this.scriptFiles;
	}
	public List<String> getClasspathEntries()
	{
		return this.classpathEntries;
	}

	public void setClasspathEntries(List<String> classpathEntries)
	{
		this.classpathEntries = classpathEntries;
	}

	public Set<SourceFile> getAarFiles() {
		return this.aarFiles;
	}
	private Set<SourceFile> wsddFiles = new TreeSet();
	public Set<SourceFile> getWsddFiles() {
		return this.wsddFiles;
	}
	private Set<SourceFile> yamlFiles = new TreeSet();
	public Set<SourceFile> getYamlFiles() {
		return this.yamlFiles;
	}
	private Set<SourceFile> xsdFiles = new TreeSet();
	public Set<SourceFile> getXsdFiles() {
		return this.xsdFiles;
	}
	private Set<SourceFile> dexFiles = new TreeSet();
	private Set<SourceFile> knownFiles = new TreeSet();
	private Set<SourceFile> settingsFiles = new TreeSet();
	private Set<SourceFile> configFiles = new TreeSet();
	private Set<SourceFile> jarFiles = new TreeSet();
	private Set<SourceFile> xmlFiles = new TreeSet();
	private Set<SourceFile> bundleFiles = new TreeSet();
	private Set<SourceFile> htmlFiles = new TreeSet();
	private Set<SourceFile> smaliFiles = new TreeSet();
	private Set<SourceFile> propertyFiles = new TreeSet();
	private Set<SourceFile> iniFiles = new TreeSet();

	/**
	 * setSortedPaths replaces the whole set, so a replacement set keeps the comparator it was
	 * built with.
	 */
	private TreeSet<FilePath> sortedPaths = new TreeSet(new ReversePathComparator(this));
	public TreeSet<FilePath> getSortedPaths()
	{
		return this.sortedPaths;
	}

	public void setSortedPaths(TreeSet<FilePath> sortedPaths)
	{
		this.sortedPaths = sortedPaths;
	}

	/**
	 * Reads paramPath/index.xml. For each File element it takes the type and index attributes and
	 * the element's text. The file on disk is at <dir of index.xml>/result/<index>; for example,
	 * index="7" gives .../result/7. The text is kept as the original path. Types config, xml,
	 * settings and appxmanifest each go to their own set and also to knownFiles, unless
	 * isFilteredOut rejects them; other types are ignored. Any exception is logged and ends the
	 * loop, and entries already added stay.
	 */
	public void loadIndexXml(String paramPath)
	{
		String xmlPath = paramPath + "/" + "index.xml";
		File xmlFile = new File(xmlPath);

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try
		{
			// keep the parser from resolving external entities and DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document document = db.parse(xmlFile);
			NodeList nodeList = document.getElementsByTagName("File");
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);

				// 1 is Node.ELEMENT_NODE; only element nodes are cast to Element.
				if (node.getNodeType() == 1) {
					Element element = (Element)node;

					// getAttributeNode returns null for a missing attribute, and an empty element
					// has no first child. Either case throws a NullPointerException that the outer
					// catch logs, stopping the remaining entries.
					Attr typeAttr = element.getAttributeNode("type");
					String type = typeAttr.getValue();

					String parentPath = xmlFile.getParent();

					Attr indexAttr = element.getAttributeNode("index");
					String folderPath = parentPath + "/" + "result" + "/" + indexAttr.getValue();
					File folder = new File(folderPath);

					String fullFilePath = element.getFirstChild().getNodeValue();

					// Type names are compared case-sensitively, so "XML" matches none of the
					// branches.
					if (type.equals("config")) {
						SourceFile sourceFile = newFileEntry(folder, fullFilePath, FileKind.Config);
						if (!isFilteredOut(sourceFile)) {
							this.configFiles.add(sourceFile);
							this.knownFiles.add(sourceFile);
						}
					} else if (type.equals("xml")) {
						SourceFile sourceFile = newFileEntry(folder, fullFilePath, FileKind.XML);
						if (!isFilteredOut(sourceFile)) {
							this.xmlFiles.add(sourceFile);
							this.knownFiles.add(sourceFile);
						}

					} else if (type.equals("settings")) {
						SourceFile sourceFile = newFileEntry(folder, fullFilePath, FileKind.Settings);
						if (!isFilteredOut(sourceFile)) {
							this.settingsFiles.add(sourceFile);
							this.knownFiles.add(sourceFile);
						}

					} else if (type.equals("appxmanifest")) {
						SourceFile sourceFile = newFileEntry(folder, fullFilePath, FileKind.Appxmanifest);
						if (!isFilteredOut(sourceFile)) {
							this.bundleFiles.add(sourceFile);
							this.knownFiles.add(sourceFile);
						}
					}
				}
			}
		} catch (Exception ex) {
			SkyCSharp.getLogger().error("查找文件异常：" + ex.getMessage(), ex);
		}
	}

	/**
	 * Never returns null. listFiles returns null when dir is not a readable directory, and may
	 * throw, for example SecurityException. Both cases log an error and yield an empty array, so
	 * callers can loop without checks.
	 */
	public static File[] listFilesSafely(File dir)
	{
		File[] emptyFiles;
		File[] result = null;
		try {
			result = dir.listFiles();
		} catch (Exception ex) {
			emptyFiles = new File[0];
			LoggerHolder.getLogger().error(dir.getAbsolutePath() + "遍历文件异常", ex);
			result = emptyFiles;
		}

		if (result == null) {
			emptyFiles = new File[0];
			LoggerHolder.getLogger().error(dir.getAbsolutePath() + "无法访问");
			result = emptyFiles;
		}

		return result;
	}

	/**
	 * Callers skip the file when this returns true.
	 */
	public boolean isFilteredOut(SourceFile file)
	{
		return isFilteredOut(file.getFilePath(), false);
	}

	/**
	 * The path is first made relative to baseDir, so filter patterns are written relative to the
	 * project root.
	 */
	public boolean isFilteredOut(FilePath path, boolean isDirectory) {
		return getChangeFilters().matches(toRelativePath(path), isDirectory);
	}

	/**
	 * Passes detectEncoding true, so the file is read to guess its charset.
	 */
	public static SourceFile newFileEntry(File file, FileKind container) {
		return newFileEntry(file, container, true);
	}

	public static SourceFile newFileEntry(File file, String originalPath, FileKind container) {
		return newFileEntry(file, container, originalPath, true);
	}

	/**
	 * With detectEncoding false the file is not read and the encoding stays "utf-8"; otherwise the
	 * detector falls back to "utf-8" when it cannot decide. collectArchives passes false.
	 */
	public static SourceFile newFileEntry(File file, FileKind container, boolean detectEncoding) {
		String encoding = "utf-8";
		if (detectEncoding) {
			encoding = FileEncodingDetector.detectFileCharset(file, "utf-8");
		}
		SourceFile sourceFile = SourceFile.fromFile(file, container);
		sourceFile.setEncoding(encoding);
		return sourceFile;
	}

	/**
	 * Same as the three-argument form, except the entry is built with fromFileWithEncoding and
	 * also carries originalPath, as loadIndexXml uses it.
	 */
	public static SourceFile newFileEntry(File file, FileKind container, String originalPath, boolean detectEncoding) {
		String encodingTemp = "utf-8";
		if (detectEncoding) {
			encodingTemp = FileEncodingDetector.detectFileCharset(file, "utf-8");
		}
		SourceFile sourceFile = SourceFile.fromFileWithEncoding(file, originalPath, container);
		sourceFile.setEncoding(encodingTemp);
		return sourceFile;
	}
	/**
	 * Walks the tree depth-first. For each regular file the jar pattern is tested first, so a name
	 * matching both patterns goes to jarSet only. A null set turns its branch off. If jarSet is
	 * null, a jar-matching name falls through to the aar test. A missing rootDir adds nothing.
	 */
	public void collectArchives(File rootDir, Set<SourceFile> jarSet, Set<SourceFile> aarSet)
	{
		if (rootDir.exists()) {
			File[] fileArray = listFilesSafely(rootDir);
			File[] children; int count = (children = fileArray).length; for (int i = 0; i < count; i++) { File file = children[i];
				if (!file.isDirectory()) {
					if ((file.getName().matches(getJarPattern())) && (jarSet != null)) {
						SourceFile entry = newFileEntry(file, FileKind.ARCHIVE, false);
						jarSet.add(entry);
					} else if ((file.getName().matches(getAarPattern())) && (aarSet != null)) {
						SourceFile entry = newFileEntry(file, FileKind.ANDROIDARCHIVE, false);
						aarSet.add(entry);
					}
				} else {
					collectArchives(file, jarSet, aarSet);
				}
			}
		}
	}
	/**
	 * Returns true on the first xml entry named androidmanifest.xml in any letter case, and false
	 * once the iterator runs out; an empty set gives false.
	 */
	private boolean hasAndroidManifest()
	{
		Iterator xmlIterator = this.xmlFiles.iterator();
		do {
			if (!xmlIterator.hasNext()) {
				return false;
			}
		} while (!"androidmanifest.xml".equalsIgnoreCase(((SourceFile)xmlIterator.next()).getName()));

		return true;
	}

	public void scanFiles()
	{
		// Must run before the manifest check, because that check reads xmlFiles, which only this
		// call fills here.
		loadIndexXml(getBaseDir().toString());
		
		this.androidProject = this.androidProject || hasAndroidManifest();

		if (this.androidProject) {
			// Android library jars go to resourceFiles and aar archives to aarFiles.
			collectArchives(new File(ScanConfig.getAndroidLibDirPath()), this.resourceFiles, this.aarFiles);
		}

		if (this.scanWebInf) {
			collectArchives(new File(ScanConfig.getJavaeeLibDirPath()), this.resourceFiles, null);
			collectArchives(new File(ScanConfig.getJspLibDirPath()), this.binaryFiles, null);
		}

		// JDK library jars go to wsddFiles; aar files found there are not collected because that
		// set is null.
		collectArchives(new File(ScanConfig.getJdkLibDirPath()), this.wsddFiles, null);
		String aarExtractTo = ScanConfig.getParserAarTempPath();
		// Every archive in yamlFiles and aarFiles is unzipped into the temp path before that path
		// is walked, so archives found inside them land in xsdFiles.
		registerArchives(this.yamlFiles, aarExtractTo);
		registerArchives(this.aarFiles, aarExtractTo);
		collectArchives(new File(aarExtractTo), this.xsdFiles, null);

		// Debug files are checked with messages recorded; xsd files are added to the classpath
		// silently when valid.
		collectJarPaths(getDebugFiles(), this.classpathEntries, true);
		collectJarPaths(getXsdFiles(), this.classpathEntries, false);
	}
	/**
	 * Opens each file as a ZipFile and reads every entry name; the path is added only if all of
	 * that succeeds. rt.jar and jrt-fs.jar are never added; when storeDebugInfo is true a note is
	 * recorded for them. The ZipFile is closed in the finally block on both success and failure.
	 */
	private void collectJarPaths(Set<SourceFile> filePaths, List<String> collectorList, boolean storeDebugInfo) {
		for (SourceFile file : filePaths)
			try {
				ZipFile containerFile = new ZipFile(file.getFileHandle());
				try {
					// reading every entry makes a malformed archive fail here
					Enumeration eNums = containerFile.entries();
					while (eNums.hasMoreElements()) {
						ZipEntry entry = (ZipEntry)eNums.nextElement();
						entry.getName();
					}
					String pathElement = file.getFilePath().getLastComponent();

					if (("jrt-fs.jar".equals(pathElement)) || ("rt.jar".equals(pathElement))) {
						if (storeDebugInfo)
							getFileMessages().put(file, "包含JDK jar");
					}
					else collectorList.add(file.getFilePath().getPlatformNeutralString());
				}
				finally {
					if (containerFile != null)
						containerFile.close();
				}
			}
			catch (Exception ex) {
				// The JDK's ZipFile throws IllegalArgumentException with message "MALFORMED" when
				// an entry name cannot be decoded; that case gets its own message and other
				// failures get a general format message. Messages are only stored when
				// storeDebugInfo is true.
				if (storeDebugInfo) {
					if ((ex instanceof IllegalArgumentException)
							&& "MALFORMED".equals(((IllegalArgumentException)ex).getMessage())) {
						getFileMessages().put(file, "jar中包含中文名字的文件或文件夹");
					}
					else
					{
						getFileMessages().put(file, "jar格式异常");
					}
				}
			}
	}

	/**
	 * For each archive, passes its full path, its file name and the shared destination to
	 * ZipUtils.unzip.
	 */
	private void registerArchives(Set<SourceFile> archives, String extractDestination)
	{
		for (SourceFile file : archives) {
			FilePath path = file.getFilePath();
			ZipUtils.unzip(path.getPlatformNeutralString(), path.getLastComponent(), extractDestination);
		}
	}

	/**
	 * The break limits the loop to a single pass. If the cache directory exists,
	 * FileUtils.forceDelete removes it with all its contents. Any failure is swallowed, so the
	 * directory may remain afterwards.
	 */
	public void deleteTempDir() {
		for (File dir = new File(ScanConfig.getProjectCacheDir()); (dir != null) && (dir.exists()); ) {
			try
		    {
				FileUtils.forceDelete(dir);
		    } catch (Exception ignored) {
		    }
		    break;
		}
	}

	private String tempDir;
	private String logDir;
	private String reportDir;
	public String getTempDir() {
		return this.tempDir;
	}
	public void setTempDir(String tempDir) {
		this.tempDir = tempDir;
	}
	public String getLogDir() {
		return this.logDir;
	}
	public void setLogDir(String logDir) {
		this.logDir = logDir;
	}
	public String getReportDir() {
		return this.reportDir;
	}
	public void setReportDir(String reportDir) {
		this.reportDir = reportDir;
	}
	public void setIgnoredNames(String[] ignoredNames) {
		this.ignoredNames = ignoredNames;
	}
	public String[] getIgnoredNames() {
		return this.ignoredNames;
	}

	private RuleLists scanResult;
	/**
	 * The additions are appended in place to the list that getExtensions returns, and that same
	 * list is returned.
	 */
	private List<String> mergeExtensions(FileExtension extension, List<String> additions)
	{
		List<String> temp = extension.getExtensions();
		temp.addAll(additions);
		return temp;
	}

	/**
	 * Extensions ["jar", "war"] give the regex .*\.(jar|war)$. Extensions are inserted without
	 * escaping, so regex characters in them keep their regex meaning. Matching is case-sensitive:
	 * "A.JAR" fails. An empty list gives .*\.()$, which matches only names ending in a dot.
	 */
	private String buildPattern(List<String> extensions) {
		return ".*\\.(" + StringUtils.join(extensions, '|') + ")$";
	}
	private String javaPattern;
	private String jspPattern;
	private String vmPattern;
	private String jarPattern;
	private String aarPattern;
	private String htmlPattern;
	/**
	 * Each pattern getter builds its regex on first call from a FileExtension group plus one
	 * scanResult list, then caches it. Later changes to scanResult are not reflected, and
	 * scanResult must be non-null at first call.
	 */
	public String getJavaPattern() {
		if (this.javaPattern == null) {
			List<String> temp = mergeExtensions(FileExtension.JAVA_EXTENSION_NAMES, this.scanResult.getSources());
			this.javaPattern = buildPattern(temp);
		}

		return this.javaPattern;
	}

	public String getJspPattern() {
		if (this.jspPattern == null) {
			List<String> temp = mergeExtensions(FileExtension.JSP_EXTENSION_NAMES, this.scanResult.getSinks());
			this.jspPattern = buildPattern(temp);
		}

		return this.jspPattern;
	}

	public String getVmPattern() {
		if (this.vmPattern == null) {
			List<String> temp = mergeExtensions(FileExtension.VM_EXTENSION_NAMES, this.scanResult.getSanitizers());
			this.vmPattern = buildPattern(temp);
		}

		return this.vmPattern;
	}

	public String getJarPattern() {
		if (this.jarPattern == null) {
			List<String> temp = mergeExtensions(FileExtension.JAR_EXTENSION_NAMES, this.scanResult.getEntryPoints());
			this.jarPattern = buildPattern(temp);
		}

		return this.jarPattern;
	}

	public String getAarPattern() {
		if (this.aarPattern == null) {
			List<String> temp = mergeExtensions(FileExtension.AAR_EXTENSION_NAMES, this.scanResult.getNotes());
			this.aarPattern = buildPattern(temp);
		}

		return this.aarPattern;
	}

	public String getHtmlPattern() {
		if (this.htmlPattern == null) {
			List<String> temp = mergeExtensions(FileExtension.HTML_EXTENSION_NAMES, this.scanResult.getPropagators());
			this.htmlPattern = buildPattern(temp);
		}

		return this.htmlPattern;
	}

	private String configPattern;
	/**
	 * The html, config and settings patterns all merge getPropagators, so an entry there extends
	 * all three patterns.
	 */
	public String getConfigPattern() {
		if (this.configPattern == null) {
			List<String> temp = mergeExtensions(FileExtension.CONFIG_EXTENSION_NAMES, this.scanResult.getPropagators());
			this.configPattern = buildPattern(temp);
		}

		return this.configPattern;
	}

	private String settingsPattern;
	public String getSettingsPattern() {
		if (this.settingsPattern == null) {
			List<String> temp = mergeExtensions(FileExtension.SETTINGS_EXTENSION_NAMES, this.scanResult.getPropagators());
			this.settingsPattern = buildPattern(temp);
		}

		return this.settingsPattern;
	}

	private String xmlPattern;
	public String getXmlPattern() {
		if (this.xmlPattern == null) {
			List<String> temp = mergeExtensions(FileExtension.XML_EXTENSION_NAMES, this.scanResult.getFilters());
			this.xmlPattern = buildPattern(temp);
		}

		return this.xmlPattern;
	}

	private String wsddPattern;
	public String getWsddPattern() {
		if (this.wsddPattern == null) {
			List<String> temp = mergeExtensions(FileExtension.WSDD_EXTENSION_NAMES, this.scanResult.getGenerators());
			this.wsddPattern = buildPattern(temp);
		}

		return this.wsddPattern;
	}

	private String xsiPattern;
	public String getXsiPattern() {
		if (this.xsiPattern == null) {
			List<String> temp = mergeExtensions(FileExtension.XSI_EXTENSION_NAMES, this.scanResult.getTaintTypes());
			this.xsiPattern = buildPattern(temp);
		}

		return this.xsiPattern;
	}

	private String xsdPattern;
	public String getXsdPattern() {
		if (this.xsdPattern == null) {
			List<String> temp = mergeExtensions(FileExtension.XSD_EXTENSION_NAMES, this.scanResult.getSourceTypes());
			this.xsdPattern = buildPattern(temp);
		}

		return this.xsdPattern;
	}

	private String propertiesPattern;
	public String getPropertiesPattern() {
		if (this.propertiesPattern == null) {
			List<String> temp = mergeExtensions(FileExtension.PROPERTIES_EXTENSION_NAMES, this.scanResult.getGlobals());
			this.propertiesPattern = buildPattern(temp);
		}

		return this.propertiesPattern;
	}

	private String iniPattern;
	public String getIniPattern() {
		if (this.iniPattern == null) {
			List<String> temp = mergeExtensions(FileExtension.INI_EXTENSION_NAMES, this.scanResult.getExtraRules());
			this.iniPattern = buildPattern(temp);
		}

		return this.iniPattern;
	}

	private String yamlPattern;
	public String getYamlPattern() {
		if (this.yamlPattern == null) {
			List<String> temp = mergeExtensions(FileExtension.YAML_EXTENSION_NAMES, this.scanResult.getModules());
			this.yamlPattern = buildPattern(temp);
		}

		return this.yamlPattern;
	}

	private String smaliPattern;
	public String getSmaliPattern() {
		if (this.smaliPattern == null) {
			List<String> temp = mergeExtensions(FileExtension.SMALI_EXTENSION_NAMES, this.scanResult.getStubs());
			this.smaliPattern = buildPattern(temp);
		}

		return this.smaliPattern;
	}

	private String javaHome;
	public String getJavaHome() {
		return this.javaHome;
	}

	public void setJavaHome(String javaHome)
	{
		this.javaHome = javaHome;
	}

	private String[] excludePatterns;
	private String[] includePatterns;
	private String rootPrefix;
	private String rootSuffix;
	private String changeListPath;
	private CompositeFilter changeFilters;

	/**
	 * Returns the array set by setIncludePatterns.
	 */
	public String[] getEngineConfigPaths()
	{
		return this.includePatterns;
	}

	public void setIncludePatterns(String[] includePatterns)
	{
		this.includePatterns = includePatterns;
	}

	/**
	 * Returns the array set by setExcludePatterns.
	 */
	public String[] getCustomRulePaths()
	{
		return this.excludePatterns;
	}

	public void setExcludePatterns(String[] excludePatterns)
	{
		this.excludePatterns = excludePatterns;
	}

	public String getRootPrefix()
	{
		return this.rootPrefix;
	}

	public void setRootPrefix(String rootPrefix)
	{
		this.rootPrefix = rootPrefix;
	}

	public String getRootSuffix()
	{
		return this.rootSuffix;
	}

	public void setRootSuffix(String rootSuffix)
	{
		this.rootSuffix = rootSuffix;
	}

	public String getChangeListPath()
	{
		return this.changeListPath;
	}

	public void setChangeListPath(String changeListPath)
	{
		this.changeListPath = changeListPath;
	}

	/**
	 * Synchronized so concurrent first callers build a single filter. A PathPatternFilter is added
	 * when either rootPrefix or rootSuffix is non-blank. An ExcludingFilter over the parsed change
	 * list is added when changeListPath is non-blank, even if the list is empty; an empty list
	 * only logs a warning. The result is cached, so changing those three settings after the first
	 * call has no effect.
	 */
	public synchronized CompositeFilter getChangeFilters() {
		if (this.changeFilters == null) {
			this.changeFilters = new CompositeFilter();
			if ((StringUtils.isNotBlank(this.rootPrefix)) || (StringUtils.isNotBlank(this.rootSuffix))) {
				PathPatternFilter pathFilter = new PathPatternFilter(this.rootPrefix, this.rootSuffix);
				this.changeFilters.addMatcher(pathFilter);
			}
			if (StringUtils.isNotBlank(this.changeListPath)) {
				Set<String> paths = parseChangeList(this.changeListPath);
				if (paths.isEmpty()) {
					LoggerHolder.getLogger().warn("简易增量文件变化数据的文件列表为空");
				}
				ExcludingFilter excludeFilter = new ExcludingFilter(paths);
				this.changeFilters.addMatcher(excludeFilter);
			}
		}

		return this.changeFilters;
	}
	/**
	 * A LinkedHashSet keeps first-seen order and drops repeated paths. If the document cannot be
	 * parsed and parseDocument returns null, the result is an empty set.
	 */
	public Set<String> parseChangeList(String changeListPath) {
		Set<String> activeSerials = new LinkedHashSet();

		Document document = XmlUtils.parseDocument(changeListPath, false);
		if (document != null) {
			collectChangeEntries(document, activeSerials);
		}

		return activeSerials;
	}

	/**
	 * Collects File entries under CreateFiles and then UpdateFiles into one set; other sections of
	 * the document are ignored.
	 */
	private void collectChangeEntries(Document document, Set<String> sink) {
		Element addedChanges = XmlUtils.getChild(document.getDocumentElement(), "CreateFiles");
		if (addedChanges != null) {
			collectFileNames(addedChanges, sink);
		}

		Element obsoleteChanges = XmlUtils.getChild(document.getDocumentElement(), "UpdateFiles");
		if (obsoleteChanges != null)
			collectFileNames(obsoleteChanges, sink);
	}

	/**
	 * Blank entries are skipped. Backslashes become slashes and one leading slash is removed, so
	 * "\src\A.cs" becomes "src/A.cs" and "//a" becomes "/a". Surrounding whitespace is not
	 * trimmed.
	 */
	private void collectFileNames(Element parent, Set<String> sink)
	{
		for (Element child : XmlUtils.getChildren(parent, "File")) {
			String text = child.getTextContent();
			if (StringUtils.isNotBlank(text)) {
				text = text.replace("\\", "/");
				if (text.startsWith("/")) {
					text = text.substring(1);
				}
				sink.add(text);
			}
		}
	}

  private Timer scanTimer;
  private AnalysisTimeoutTask scanTask;
  public AnalysisTimeoutTask getScanTask()
  {
    return this.scanTask;
  }

  /**
   * Starts the reloading configuration, then a daemon timer so the JVM can exit while it runs. The
   * timeout task first runs after 15 seconds and then every 15 seconds. It is given projectPath,
   * which only setProjectPath sets, not the constructor.
   */
  public void startWatching() {
    ReloadingConfigHolder.start(ScanConfig.getConfigPropertiesFile());
    this.scanTimer = new Timer("ScanTimer", true);
    this.scanTask = new AnalysisTimeoutTask(this.projectPath);
    this.scanTimer.scheduleAtFixedRate(this.scanTask, 15000L, 15000L);
  }

  /**
   * Each part is nulled after cancelling, so a second call skips it. ReloadingConfigHolder.stop
   * runs on every call.
   */
  public void stopWatching() {
    if (this.scanTask != null) {
      this.scanTask.cancel();
      this.scanTask = null;
    }
    if (this.scanTimer != null) {
      this.scanTimer.cancel();
      this.scanTimer = null;
    }
    ReloadingConfigHolder.stop();
  }


  private IssueCategory listener;
  public IssueCategory getListener() {
	  return this.listener;
  }

  public void setListener(IssueCategory listener)
  {
	  this.listener = listener;
  }

  private MatchMode handler;
  public MatchMode getHandler()
  {
	  return this.handler;
  }

  public void setHandler(MatchMode handler)
  {
	  this.handler = handler;
  }

  private ProjectType monitor;
  public ProjectType getProjectType()
  {
	  return this.monitor;
  }

  public void setMonitor(ProjectType monitor)
  {
	  this.monitor = monitor;
  }

  /**
   * Keyed by SourceFile natural ordering; getOriginFiles returns this same map.
   */
  private Map<SourceFile, SourceFile> duplicates = new TreeMap();
  public Map<SourceFile, SourceFile> getOriginFiles() {
	  return this.duplicates;
  }

  public void setDuplicates(Map<SourceFile, SourceFile> duplicates) {
	  this.duplicates = duplicates;
  }

  private boolean fullScan;
  private boolean incremental;
  public boolean isFullScan() {
	  return this.fullScan;
  }

  /**
   * Writes fullScan despite its name; setDataFlowResultEnd likewise writes incremental.
   */
  public void setAnalysisEnd(boolean fullScan)
  {
	  this.fullScan = fullScan;
  }

  public boolean isIncremental()
  {
	  return this.incremental;
  }

  public void setDataFlowResultEnd(boolean incremental)
  {
	  this.incremental = incremental;
  }

  /**
   * Needs baseDir, set by the one-argument constructor or setBaseDir.
   */
  public String toRelativePath(FilePath file)
  {
	  return this.baseDir.getRelativePath(file);
  }

  private String configPath;
  public void setConfigPath(String configPath)
  {
	  this.configPath = configPath;
  }
  public String getConfigPath() {
	  return this.configPath;
  }
  private String configDump;
  /**
   * Snapshots every configuration key as a "key=value" line ending in a newline, in the order
   * getKeys yields them; keys a=1 and b=2 give "a=1\nb=2\n". Later reloads are not reflected until
   * this is called again.
   */
  public void dumpConfig() {
	  StringBuilder builder = new StringBuilder();
	  Iterator iter = ReloadingConfigHolder.getConfiguration().getKeys();
	  while (iter.hasNext()) {
		  String key = (String)iter.next();
		  builder.append(key).append('=').append(ReloadingConfigHolder.getConfiguration().getString(key)).append('\n');
	  }
	  this.configDump = builder.toString();
  }

  public String getConfigDump() {
	  return this.configDump;
  }

  private HashMap<String, String> extras = new HashMap();
  /**
   * A second message under the same name replaces the first.
   */
  public void addMessage(String name, String value) {
	  this.extras.put(name, value);
  }
  public HashMap<String, String> getExtras() {
	  return this.extras;
  }
  /**
   * Properties is a Hashtable, so null keys or values are rejected with NullPointerException.
   */
  private Properties properties = new Properties();
  public Properties getProperties() {
	  return this.properties;
  }
  private List<Integer> levels = new ArrayList();
  public List<Integer> getLevels() {
	  return this.levels;
  }
  public void setLevels(List<Integer> levels) {
	  this.levels = levels;
  }
  /**
   * Keyed by SourceFile natural ordering, so entries iterate sorted and keys comparing equal
   * replace each other.
   */
  private Map<SourceFile, SourceFile> sortedAliases = new TreeMap();
  public Map<SourceFile, SourceFile> getSortedAliases() {
	  return this.sortedAliases;
  }

  public void setSortedAliases(Map<SourceFile, SourceFile> sortedAliases) {
	  this.sortedAliases = sortedAliases;
  }
}
