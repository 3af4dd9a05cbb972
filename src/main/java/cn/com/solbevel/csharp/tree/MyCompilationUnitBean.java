/*
 * Turns the C# front end's serialized output into IR file sets for the scan. GetCompilationBean
 * stores the given ProjectScan in a static field. DeserializeFrontEndUnit then reads every regular
 * file directly under SerializableFiles line by line, and each line is one JSON compilation unit.
 * ConvertCompilationUnitBean filters the unit through that ProjectScan, rebuilds its declarations
 * with the static helpers and reports its bug details as issues at once. ConvertBeanToIRFile then
 * wraps the bean in a SourceFileSet registered in CacheRegistry. getRealPath maps a bug detail's
 * path to a result file through index.xml, and uFrontZip unpacks a zip into a sibling check
 * folder.
 */
package cn.com.solbevel.csharp.tree;

import cn.com.solbevel.ProjectScan;
import cn.com.solbevel.Language2;
import cn.com.solbevel.Issue;
import cn.com.solbevel.ScanProgress;
import cn.com.solbevel.ScanPhase;
import cn.com.solbevel.TypeIds;
import cn.com.solbevel.RuleLoader;
import cn.com.solbevel.CacheRegistry;
import cn.com.solbevel.java.bean.CompilationUnitBean;
import cn.com.solbevel.java.bean.SourceInfoBean;
import cn.com.solbevel.java.bean.decl.ClassDeclBean;
import cn.com.solbevel.java.bean.decl.FieldDeclBean;
import cn.com.solbevel.java.bean.decl.FunDeclBean;
import cn.com.solbevel.java.bean.decl.SourceNoneBean;
import cn.com.solbevel.java.bean.decl.VarDeclBean;
import cn.com.solbevel.java.bean.expression.ExpressionBean;
import cn.com.solbevel.java.bean.statement.BlockBean;
import cn.com.solbevel.LoggerHolder;
import cn.com.solbevel.FileKind;
import cn.com.solbevel.util.FilePath;
import cn.com.solbevel.util.SourceFileSet;
import cn.com.solbevel.util.SourceFile;
import cn.com.solbevel.util.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.tuple.Pair;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  csharpScanner扫描的前端结果进行处理
 */
public class MyCompilationUnitBean {

	/**
	 * Shared singleton handed out by getMyCompilationUnitBean; the private constructor allows no
	 * other instance.
	 */
	public static MyCompilationUnitBean Instance = new MyCompilationUnitBean();

	/**
	 * Static, so it is shared by every caller. GetCompilationBean replaces it, and every later
	 * ConvertCompilationUnitBean filters against the last ProjectScan set; before any such call it
	 * holds a freshly constructed ProjectScan.
	 */
	private static ProjectScan skyCSharpProject = new ProjectScan();

	private MyCompilationUnitBean() {

	}

	public static MyCompilationUnitBean getMyCompilationUnitBean() {
		return Instance;
	}

	/**
	 * 入口 暂时按照解压所有SerializableFiles文件再进行反序列化
	 * 
	 * @param projectPath 解压后文件夹路径
	 * @param skyCSharpProject_ SkyCSharpProject
	 * @return List<SourceFileSet>
	 */
	public List<SourceFileSet> GetCompilationBean(String projectPath, ProjectScan skyCSharpProject_) {

		// This must happen before deserializing, since ConvertCompilationUnitBean reads the static
		// field to decide which source files to skip.
		skyCSharpProject = skyCSharpProject_;

		// 直接检查是否存在已经解压的文件夹了
		return DeserializeFrontEndUnit(projectPath);
	}

