/*
 * Command-line entry point for a scan. main creates the single instance and checks the
 * home-directory environment variable. configure then parses the options into a ProjectScan
 * context, the start time is recorded, and runScan runs. runScan starts watching, prepares thread
 * count and caches, scans files, loads rules, and builds source file sets through parseAst. It
 * hands those sets to SourceAnalyzerRunner, and its finally block tears down caches and the
 * context and logs timings. configure must run before getContext() or runScan, since it is what
 * creates the context.
 */
package cn.com.solbevel;

import cn.com.solbevel.csharp.tree.MyCompilationUnitBean;
import cn.com.solbevel.util.SourceFileSet;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class SkyCSharp {
    /**
     * Set once by initLogger; getLogger() returns null until configure has run.
     */
    private static Logger logger = null;
    private ProjectScan context;
    /**
     * Assigned by main; configure calls initLogger through this field rather than through this, so
     * it relies on main having set it first.
     */
    private static SkyCSharp instance;

    public static Logger getLogger ()
    {
        return logger;
    }

    private String[] arguments;

    public ProjectScan getContext ()
    {
        return context;
    }

    public static void setLabel(SkyCSharp skyCSharp) {
        new SkyCSharp(new String[] { "" }).label = "Hello";
    }

    private String label;

    public static void main (String[] args)
    {
        instance = new SkyCSharp (args);
        instance.checkEnvironment ();
        instance.configure ();
        LoggerHolder.getLogger ().info (
                "SkyCSharp版本:" + AppSettings.getVersion ());
        LoggerHolder.getLogger ().info ("SkyCSharp测试版本:Beta1.5.0-rc5");
        LoggerHolder.getLogger ().info (
                "检测开始时间:" + TimeRecorder.currentTimestamp ());

        instance.getContext ().setStartTime (System.currentTimeMillis ());

        LoggerHolder.getLogger ().info ("检查及配置环境...");
        instance.runScan ();
    }

    public void initLogger (String id)
    {
        // Only the first call has effect; a later call with another id keeps the first log file
        // path.
        if (logger == null)
        {
            System.setProperty (
                    "log.file", ScanConfig.getLogFilePath (id));
            logger = Logger.getRootLogger ();
            ProjectLogger.addSink (new LogListener ());
        }
    }

    public static SkyCSharp getInstance ()
    {
        return instance;
    }

    private SkyCSharp (String[] args)
    {
        this.arguments = args;
    }

    private void checkEnvironment ()
    {
        // The variable's name comes from AppSettings.getHomeDirName(); a blank value, or one that
        // is not an existing directory, exits with status 1.
        String baseDir = System.getenv (AppSettings.getHomeDirName ());
        if (StringUtils.isBlank (baseDir))
        {
            System.out
                    .println (
                            "请设置环境变量" + AppSettings.getHomeDirName () + "...");
            System.exit (1);
        }
        File base = new File (baseDir);
        if (!base.exists () || !base.isDirectory ())
        {
            System.out.println (
                    "环境变量" + AppSettings.getHomeDirName () + "设置错误...");
            System.exit (1);
        }

        ScanConfig.setBaseDir (baseDir);
        // The checked directory is also published as a system property under the same name.
        System.setProperty (
                AppSettings.getHomeDirName (), baseDir);
    }

    private void configure ()
    {

        // sourcePath, buildId, resultPath, url and token are required; if any is missing, parse
        // throws ParseException and control goes to the catch that handles -version and -help.
        Options cmdOptions = new Options ();

        Option opt = new Option ("sourcePath", true, "源代码文件根目录");
        opt.setRequired (true);
        cmdOptions.addOption (opt);

        opt = new Option ("buildId", true, "扫描id");
        opt.setRequired (true);
        cmdOptions.addOption (opt);


        opt = new Option ("resultPath", true, "结果文件");
        opt.setRequired (true);
        cmdOptions.addOption (opt);

        opt = new Option ("checkModel", true, "扫描模板文件");
        opt.setRequired (false);
        cmdOptions.addOption (opt);

        opt = new Option ("safe", true, "安全函数");
        opt.setRequired (false);
        cmdOptions.addOption (opt);

        opt = new Option ("url", true, "平台地址");
        opt.setRequired (true);
        cmdOptions.addOption (opt);

        opt = new Option ("threadCount", true, "检测线程数量");
        opt.setRequired (false);
        cmdOptions.addOption (opt);

        opt = new Option ("token", true, "会话id");
        opt.setRequired (true);
        cmdOptions.addOption (opt);

        opt = new Option ("rule", true, "自定义规则文件");
        opt.setRequired (false);
        cmdOptions.addOption (opt);

        opt = new Option ("mode", true, "是检测cert合规或缺陷");
        opt.setRequired (false);
        cmdOptions.addOption (opt);

        opt = new Option ("config", true, "引擎的配置项");
        opt.setRequired (false);
        cmdOptions.addOption (opt);
        opt = new Option ("excludeFile", true, "例外文件");
        opt.setRequired (false);
        cmdOptions.addOption (opt);
        opt = new Option ("excludedDir", true, "例外文件夹");
        opt.setRequired (false);
        cmdOptions.addOption (opt);
        opt = new Option ("changeFilesData", true, "简易增量文件变化的数据");
        opt.setRequired (false);
        cmdOptions.addOption (opt);
        opt = new Option ("edition", true, "引擎适配版本");
        opt.setRequired (false);
        cmdOptions.addOption (opt);

        CommandLineParser parser = new DefaultParser ();
        CommandLine line = null;

        try
        {
            line = parser.parse (cmdOptions, this.arguments);

            System.out.println (
                    "SkyCSharp static code analyzer " + AppSettings.getVersion () + "...");

            System.out.println ("处理参数...");

            String sourcePath = line.getOptionValue ("sourcePath");
            String sourceVersion = line.getOptionValue ("sourceVersion", "4");

            String buildId = line.getOptionValue ("buildId");
            // The logger is set up from buildId before anything below logs.
            instance.initLogger (buildId);

            String resultPath = line.getOptionValue ("resultPath");

            String enableJ2ee = line.getOptionValue ("j2ee", "Y");

            String enableAndroid = line.getOptionValue ("android", "N");

            String tmp = line.getOptionValue ("checkModel", "default");

            String log = line.getOptionValue ("safe", "default");

            String reportDir = line.getOptionValue ("url");

            String threadCount = line.getOptionValue ("threadCount");
            // Applied only when given; runScan later calls setThreadCountFromString again with the
            // configuration's ThreadCount value.
            if (StringUtils.isNotBlank (threadCount))
            {
                ScanConfig.setThreadCountFromString (
                        threadCount);
            }

            String javaHome = line.getOptionValue ("token");

            String[] excludePatterns = line.getOptionValues ("rule");

            String strMonitor = line.getOptionValue ("mode", "bug");

            String[] includePatterns = line.getOptionValues ("config");

            String rootPrefix = line.getOptionValue ("excludeFile");

            String rootSuffix = line.getOptionValue ("excludedDir");
            String changeFilesData = line.getOptionValue ("changeFilesData");
            String edition = line.getOptionValue ("edition", "old");

            // the session token is masked before the arguments are logged
            String[] loggedArguments = arguments.clone ();
            // Both forms are masked. "-token abc" becomes "-token ******", with i stepping past
            // the masked value. "--token=abc" becomes "--token=******".
            for (int i = 0; i < loggedArguments.length; i++)
            {
                String argument = loggedArguments[i];
                if (("-token".equals (argument) || "--token".equals (argument)) && i + 1 < loggedArguments.length)
                {
                    loggedArguments[++i] = "******";
                }
                else if (argument != null && (argument.startsWith ("-token=") || argument.startsWith ("--token=")))
                {
                    loggedArguments[i] = argument.substring (0, argument.indexOf ('=') + 1) + "******";
                }
            }

            LoggerHolder.getLogger ().info (
                    "命令行参数:" + Arrays.toString (loggedArguments));

            ProjectType monitorType = null;
            // A blank edition or "default" skips the lookup, and an unknown name logs an error; in
            // both cases ProjectType.OLD is used.
            if (StringUtils.isNotBlank (edition) && !edition.equals ("default"))
            {
                monitorType = TokenLookup.fromName (edition);
                if (monitorType == null)
                {
                    LoggerHolder.getLogger ().error (
                            "错误的引擎适配版本:" + edition);
                }
            }
            if (monitorType == null)
            {
                monitorType = ProjectType.OLD;
            }

            IssueCategory monitor = null;
            // The same fallback applies to mode: no lookup or a failed lookup leaves
            // IssueCategory.BUG.
            if (StringUtils.isNotBlank (strMonitor)
                    && !strMonitor.equals ("default"))
            {
                monitor = CodeLookup.lookup (strMonitor);
                if (monitor == null)
                {
                    LoggerHolder.getLogger ().error (
                            "错误的检测模式:" + strMonitor);
                }
            }
            if (monitor == null)
            {
                monitor = IssueCategory.BUG;
            }

            // url is required by the parser, but a blank value still reaches here and exits with
            // status 1; otherwise keys are requested with the url and the token value.
            if (StringUtils.isBlank (reportDir))
            {
                LoggerHolder.getLogger ().error ("无法获得平台地址...");
                System.exit (1);
            }
            else
            {
                SecureApiClient secureApiClient = new SecureApiClient ();
                secureApiClient.requestKeys (reportDir, javaHome);
            }
            File testDir = new File (sourcePath);

            // The source path must be an existing directory; anything else exits with status 1.
            if (!testDir.exists () || !testDir.isDirectory ())
            {
                LoggerHolder.getLogger ().error ("源代码目录参数错误...");
                System.exit (1);
            }

            context = new ProjectScan (sourcePath);
            // checkModel and safe are applied only when they name an existing file; otherwise a
            // warning is logged and the scan continues without them.
            if (StringUtils.isNotBlank (tmp) && !tmp.equals ("default"))
            {
                File ftmp = new File (tmp);
                if (ftmp.exists () && ftmp.isFile ())
                {
                    context.setTempDir (tmp);
                }
                else
                {
                    LoggerHolder.getLogger ().warn ("扫描模板文件参数错误...");
                }
            }
            if (StringUtils.isNotBlank (log) && !log.equals ("default"))
            {
                File flog = new File (log);
                if (flog.exists () && flog.isFile ())
                {
                    context.setLogDir (log);
                }
                else
                {
                    LoggerHolder.getLogger ().warn ("安全函数文件参数错误...");
                }
            }

            context.setOutputDir (sourceVersion);
            // Only the exact string "Y" enables these flags; with their defaults, j2ee is on and
            // android is off.
            context.setScanWebInf ("Y".equals (enableJ2ee));

            context.setAndroidProject ("Y".equals (enableAndroid));

            context.setProjectPath (buildId);
            context.setProjectName (resultPath);
            context.setReportDir (reportDir);
            context.setJavaHome (javaHome);
            context.setExcludePatterns (excludePatterns);
            context.setListener (monitor);
            context.setIncludePatterns (includePatterns);
            context.setMonitor (monitorType);

            if (StringUtils.isNotBlank (rootPrefix) && !rootPrefix.equals ("default"))
            {
                context.setRootPrefix (rootPrefix);
            }

            if (StringUtils.isNotBlank (rootSuffix) && !rootSuffix.equals ("default"))
            {
                context.setRootSuffix (rootSuffix);
            }

            // changeFilesData follows the same rule: it is stored only for an existing file, and
            // otherwise only warned about.
            if (StringUtils.isNotBlank (changeFilesData) && !changeFilesData.equals ("default"))
            {
                File changeFiles = new File (changeFilesData);
                if (changeFiles.exists () && changeFiles.isFile ())
                    context.setChangeListPath (changeFilesData);
                else
                {
                    LoggerHolder.getLogger ().warn ("简易增量文件变化的数据参数错误...");
                }
            }
        }
        catch (ParseException exp)
        {

            // Reached when the full option set fails to parse, which includes a bare "-version"
            // because the required options are missing. The arguments are then parsed again
            // against only version and help.
            Options options = new Options ();

            Option opt1 = new Option ("version", false, "版本信息");
            opt1.setRequired (false);
            options.addOption (opt1);

            opt1 = new Option ("help", false, "帮助");
            opt1.setRequired (false);
            options.addOption (opt1);

            HelpFormatter formatter = new HelpFormatter ();
            formatter.setWidth (110);

            CommandLine line2 = null;
            try
            {
                line2 = parser.parse (options, this.arguments);

                if (line2.hasOption ("version"))
                {
                    System.out.println (AppSettings.getVersion ());
                }
                else if (line2.hasOption ("help"))
                {
                    formatter.printHelp ("SkyCSharp", cmdOptions);
                }
                else
                {
                    System.out.println ("参数错误:" + Arrays.toString (this.arguments));
                    System.exit (1);
                }
            }
            catch (ParseException exp2)
            {
                System.out.println ("参数错误:" + Arrays.toString (this.arguments));
                System.exit (1);
            }

            // Only the version and help branches get here, since every other branch has already
            // exited with status 1.
            System.exit (0);
        }
    }

    public void runScan ()
    {
        try
        {
            // Any Throwable is logged and not rethrown, and the finally block always releases
            // caches, stops watching, deletes the temp dir and logs the duration.
            context.startWatching ();

            ScanConfig.setThreadCountFromString (
                    ReloadingConfigHolder.getConfiguration ().getString ("ThreadCount", "0"));

            // Stale cache directories are removed before the cache manager is obtained.
            CacheRegistry.cleanStaleDirectories ();
            CacheRegistry.getCacheManager ();

            LoggerHolder.getLogger ().info ("任务解析...");

            LoggerHolder.getLogger ().info ("收集工程信息...");

            context.scanFiles ();

            loadRules ();

            // parseAst logs its own failures and then returns null, which is passed on to the
            // runner.
            List<SourceFileSet> sourceFileSetList = parseAst (context.getBaseDir ().toString ());

            LoggerHolder.getLogger ().info ("源码分析...");
            new SourceAnalyzerRunner().runAnalysis (sourceFileSetList);
        }
        catch (Throwable e)
        {
            LoggerHolder.getLogger ().error ("代码扫描异常:", e);
        }
        finally
        {
            CacheRegistry.destroyMethodCaches ();
            CacheRegistry.closeCacheManager ();
            context.stopWatching ();
            context.deleteTempDir ();

            long endTime = System.currentTimeMillis ();
            context.setEndTime (endTime);

            LoggerHolder.getLogger ().info (
                    "检测耗时:" + context.getDurationSeconds () + "s");

            LoggerHolder.getLogger ().info (
                    "检测结束时间:" + TimeRecorder.currentTimestamp ());

            TimeRecorder.printTimings ();
        }
    }

    public void loadRules ()
    {
        // The rule-loading failure is caught inside, so stop() always pairs with this start() and
        // the scan goes on without rethrowing.
        TimeRecorder.start (TimedPhase.RULE);
        try
        {
            RuleLoader.loadRules ();
        }
        catch (Throwable e)
        {
            LoggerHolder.getLogger ().error ("加载规则异常:", e);
        }
        TimeRecorder.stop ();
    }

    public void processJsp ()
    {
        TimeRecorder.start (TimedPhase.JSP);

        LoggerHolder.getLogger ().info ("处理jsp...");

        TimeRecorder.stop ();
    }

    public List<SourceFileSet> runFirstPass ()
    {
        TimeRecorder.start (TimedPhase.FIRST);

        List<SourceFileSet> sourceFileSetList = null;

        TimeRecorder.stop ();

        return sourceFileSetList;
    }

    public List<SourceFileSet> parseAst (String base)
    {
        List<SourceFileSet> sourceFileSetList = null;
        try
        {
            // start() is inside the try and stop() is in finally, so the timer is stopped even
            // when building the compilation units throws.
            TimeRecorder.start (TimedPhase.FIRST);

            // The AST cache is created before the compilation units are built; on failure, only
            // the stack trace elements are logged.
            CacheRegistry.createAstCache ();
            sourceFileSetList = MyCompilationUnitBean.Instance.GetCompilationBean (base, context);
        }catch (Throwable e){
        LoggerHolder.getLogger ().error ("AST异常:"+ Arrays.toString (e.getStackTrace()));
    }
        finally
        {
            TimeRecorder.stop ();
        }

        return sourceFileSetList;
    }

}