	public List<SourceFileSet> DeserializeFrontEndUnit(String projectPath) {
		// Example: projectPath /work/p gives /work/p/SerializableFiles, and only the entries
		// directly inside it are read.
		String newFolderPath = projectPath + "/" + "SerializableFiles";

		File newFolderFile = new File(newFolderPath);

		// 先手动初始化一个IR列表
		List<SourceFileSet> resultcompilationUnitBeans = new ArrayList<>();

		// A missing folder yields an empty list, and no progress phase is begun.
		if (!newFolderFile.exists()) {// 没有文件夹情况，直接返回空IR;目前只考虑非递归情况
			LoggerHolder.getLogger().info("当前项目不存在类文件IR，目录不存在：" + newFolderPath);
			return resultcompilationUnitBeans;
		}

		// The phase total counts every entry, folders included, so a folder still takes a step
		// below to keep the count in line.
		ScanProgress.beginCountedPhase(ScanPhase.FIRST, newFolderFile.listFiles().length);

		// 已经存在，进行读取并反序列化成IR列表
		for (File file : newFolderFile.listFiles()) {
			// 进行转化
			if (!file.isFile()) {
				ScanProgress.step();
				continue; // 目前只解析当前文件夹的文件，不递归
			}

			// 单个文件需要进行反序列化
			if (file.exists()) {

				InputStreamReader reader = null;
				BufferedReader bufferedReader = null;
				try {
					// The file is decoded as UTF-8 whatever the platform's default charset is.
					reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
					bufferedReader = new BufferedReader(reader);

					// Each line holds one JSON compilation unit; reading stops at end of file or
					// at the first line TextUtils.isEmpty rejects, so lines after it are not
					// read.
					String jsonstr = "";

					// 按行读取单个前端类文件，转化bean
					while (!TextUtils.isEmpty(jsonstr = bufferedReader.readLine())) {

						// 1）进行单个文件反序列化
						CompilationUnitBean compilationBean =
								this.ConvertCompilationUnitBean(JSONObject.parseObject(jsonstr), projectPath);

						// 继续下一轮解析
						if (compilationBean == null) {
							// A null bean means the file was filtered out or the line failed to
							// convert; the remaining lines of this file are still read.
							continue;
						}

						// 2）转化为IR
						SourceFileSet irFileset = this.ConvertBeanToIRFile(compilationBean);

						if (irFileset != null) {
							// ConvertBeanToIRFile gives null for AssemblyInfo.cs and
							// AssemblyAttributes.cs units, so those are left out.
							resultcompilationUnitBeans.add(irFileset);
						}
					}

				} catch (Throwable e) {
					// An error on any line ends reading of this file, but units added from its
					// earlier lines stay in the result, and the loop moves on to the next file.
					LoggerHolder.getLogger().error("读取前端文件出错：" + file.getPath() + "," + e.getMessage(), e);
					// 出错的文件不计入进度
					continue;
				} finally {
					try {
						// Closing the InputStreamReader also closes the underlying
						// FileInputStream. Each close is guarded on its own, so a failure in the
						// first still lets the second run.
						if (reader != null) reader.close();
					} catch (IOException e) {
						LoggerHolder.getLogger().error("资源释放出错：" + file.getPath() + "," + e.toString());
						e.printStackTrace();
					}
					try {
						// 关闭流
						if (bufferedReader != null) bufferedReader.close();
					} catch (IOException e) {
						LoggerHolder.getLogger().error("资源释放出错：" + file.getPath() + "," + e.toString());
						e.printStackTrace();
					}
				}
			}

			ScanProgress.step();
		}

		return resultcompilationUnitBeans;
	}

	/** 删除文件夹和文件夹内容 */
	public void deleteDirectory(File file) {

		// Deletion is depth-first: a file is deleted directly, and a folder only after all of its
		// contents, since File.delete cannot remove a non-empty folder.
		if (file.isFile()) {
			// 删除文件
			file.delete();
			return;
		}

		// 是文件夹则进行遍历
		File[] listFiles = file.listFiles();
		// listFiles returns null when the path is not a readable folder or does not exist, and
		// then nothing is deleted.
		if (listFiles != null) {

			for (File file2 : listFiles) {
				deleteDirectory(file2);
			}

			// 删除空文件夹
			file.delete();
		}

	}

	/**
	 * 前端解压到相应目录的方法
	 * 
	 * @param zipPath String
	 * @return String
	 */
	public String uFrontZip(String zipPath) {

		// The target folder is named check and sits beside the zip: /data/front.zip unpacks into
		// /data/check.
		File zipFile = new File(zipPath);
		String parent = zipFile.getParent();
		String unzipPath = parent + "/" + "check";
		File file = new File(unzipPath);

        // An existing check folder is removed with all its contents and is not recreated here;
        // file entries below recreate their parent folders through mkdirs. A failed mkdir is only
        // logged, and extraction still goes on.
        if (file.exists()) { // 文件夹存在，移除文件夹
			deleteDirectory(file);
        } else { // 创建文件夹
            if (file.mkdir()) {
            } else {
				LoggerHolder.getLogger().info("创建临时解压文件夹失败");
			}
        }
        try {
            FileOutputStream out = null;// 建立解压到硬盘的输出流
            ZipFile zip = new ZipFile(zipFile);
            for (Enumeration entries = zip.entries(); entries.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String zipEntryName = entry.getName(); // 实体名
                File entryFile = new File(unzipPath + "/" + zipEntryName);
                // Entries that resolve outside the target folder are skipped. With target
                // /data/check, an entry named ../x.txt resolves to /data/x.txt, which lacks the
                // /data/check/ prefix.
                if (!isInsideDirectory(file, entryFile)) {
                    LoggerHolder.getLogger().info("跳过解压目录之外的条目：" + zipEntryName);
                    continue;
                }
                InputStream in = zip.getInputStream(entry); // 建立解压读入流
                if (entry.isDirectory()) { // 为目录时
                    entryFile.mkdir();// 创建空目录
                    continue;
                } else {
                    // 检查文件所在的目录，不存在则创建目录。
                    File toFile = entryFile;
                   
                    if (!toFile.getParentFile().exists()) {
                    	
                        toFile.getParentFile().mkdirs();// 创建目录，包括空的父目录
                    }
                    toFile.createNewFile(); // 然后，创建实际要解压出来的空文件
                    out = new FileOutputStream(toFile); // 连接流
                    // Copies the entry in 1024-byte chunks until read returns 0 or -1.
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len); // 写入文件
                    }
                    in.close();
                    out.close();
                }
            }
        } catch (IOException e) {
            // An IOException stops extraction at the current entry; files already written remain,
            // and the path is returned as usual.
            e.printStackTrace();
        }
        return unzipPath;
	}

	/**
	 * Canonical paths resolve .. segments and symbolic links before the comparison. Appending the
	 * separator keeps a sibling such as /data/check2 from matching /data/check.
	 */
	private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}

	/**
	 * 反序列化单个文件到CompilationUnitBean
	 * 
	 * @param jsonobj JSONObject
	 * @return CompilationUnitBean
	 */
	public CompilationUnitBean ConvertCompilationUnitBean(JSONObject jsonobj, String path) {
		{
			// Any Throwable yields null, the same result as a filtered file, and nothing is
			// logged. fastjson's getJSONObject and getJSONArray return null for a missing key, so
			// a unit lacking sourceInfo or any of the five arrays fails this way. Bug details are
			// read last, so their issues are reported only after every declaration list has
			// converted.
			try {
				CompilationUnitBean bean = new CompilationUnitBean();

				// 源码信息类
				SourceInfoBean sourceInfoBean = JSON.parseObject(jsonobj.getJSONObject("sourceInfo").toJSONString(),
						SourceInfoBean.class);

				// 反序列化源码类
				bean.setSourceInfo(sourceInfoBean);
				// 此判断是否加进去
				String sourceFileName = sourceInfoBean.getSourceFile().toString();
				// Filtering comes before any declaration is read, so a filtered file also reports
				// none of its bug details.
				if (skyCSharpProject.isFilteredOut(new FilePath(sourceFileName), false)) {
					LoggerHolder.getLogger().info(
							"文件" + sourceFileName + "跳过不检测");
					return null;
				}

				// 语言
				String language = jsonobj.getString("language");
				// aspx in any letter case selects ASPX, and any other value, including a missing
				// one, selects CSHARP. The enum's ordinal is what gets stored, so the order of
				// Language2's constants fixes these values.
				if (!TextUtils.isEmpty(language) && language.equalsIgnoreCase("aspx")) {
					bean.setLanguage(Language2.ASPX.ordinal());
				} else {
					bean.setLanguage(Language2.CSHARP.ordinal());
				}

				// 方法类
				JSONArray funDeclList = jsonobj.getJSONArray("funDeclBeans");
				for (int i = 0; i < funDeclList.size(); i++) {
					// Each element is bound twice: once into the typed bean and once into a raw
					// JSONObject. The helpers rebuild params and annotations from the raw copy,
					// and their results overwrite the bean's values.
					String strTemp = funDeclList.getJSONObject(i).toJSONString();
					JSONObject jsonTemp = JSON.parseObject(strTemp);
					FunDeclBean tempBean = JSON.parseObject(strTemp, FunDeclBean.class);
					tempBean.setParms(DerializableParamsBeans(jsonTemp));
					tempBean.setAnnotations(DerializableAnnotations(jsonTemp));
					bean.add(tempBean);
				}

				// 变量声明类
				JSONArray varDeclList = jsonobj.getJSONArray("varDeclBeans");
				for (int i = 0; i < varDeclList.size(); i++) {
					String strTemp = varDeclList.getJSONObject(i).toJSONString();
					JSONObject jsonTemp = JSON.parseObject(strTemp);
					VarDeclBean tempBean = JSON.parseObject(strTemp, VarDeclBean.class);
					tempBean.setAnnotations(DerializableAnnotations(jsonTemp));
					bean.add(tempBean);
				}

				// 类声明
				JSONArray classDeclList = jsonobj.getJSONArray("classDeclBeans");
				// A helper returns null when its key is absent, so a class without fieldDecls or
				// funDecls ends up with null lists rather than empty ones.
				for (int i = 0; i < classDeclList.size(); i++) {
					String strTemp = classDeclList.getJSONObject(i).toJSONString();
					JSONObject jsonTemp = JSON.parseObject(strTemp);
					ClassDeclBean tempBean = JSON.parseObject(strTemp, ClassDeclBean.class);
					tempBean.setAnnotations(DerializableAnnotations(jsonTemp));
					tempBean.setFieldDecls(DerializableFiledDecls(jsonTemp));
					tempBean.setFunDecls(DerializableFunDecls(jsonTemp));

					bean.add(tempBean);
				}

				// 其他声明
				JSONArray sourceNoneDeclList = jsonobj.getJSONArray("sourceNoneBeans");
				for (int i = 0; i < sourceNoneDeclList.size(); i++) {
					String strTemp = sourceNoneDeclList.getJSONObject(i).toJSONString();
					JSONObject jsonTemp = JSON.parseObject(strTemp);
					SourceNoneBean tempBean = JSON.parseObject(strTemp, SourceNoneBean.class);
					tempBean.setAnnotations(DerializableAnnotations(jsonTemp));

					bean.add(tempBean);
				}

				// BugDetail
				JSONArray bugDetailDeclList = jsonobj.getJSONArray("bugDetailBeans");
				// Bug details are not stored in the bean; each one is reported as an issue during
				// conversion.
				for (int i = 0; i < bugDetailDeclList.size(); i++) {
					String strTemp = bugDetailDeclList.getJSONObject(i).toJSONString();
					BugDetailDescription bugDetail = JSON.parseObject(strTemp, BugDetailDescription.class);
					String path2 = bugDetail.getPath();
					String function = bugDetail.getFunction();
					int startLine = bugDetail.getStartLine();
					int endLine = bugDetail.getEndLine();
					BugType bugType = bugDetail.getBugType();

					// getRealPath rereads index.xml for every detail and gives null when no entry
					// matches.
					SourceFile sourceFile = ProjectScan.newFileEntry(getRealPath(path, path2), path2, FileKind.CSHARP);

					// Example: startLine 12 and endLine 15 give {12, 0, 15, 0}, with the line
					// numbers in slots 0 and 2.
					int[] location = { startLine, 0, endLine, 0 };
					TypeIds id = null;
					// A detail without a bug type is reported under the passwordInComment rule;
					// any type not listed in the switch leaves id null.
					if (bugType == null) {
						id = RuleLoader.getRuleRepository().getRule(TypeIds.passwordInComment);
					} else {
						switch (bugType) {
							case PASSWORD_IN_COMMENT: {
								id = RuleLoader.getRuleRepository().getRule(TypeIds.passwordInComment);
							}
							break;
							case CODE_COMPLEX: {
								id = RuleLoader.getRuleRepository().getRule(TypeIds.codeComplex);
							}
							break;
							case PUBLIC_FIELD_ACCESS: {
								id = RuleLoader.getRuleRepository().getRule(TypeIds.publicFieldAccess);
							}
							break;
						}
					}
					// A detail whose rule is not loaded is skipped, as the other reporters skip a
					// rule they do not find; the rest of the unit is still read.
					if (id == null) {
						continue;
					}
					// The function name is passed as both of the trailing arguments.
					Issue.reportIssueBasic(location, id, sourceFile, function, function);

				}

				return bean;
			} catch (Throwable e) {
				return null;
			}
		}
	}

	//根据当前项目路径和相对于原项目路径，求取转换为检测前端和检测后端SourceFile的真实路径
	public File getRealPath(String path,String path2){
		// index.xml is read from the given folder, so projectPath below equals that folder.
		String filePath = path + "/" + "index.xml";
		File file = new File(filePath);
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder;
		Document document;
		try {
			// 禁止外部实体，防止XXE
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			documentBuilderFactory.setExpandEntityReferences(false);
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			document = documentBuilder.parse(file);
			// The first File element whose text equals path2 after platform-neutral normalisation
			// wins. Example: path /p, path2 src/A.cs and <File index="7">src/A.cs</File> give
			// /p/result/7.
			NodeList nodeList = document.getElementsByTagName("File");
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					String projectPath = file.getParent();
					// An element with no child text, or a matching one with no index attribute,
					// throws; the error is logged and the method returns null.
					String relativePath = element.getFirstChild().getNodeValue();
					FilePath filePath1 = FilePath.mk(path2);
					FilePath filePath2 = FilePath.mk(relativePath);
					if(filePath1.getPlatformNeutralString().equals(filePath2.getPlatformNeutralString())){
						Attr attribute = element.getAttributeNode("index");
						String realPath = projectPath + "/" + "result" + "/" + attribute.getValue();
						return new File(realPath);
					}
				}
			}
		} catch (Throwable th) {
			LoggerHolder.getLogger().info("得到真实路径失败: +", th);
		}

		return null;
	}

	/**
	 * 反序列化多个文件
	 * 
	 * @param jsonobjs List<JSONObject>
	 * @return List<SourceFileSet>
	 */
	public List<SourceFileSet> DeserializeUnit(List<JSONObject> jsonobjs, String path) {
		// 先手动初始化一个IR列表
		List<SourceFileSet> compilationUnitBeans = new ArrayList<>();

		// Each object is converted and wrapped on its own, and a failure is logged before the next
		// object is tried. Progress steps once per object, skipped or not, but no phase is begun
		// here.
		for (Integer i = 0; i < jsonobjs.size(); i++) {
			try {
				CompilationUnitBean bean = this.ConvertCompilationUnitBean(jsonobjs.get(i), path);
				// 继续下一轮解析
				if (bean == null) {
					continue;
				}
				SourceFileSet irFileset = this.ConvertBeanToIRFile(bean);

				if (irFileset != null) {
					compilationUnitBeans.add(irFileset);
				}
			} catch (Throwable e) {
				LoggerHolder.getLogger().info("读取文件出错: +", e);
			}
			ScanProgress.step();
		}
		return compilationUnitBeans;
	}

	/**
	 * 把csharpbean转化为目前前端定义的disfile数据结构
	 * 
	 * @param csharpBean CompilationUnitBean
	 * @return SourceFileSet
	 */
	public SourceFileSet ConvertBeanToIRFile(CompilationUnitBean csharpBean) {
		// A null bean gives null.
		if (csharpBean != null) {

			// AssemblyAttributes.cs 在语义转化为disfile时候需要过滤的，目前过滤掉
			// 文件path
			FilePath sourceFile = csharpBean.getSourceInfo().getSourceFile();

			// The match is by suffix on the neutral path, so any name ending in AssemblyInfo.cs,
			// such as MyAssemblyInfo.cs, is dropped too.
			if (sourceFile.getPlatformNeutralString().endsWith("AssemblyInfo.cs")
					|| sourceFile.getPlatformNeutralString().endsWith("AssemblyAttributes.cs")) {
				return null;
			}

			// 构造SourceFileSet
			SourceFileSet unit = new SourceFileSet(sourceFile.getPlatformNeutralString(), false);
			// The root is marked as CSHARP even for units whose language was set to ASPX.
			unit.setRoot(new SourceFile(sourceFile, FileKind.CSHARP));

			// set acc
			CacheRegistry.putAst(unit, csharpBean);

			// The bean is attached to the returned set only through CacheRegistry, keyed by this
			// unit.
			return unit;
		} else {
			return null;
		}
	}

	/**
	 * 从json对象中获取注解信息
	 * 
	 * @param jsonobj JSONObject
	 * @return List<Pair<BlockBean, ExpressionBean>>
	 */
	public static List<Pair<BlockBean, ExpressionBean>> DerializableAnnotations(JSONObject jsonobj) {
		// An absent annotations key gives null, not an empty list. Each parsed tuple's item1 and
		// item2 become one Pair, kept in array order.
		if (jsonobj.containsKey("annotations")) {
			// 获取注解数组
			JSONArray annotations = jsonobj.getJSONArray("annotations");
			List<TupleClassImp> tuples = JSON.parseArray(annotations.toJSONString(), TupleClassImp.class);
			List<Pair<BlockBean, ExpressionBean>> pairs = new ArrayList<>();

			for (TupleClassImp itemTuple : tuples) {
				Pair<BlockBean, ExpressionBean> itemPair = Pair.of(itemTuple.getItem1(), itemTuple.getItem2());

				pairs.add(itemPair);
			}
			return pairs;
		} else
			return null;
	}

	/**
	 * 从json对象中获取参数表
	 * 
	 * @param jsonobj JSONObject
	 * @return List<VarDeclBean>
	 */
	public static List<VarDeclBean> DerializableParamsBeans(JSONObject jsonobj) {
		if (jsonobj.containsKey("parms")) {
			// 获取参数数组
			JSONArray annotations = jsonobj.getJSONArray("parms");
			// This relies on parseArray returning one bean per array element in the same order.
			// Index i then pairs each typed parameter with its raw JSON, from which its own
			// annotations are rebuilt.
			List<VarDeclBean> tuples = JSON.parseArray(annotations.toJSONString(), VarDeclBean.class);

			for (int i = 0; i < annotations.size(); i++) {
				String jsonStrTemp = annotations.getJSONObject(i).toJSONString();
				JSONObject jsonObj = JSON.parseObject(jsonStrTemp);
				VarDeclBean itemTuple = tuples.get(i);
				itemTuple.setAnnotations(DerializableAnnotations(jsonObj));
			}

			return tuples;
		} else
			return null;
	}

	/**
	 * 从json对象中获取类成员表
	 * 
	 * @param jsonobj JSONObject
	 * @return List<FieldDeclBean>
	 */
	public static List<FieldDeclBean> DerializableFiledDecls(JSONObject jsonobj) {
		if (jsonobj.containsKey("fieldDecls")) {
			// 获取类成员数组
			JSONArray annotations = jsonobj.getJSONArray("fieldDecls");
			// Same index pairing as for parameters: field i gets the annotations from raw element
			// i.
			List<FieldDeclBean> tuples = JSON.parseArray(annotations.toJSONString(), FieldDeclBean.class);

			for (int i = 0; i < annotations.size(); i++) {
				String jsonStrTemp = annotations.getJSONObject(i).toJSONString();
				JSONObject jsonObj = JSON.parseObject(jsonStrTemp);

				FieldDeclBean itemTuple = tuples.get(i);
				itemTuple.setAnnotations(DerializableAnnotations(jsonObj));
			}
			return tuples;
		} else
			return null;

	}

	/**
	 * 从json对象中获取函数表
	 * 
	 * @param jsonobj JSONObject
	 * @return List<FunDeclBean>
	 */
	public static List<FunDeclBean> DerializableFunDecls(JSONObject jsonobj) {
		if (jsonobj.containsKey("funDecls")) {
			// 获取函数数组
			JSONArray annotations = jsonobj.getJSONArray("funDecls");
			// A class's nested functions get both their annotations and their params rebuilt, and
			// each param's annotations are rebuilt in turn by DerializableParamsBeans.
			List<FunDeclBean> tuples = JSON.parseArray(annotations.toJSONString(), FunDeclBean.class);

			for (int i = 0; i < annotations.size(); i++) {
				String jsonStrTemp = annotations.getJSONObject(i).toJSONString();
				JSONObject jsonObj = JSON.parseObject(jsonStrTemp);

				FunDeclBean itemTuple = tuples.get(i);
				itemTuple.setAnnotations(DerializableAnnotations(jsonObj));
				itemTuple.setParms(DerializableParamsBeans(jsonObj));
			}
			return tuples;
		} else
			return null;
	}
}
