/*
 * Resolves engine folders, files and option values once per JVM and serves them from static fields
 * that start null, or 0 for the thread count. Path getters join baseDir with the app name. The
 * per-project folders also add the project path and session id from SkyContextHolder's context.
 * The project and data "...Dir" getters create folders on disk, while the "...Path" getters only
 * build strings. Option getters read ReloadingConfigHolder's configuration with a fixed default
 * and keep the first answer, and the bit getters test single bits of two masks parsed from binary
 * strings.
 */
package cn.com.solbevel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds engine settings as static fields, each filled on first use and then kept for the life of
 * the JVM. Values read through ReloadingConfigHolder are read only once, so a later change to the
 * configuration is not seen by these getters. Path getters build on baseDir, so setBaseDir must
 * run before the first path is asked for. Otherwise the text "null" becomes part of a cached path.
 */
public class ScanConfig {

    /**
     * Folder names placed under baseDir by the getters below. cache and debug lead to the project
     * folders, and etc leads to the lib folders and the session config folder. logs leads to the
     * log file, and rules to getRulesDirPath. Each name is joined into cached strings once, so a
     * changed name only affects paths not yet built.
     */
    public static final String cacheDirName = "cache";
    public static final String debugDirName = "debug";
    public static final String etcDirName = "etc";
    public static final String logsDirName = "logs";
    public static final String rulesDirName = "rules";

    /**
     * Also returned raw by getBaseDir, which getLogFilePath uses. getConfigDir and getRulesDirPath
     * join it with File.separator, while the root and lib getters use ProjectScan.fileSeparator.
     */
    private static String baseDir;
    public static String getBaseDir(){
        return baseDir;
    }

    /**
     * Only clears nothing. Paths already built from the old baseDir stay cached. Only
     * getCacheRootDir and getDebugRootDir, which are rebuilt on every call, follow the new value.
     */
    public static void setBaseDir(String baseDir) {
        ScanConfig.baseDir = baseDir;
    }

    /**
     * Every cache-side "...Path" getter and getSerializeDataDir derive from this value. So the
     * first successful build here fixes where all per-project cache data goes.
     */
    private static String projectCacheDir;
    /**
     * Synchronized so two threads cannot race to build and store different directories. The
     * directory name joins the first context's project path and session id with "_", for example
     * "<project>_<session>" under getCacheRootDir(). Later contexts in the same JVM get that same
     * first directory.
     */
    public static synchronized String getProjectCacheDir(){
        // Fetched on every call, even when the value is already cached. A missing context only
        // matters on the first successful build.
        ProjectScan ctx = SkyContextHolder.getSkyContext();
        if( projectCacheDir == null ){

            // Paths.get joins the root and the name with the platform separator. For example, root
            // "/b/cache/app", project path "demo" and session id "s1" give "/b/cache/app/demo_s1".
            // Separators inside the project path become nested folders, so a project path "x/y"
            // gives "/b/cache/app/x/y_s1".
            Path p = Paths.get(getCacheRootDir(), ctx.getProjectPath() + "_" + ctx.getSessionId());

            try
            {

                // Creates missing parents too, and does nothing when the directory already exists.
                Files.createDirectories(p);
                // Assigned only after createDirectories returns, so a non-null value names a
                // folder that existed at that moment.
                projectCacheDir = p.toString();

            }
            catch (IOException ex)
            {
                // On failure the field stays null, so this call returns null and the next call
                // tries again.
                LoggerHolder.getLogger().error("创建配置文件错误", ex);
            }
        }
        return projectCacheDir;
    }

    /**
     * The taint, constants, cfg and ir folders and the limit and global paths all derive from this
     * value. So its first successful build fixes where all debug-side data goes.
     */
    private static String projectDebugDir;
    /**
     * Shared log text used both by getProjectDebugDir and by getConfigDir.
     */
    private static final String errorMessage = "创建配置文件失败";
    /**
     * Same rules as getProjectCacheDir, but rooted at getDebugRootDir(). It keeps its own cached
     * value, so the two can come from different contexts if the first build of one fails.
     */
    public static synchronized String getProjectDebugDir() {
        ProjectScan ctx = SkyContextHolder.getSkyContext();
        if (projectDebugDir == null) {

            // Same naming as the cache folder, so one context gives matching names under both
            // roots. For example, "/b/debug/app/demo_s1" sits beside "/b/cache/app/demo_s1".
            Path p = Paths.get(getDebugRootDir(), ctx.getProjectPath() + "_" + ctx.getSessionId());

            try
            {

                Files.createDirectories(p);
                projectDebugDir = p.toString();

            }
            catch (IOException ex)
            {
                LoggerHolder.getLogger().error(errorMessage, ex);
            }
        }
        return projectDebugDir;
    }

    /**
     * Holds the per-session folder under etc, and the first call fixes it for the JVM.
     */
    private static String configDir = null;
    public static final String configDirName = "config";
    /**
     * Not synchronized, and the session id comes from SkyCSharp's context rather than
     * SkyContextHolder. Unlike the cache and debug directories, the path is cached even when
     * mkdirs fails. It is only logged and never retried.
     */
    public static String getConfigDir(){
        if( configDir == null ){
            // Built as text with File.separator from baseDir, "etc" and the session id alone, with
            // no app name or project path. Base "/b" and session "s1" give "/b/etc/s1". So it sits
            // beside the "/b/etc/<app>" folder the lib getters use, not inside it.
            configDir = baseDir + File.separator + etcDirName + File.separator + SkyCSharp.getInstance().getContext().getSessionId();

            File f = new File(configDir);

            // exists() is checked first, so an existing directory is not treated as a failure just
            // because mkdirs() returns false for it.
            if ( !f.exists() && !f.mkdirs() ){

                LoggerHolder.getLogger().error(errorMessage);

            }
        }
        return configDir;
    }

    private static String parserJspTempPath;
    public static final String parserJspTempKey = "parserJspTemp";
    /**
     * This and the following "...Path" getters only build a string under the project cache
     * directory. They never create it on disk. If getProjectCacheDir() returned null, the
     * concatenation yields a path starting with "null", and that string stays cached.
     */
    public static String getParserJspTempPath(){
        if( parserJspTempPath == null ){
            // Calling this runs getProjectCacheDir, which creates the project cache folder on its
            // first successful run, even though this temp path itself is not created. For example,
            // cache folder "/b/cache/app/demo_s1" gives "/b/cache/app/demo_s1/parserJspTemp".
            parserJspTempPath = getProjectCacheDir() + File.separator + parserJspTempKey;
        }
        return parserJspTempPath;
    }

    private static String parserVmTempPath;
    /**
     * Each Key constant here is also the last name in its path. Renaming one moves where that data
     * is looked for under the project cache folder.
     */
    public static final String parserVmTempKey = "parserVmTemp";
    public static String getParserVmTempPath(){
        if( parserVmTempPath == null ){
            // Same rule as the JSP temp path. Each such getter keeps its own field, so resolving
            // one does not fill the others.
            parserVmTempPath = getProjectCacheDir() + File.separator + parserVmTempKey;
        }
        return parserVmTempPath;
    }

    private static String complexityDataPath;
    public static final String complexityDataKey = "complexityData";
    public static String getComplexityDataPath(){
        if( complexityDataPath == null ){
            // For the example cache folder this gives "/b/cache/app/demo_s1/complexityData".
            complexityDataPath = getProjectCacheDir() + File.separator + complexityDataKey;
        }
        return complexityDataPath;
    }

    private static String controlFlowGraphDataPath;
    public static final String controlFlowGraphDataKey = "controlFlowGraphData";
    public static String getControlFlowGraphDataPath(){
        if( controlFlowGraphDataPath == null ){
            controlFlowGraphDataPath = getProjectCacheDir() + File.separator + controlFlowGraphDataKey;
        }
        return controlFlowGraphDataPath;
    }

    private static String functionAndVarDeclDataPath;
    public static final String functionAndVarDeclDataKey = "functionAndVarDeclData";
    public static String getFunctionAndVarDeclDataPath(){
        if( functionAndVarDeclDataPath == null ){
            functionAndVarDeclDataPath = getProjectCacheDir() + File.separator + functionAndVarDeclDataKey;
        }
        return functionAndVarDeclDataPath;
    }

    private static String functionAndVarReferDataPath;
    public static final String functionAndVarReferDataKey = "functionAndVarReferData";
    public static String getFunctionAndVarReferDataPath(){
        if( functionAndVarReferDataPath == null ){
            functionAndVarReferDataPath = getProjectCacheDir() + File.separator + functionAndVarReferDataKey;
        }
        return functionAndVarReferDataPath;
    }

    private static String callGraphDataPath;
    public static final String callGraphDataKey = "callGraphData";
    public static String getCallGraphDataPath(){
        if( callGraphDataPath == null ){
            callGraphDataPath = getProjectCacheDir() + File.separator + callGraphDataKey;
        }
        return callGraphDataPath;
    }

    private static String semanticDataPath;
    public static final String semanticDataKey = "semanticData";
    public static String getSemanticDataPath(){
        if( semanticDataPath == null ){
            semanticDataPath = getProjectCacheDir() + File.separator + semanticDataKey;
        }
        return semanticDataPath;
    }

    private static String fileRelationsPath;
    public static final String fileRelationsKey = "fileRelations";
    public static String getFileRelationsPath(){
        if( fileRelationsPath == null ){
            // Like the other cache-side data paths, this joins with File.separator, not
            // ProjectScan.fileSeparator.
            fileRelationsPath = getProjectCacheDir() + File.separator + fileRelationsKey;
        }
        return fileRelationsPath;
    }

    /**
     * Boxed so that null can mean "not yet read". Once read, even false is cached and the
     * configuration is never asked again. It returns false when the key is absent.
     */
    private static Boolean containsLib;
    public static final String containsLibKey = "ContainsLib";
    public static final boolean containsLibDefault = false;
    public static Boolean getContainsLib() {
        if( containsLib == null ){
            containsLib = ReloadingConfigHolder.getConfiguration().getBoolean(containsLibKey, containsLibDefault);
        }
        return containsLib;
    }

    private static String parserAarTempPath;
    public static final String parserAarTempKey = "parserAarTemp";
    public static String getParserAarTempPath(){
        if( parserAarTempPath == null ){
            // Built under the cache folder like the parser temp paths above, even though it sits
            // among the getters that create debug folders.
            parserAarTempPath = getProjectCacheDir() + File.separator + parserAarTempKey;
        }
        return parserAarTempPath;
    }

    private static String taintDataDir;
    public static final String taintDataKey = "taintData";
    /**
     * Creates the directory under the project debug directory. On IOException the field stays
     * null, null is returned, and the next call tries again. getConstantsDataDir, getCfgDataDir
     * and getIrDataDir follow the same rule.
     */
    public static String getTaintDataDir(){
        if( taintDataDir == null ){
            // Calling this first runs getProjectDebugDir, which creates the project debug folder
            // on its first successful run. createDirectories then makes taintData beneath it.
            Path p = Paths.get(getProjectDebugDir() + File.separator + taintDataKey);
            try
            {
                Files.createDirectories(p);
                // Stored only after the folder exists, so a non-null result names a created
                // folder. The constants, cfg, ir and serialize getters keep the same rule.
                taintDataDir = p.toString();
            }
            catch (IOException ex)
            {
                LoggerHolder.getLogger().error("创建taintData文件夹错误", ex);
            }
        }
        return taintDataDir;
    }

    private static String constantsDataDir;
    public static final String constantsDataKey = "constantsData";
    public static String getConstantsDataDir() {
        if( constantsDataDir == null ){
            // Example: debug folder "/b/debug/app/demo_s1" gives
            // "/b/debug/app/demo_s1/constantsData", created along with any missing parent.
            Path p = Paths.get(getProjectDebugDir() + File.separator + constantsDataKey);
            try
            {
                Files.createDirectories(p);
                constantsDataDir = p.toString();
            }
            catch (IOException ex)
            {
                LoggerHolder.getLogger().error("创建constantsData文件夹错误", ex);
            }
        }
        return constantsDataDir;
    }


    private static String cfgDataDir;
    public static final String cfgDataKey = "cfgData";
    public static String getCfgDataDir(){
        if( cfgDataDir == null ){
            // Same pattern with the folder name cfgData. Only the field, the name and the log text
            // differ from getTaintDataDir.
            Path p = Paths.get(getProjectDebugDir() + File.separator + cfgDataKey);
            try
            {
                Files.createDirectories(p);
                cfgDataDir = p.toString();
            }
            catch (IOException ex)
            {
                LoggerHolder.getLogger().error("创建cfgData文件夹错误", ex);
            }
        }
        return cfgDataDir;
    }

    private static String limitDataPath;
    public static final String limitDataKey = "limitData";
    /**
     * Built under the debug directory, not the cache directory, and not created on disk.
     * getGlobalDataPath does the same.
     */
    public static String getLimitDataPath(){
        if( limitDataPath == null ){
            // Example: debug folder "/b/debug/app/demo_s1" gives "/b/debug/app/demo_s1/limitData".
            // Nothing here checks whether that name already exists as a file or a folder.
            limitDataPath = getProjectDebugDir() + File.separator + limitDataKey;
        }
        return limitDataPath;
    }

    private static String globalDataPath;
    public static final String globalDataKey = "globalData";
    public static String getGlobalDataPath(){
        if( globalDataPath == null ){
            globalDataPath = getProjectDebugDir() + File.separator + globalDataKey;
        }
        return globalDataPath;
    }

    private static String irDataDir;
    public static final String irDataKey = "irData";
    public static String getIrDataDir(){
        if( irDataDir == null ){
            // Creates "<debug folder>/irData" together with any missing parents.
            Path p = Paths.get(getProjectDebugDir() + File.separator + irDataKey);
            try
            {
                Files.createDirectories(p);
                irDataDir = p.toString();
            }
            catch (IOException ex)
            {
                LoggerHolder.getLogger().error("创建irData文件夹错误", ex);
            }
        }
        return irDataDir;
    }

    private static String serializeDataDir;
    public static final String serializeDataKey = "serializeData";
    /**
     * Unlike the other created "...Dir" getters, this one lives under the project cache directory,
     * not the debug directory.
     */
    public static String getSerializeDataDir(){
        if( serializeDataDir == null ){
            // Resolving this creates the project cache folder through getProjectCacheDir and then
            // serializeData inside it. It is the one cache-side getter that writes to disk below
            // the project folder.
            Path p = Paths.get(getProjectCacheDir() + File.separator + serializeDataKey);
            try
            {
                Files.createDirectories(p);
                serializeDataDir = p.toString();
            }
            catch (IOException ex)
            {
                LoggerHolder.getLogger().error("创建irData文件夹错误", ex);
            }
        }
        return serializeDataDir;
    }

    /**
     * Rebuilt on every call, never cached. It gives baseDir, separator, "cache", separator, app
     * name, for example "<base>/cache/<app>" when the separator is "/".
     */
    public static String getCacheRootDir(){
        return baseDir + ProjectScan.fileSeparator + ScanConfig.cacheDirName + ProjectScan.fileSeparator + AppSettings.getAppName();
    }

    /**
     * Mirror of getCacheRootDir with "debug" in the middle. Base "/b", separator "/" and app "app"
     * give "/b/debug/app". AppSettings is read on each call, so a changed app name shows here too.
     */
    public static String getDebugRootDir()
    {
        return baseDir + ProjectScan.fileSeparator + ScanConfig.debugDirName + ProjectScan.fileSeparator + AppSettings.getAppName();
    }

    private static String javaeeLibDirPath;
    public static final String javaeeLibDirName = "javaee_lib";
    public static String getJavaeeLibDirPath(){
        if( javaeeLibDirPath == null ){
            // Only a path string under baseDir/etc/<app>. Nothing is created or checked on disk.
            // The other lib directory getters follow the same rule.
            javaeeLibDirPath = baseDir + ProjectScan.fileSeparator + ScanConfig.etcDirName + ProjectScan.fileSeparator + AppSettings.getAppName() + ProjectScan.fileSeparator + ScanConfig.javaeeLibDirName;
        }
        return javaeeLibDirPath;
    }

    private static String jspLibDirPath;
    public static final String jspLibDirName = "jsp_lib";
    public static String getJspLibDirPath(){
        if( jspLibDirPath == null ){
            // Example: base "/b", separator "/" and app "app" give "/b/etc/app/jsp_lib". The
            // javaee, common, jdk and android lib folders sit beside it.
            jspLibDirPath = baseDir + ProjectScan.fileSeparator + ScanConfig.etcDirName + ProjectScan.fileSeparator + AppSettings.getAppName() + ProjectScan.fileSeparator + ScanConfig.jspLibDirName;
        }
        return jspLibDirPath;
    }

    private static String commonLibDirPath;
    public static final String commonLibDirName = "common_lib";
    public static String getCommonLibDirPath(){
        if( commonLibDirPath == null ){
            commonLibDirPath = baseDir + ProjectScan.fileSeparator + ScanConfig.etcDirName + ProjectScan.fileSeparator + AppSettings.getAppName() + ProjectScan.fileSeparator + ScanConfig.commonLibDirName;
        }
        return commonLibDirPath;
    }

    private static String jdkLibDirPath;
    public static final String jdkLibDirName = "jdk_lib";
    public static String getJdkLibDirPath() {
        if (jdkLibDirPath == null) {
            // The JDK library directory always ends in the fixed subdirectory "1.8". No setting
            // selects another one.
            jdkLibDirPath = baseDir + ProjectScan.fileSeparator + ScanConfig.etcDirName + ProjectScan.fileSeparator + AppSettings.getAppName() + ProjectScan.fileSeparator + ScanConfig.jdkLibDirName + ProjectScan.fileSeparator + "1.8";
        }
        return jdkLibDirPath;
    }

    private static String androidLibDirPath;
    public static final String androidLibDirName = "android_lib";
    public static String getAndroidLibDirPath() {
        if (androidLibDirPath == null) {
            // Same form as the other lib folders, giving "/b/etc/app/android_lib" for the example
            // base and app.
            androidLibDirPath = baseDir + ProjectScan.fileSeparator + ScanConfig.etcDirName + ProjectScan.fileSeparator + AppSettings.getAppName() + ProjectScan.fileSeparator + ScanConfig.androidLibDirName;
        }
        return androidLibDirPath;
    }

    private static Boolean skipDeadCode;
    public static final String  skipDeadCodeKey = "SkipDeadCode";
    public static final boolean skipDeadCodeDefault = true;
    /**
     * Returns true when the key is absent, unlike most of the "Show..." flags below, which return
     * false.
     */
    public static Boolean getSkipDeadCode(){
        if( skipDeadCode == null ){
            skipDeadCode = ReloadingConfigHolder.getConfiguration().getBoolean(skipDeadCodeKey, skipDeadCodeDefault);
        }
        return skipDeadCode;
    }

    private static Boolean showDeprecatedESAPI;
    public static final String  showDeprecatedESAPIKey = "ShowDeprecatedESAPI";
    public static final boolean showDeprecatedESAPIDefault = false;
    public static Boolean getShowDeprecatedESAPI(){
        if( showDeprecatedESAPI == null ){
            showDeprecatedESAPI = ReloadingConfigHolder.getConfiguration().getBoolean( showDeprecatedESAPIKey, showDeprecatedESAPIDefault );
        }
        return showDeprecatedESAPI;
    }

    private static Boolean showPossibleSafetyXss;
    public static final String showPossibleSafetyXssKey = "ShowPossibleSafetyXSS";
    public static final boolean showPossibleSafetyXssDefault = false;
    public static Boolean getShowPossibleSafetyXss(){
        if( showPossibleSafetyXss == null ){
            showPossibleSafetyXss = ReloadingConfigHolder.getConfiguration().getBoolean(showPossibleSafetyXssKey, showPossibleSafetyXssDefault);
        }
        return showPossibleSafetyXss;
    }

    /**
     * Read with the same once-cached boolean pattern. It returns false when the key is absent.
     */
    public static final String uniquePropertiesKeyName    = "UniquePropertiesKey";
    public static final boolean uniquePropertiesKeyDefault = false;

    private static Boolean uniquePropertiesKeyFlag;

    public static Boolean getUniquePropertiesKeyFlag()
    {
        if( uniquePropertiesKeyFlag == null ){
            uniquePropertiesKeyFlag = ReloadingConfigHolder.getConfiguration().getBoolean(uniquePropertiesKeyName, uniquePropertiesKeyDefault);
        }
        return uniquePropertiesKeyFlag;
    }

    /**
     * These three flags come from their own keys and are separate from the globaltype.jumptype
     * mask and the jump bit getters. Nothing here keeps the flags and the bits in agreement. When
     * their keys are absent, only the Java-to-template flag is true.
     */
    public static final String  jumpJavaToTemplateKey      = "globaltype.jump.javatotemplate";
    public static final boolean jumpJavaToTemplateDefault  = true;

    public static final String  jumpTemplateToTemplateKey  = "globaltype.jump.templatetotemplate";
    public static final boolean jumpTemplateToTemplateDefault = false;

    public static final String  jumpTemplateToJavaKey      = "globaltype.jump.templatetojava";
    public static final boolean jumpTemplateToJavaDefault  = false;

    private static Boolean jumpJavaToTemplate;
    private static Boolean jumpTemplateToTemplate;
    private static Boolean jumpTemplateToJava;

    public static Boolean getJumpJavaToTemplate(){
        if( jumpJavaToTemplate == null ){
            jumpJavaToTemplate = ReloadingConfigHolder.getConfiguration().getBoolean(jumpJavaToTemplateKey , jumpJavaToTemplateDefault );
        }
        return jumpJavaToTemplate;
    }

    public static Boolean getJumpTemplateToTemplate(){
        if( jumpTemplateToTemplate == null ){
            jumpTemplateToTemplate = ReloadingConfigHolder.getConfiguration().getBoolean(jumpTemplateToTemplateKey , jumpTemplateToTemplateDefault );
        }
        return jumpTemplateToTemplate;
    }
    public static Boolean getJumpTemplateToJava(){
        if( jumpTemplateToJava == null ){
            jumpTemplateToJava = ReloadingConfigHolder.getConfiguration().getBoolean(jumpTemplateToJavaKey , jumpTemplateToJavaDefault );
        }
        return jumpTemplateToJava;
    }

    public static final String  globaltypeJumpTypeKey = "globaltype.jumptype";
    public static final String  jumpTypeDefault       = "110" ;

    /**
     * Boxed so that null means "not parsed". After the first read, the parsed value or its
     * fallback stays for the JVM.
     */
    private static Integer      jumpTypeMask;

    /**
     * The setting is a binary string parsed in base 2. The default "110" gives 6. Text that is not
     * binary, or is too long for an int, falls back to that same 6.
     */
    public static Integer getJumpTypeMask(){
        if( jumpTypeMask == null ){
            String jumpType = ReloadingConfigHolder.getConfiguration().getString(globaltypeJumpTypeKey, jumpTypeDefault);
            try{
                // Integer.valueOf with radix 2 also accepts a leading sign. So "-1" parses to -1,
                // whose bits are all set, and every jump bit getter then gives true. Leading zeros
                // are accepted, so "0110" gives 6 just like "110".
                jumpTypeMask = Integer.valueOf(jumpType, 2);
            }catch ( java.lang.NumberFormatException e){
                //未配置合理的类型时的默认值
                jumpTypeMask = Integer.valueOf(jumpTypeDefault, 2);
            }

        }
        return jumpTypeMask;
    }

    public static final String codeStyleCheckKey     = "EnableCodeStyleCheck";
    public static final String codeStyleCheckDefault = "0000";

    private static Integer codeStyleCheckMask;

    /**
     * Same scheme as getJumpTypeMask. The default "0000" gives 0, so every styleCheckBit getter is
     * false unless the setting says otherwise. For example, "1010" gives 10, which turns on bit 8
     * and bit 2.
     */
    public static Integer getCodeStyleCheckMask(){
        if( codeStyleCheckMask == null ){
            String codeStyleCheckType = ReloadingConfigHolder.getConfiguration().getString(codeStyleCheckKey, codeStyleCheckDefault);
            try{
                // For example, "1111" gives 15 and turns on all four style bits, while "0001"
                // gives 1 and turns on only bit 1. An empty string is not valid binary, so it
                // falls back to 0.
                codeStyleCheckMask = Integer.valueOf(codeStyleCheckType, 2);
            }catch ( java.lang.NumberFormatException e){
                //未配置合理的类型时的默认值
                codeStyleCheckMask = Integer.valueOf(codeStyleCheckDefault, 2);
            }

        }
        return codeStyleCheckMask;
    }

    private static Boolean styleCheckBit8;
    /**
     * Tests a single bit of the cached mask and caches the result too. Both stay fixed once read,
     * so the mask and its bits always agree. The other bit getters follow the same pattern.
     */
    public static Boolean getStyleCheckBit8(){
        if( styleCheckBit8 == null ){
            // The mask is ANDed with 8 and compared with 8, so other bits do not matter. Mask 24
            // (binary 11000) still gives true, and mask 7 gives false.
            styleCheckBit8 = ((getCodeStyleCheckMask() & Integer.valueOf("1000", 2)) == 8 );
        }
        return styleCheckBit8;
    }

    private static Boolean styleCheckBit4;
    public static Boolean getStyleCheckBit4(){
        if( styleCheckBit4 == null ){
            // With mask 10 (binary 1010), 10 & 4 = 0, so this gives false.
            styleCheckBit4 = ((getCodeStyleCheckMask() & Integer.valueOf("0100", 2)) == 4 );
        }
        return styleCheckBit4;
    }

    private static Boolean styleCheckBit2;
    public static Boolean getStyleCheckBit2(){
        if( styleCheckBit2 == null ){
            // With mask 10, 10 & 2 = 2, so this gives true.
            styleCheckBit2 = ((getCodeStyleCheckMask() & Integer.valueOf("0010", 2)) == 2 );
        }
        return styleCheckBit2;
    }

    private static Boolean styleCheckBit1;
    public static Boolean getStyleCheckBit1(){
        if( styleCheckBit1 == null ){
            // With the default mask 0, 0 & 1 = 0, so this gives false.
            styleCheckBit1 = ((getCodeStyleCheckMask() & Integer.valueOf("0001", 2)) == 1 );
        }
        return styleCheckBit1;
    }

    private static Boolean jumpBit1;
    public static Boolean getJumpBit1(){
        if( jumpBit1 == null ){
            // With the default jump mask 6 (binary 110), this bit is false while jumpBit2 and
            // jumpBit4 are true.
            jumpBit1 = ((getJumpTypeMask() & Integer.valueOf("001", 2)) == 1 );
        }
        return jumpBit1;
    }

    private static Boolean jumpBit2;
    public static Boolean getJumpBit2(){
        if( jumpBit2 == null ){
            // With the default mask 6, 6 & 2 = 2, so this gives true. A setting of "001" gives 1
            // and makes it false.
            jumpBit2 = ((getJumpTypeMask() & Integer.valueOf("010", 2)) == 2 );
        }
        return jumpBit2;
    }

    private static Boolean jumpBit4;
    public static Boolean getJumpBit4(){
        if( jumpBit4 == null ){
            // With the default mask 6, 6 & 4 = 4, so this gives true. Only masks with the 4 bit
            // set pass.
            jumpBit4 = ((getJumpTypeMask() & Integer.valueOf("100", 2)) == 4 );
        }
        return jumpBit4;
    }


    private static Boolean useSystemBuiltInObjectsInJsp;
    public static final String  useSystemBuiltInObjectsInJspKey = "UseSystemBuiltInObjectsInJsp";
    public static final boolean useSystemBuiltInObjectsInJspDefault = false;
    public static Boolean getUseSystemBuiltInObjectsInJsp(){
        if( useSystemBuiltInObjectsInJsp == null ){
            useSystemBuiltInObjectsInJsp = ReloadingConfigHolder.getConfiguration().getBoolean(useSystemBuiltInObjectsInJspKey, useSystemBuiltInObjectsInJspDefault);
        }
        return useSystemBuiltInObjectsInJsp;
    }



    private static Boolean useStruts2SourceBuiltInJsp;
    public static final String  useStruts2SourceBuiltInJspKey = "UseStruts2SourceBuiltInJsp";
    public static final boolean useStruts2SourceBuiltInJspDefault = false;
    public static Boolean getUseStruts2SourceBuiltInJsp(){
        if( useStruts2SourceBuiltInJsp == null ){
            useStruts2SourceBuiltInJsp = ReloadingConfigHolder.getConfiguration().getBoolean(useStruts2SourceBuiltInJspKey, useStruts2SourceBuiltInJspDefault);
        }
        return useStruts2SourceBuiltInJsp;
    }

    /**
     * The key constant jspTranslationLinkKey is shorter than the getter's name. The flag defaults
     * to true when the key is absent.
     */
    private static Boolean jspTranslationLinkToOtherWebInfo;
    public static final String  jspTranslationLinkKey = "JSPTranslationLinkToOtherWebInfo";
    public static final boolean jspTranslationLinkDefault = true;
    public static Boolean getJspTranslationLinkToOtherWebInfo(){
        if( jspTranslationLinkToOtherWebInfo == null ){
            jspTranslationLinkToOtherWebInfo = ReloadingConfigHolder.getConfiguration().getBoolean(jspTranslationLinkKey, jspTranslationLinkDefault);
        }
        return jspTranslationLinkToOtherWebInfo;
    }

    private static Boolean showPossibleXssFromJson;
    public static final String  showPossibleXssFromJsonKey = "ShowPossibleXSSFromJson";
    public static final boolean showPossibleXssFromJsonDefault = true;
    /**
     * Defaults to true when the key is absent, unlike the neighbouring "ShowPossible..." flags,
     * which default to false.
     */
    public static Boolean getShowPossibleXssFromJson(){
        if( showPossibleXssFromJson == null ){
            showPossibleXssFromJson = ReloadingConfigHolder.getConfiguration().getBoolean(showPossibleXssFromJsonKey, showPossibleXssFromJsonDefault);
        }
        return showPossibleXssFromJson;
    }


    public static final String  showPossibleXssPassthroughFileKey = "ShowPossibleXSSPassthroughFile";
    public static final boolean showPossibleXssPassthroughFileDefault = false;
    private static Boolean showPossibleXssPassthroughFile;
    public static Boolean getShowPossibleXssPassthroughFile(){
        if( showPossibleXssPassthroughFile == null ){
            showPossibleXssPassthroughFile = ReloadingConfigHolder.getConfiguration().getBoolean(showPossibleXssPassthroughFileKey, showPossibleXssPassthroughFileDefault);
        }
        return showPossibleXssPassthroughFile;
    }

    public static final String  analysisSkipKey          = "AnalysisSkip";
    public static final String  dataFlowResultSkipKey    = "DataFlowResultSkip";
    public static final String  analysisEndKey           = "AnalysisEnd";
    public static final String  analysisEndForceKey      = "AnalysisEndForce";
    public static final String  dataFlowResultEndKey     = "DataFlowResultEnd";
    public static final String  dataFlowResultEndForceKey= "DataFlowResultEndForce";
    public static final long    analysisTimeLimit        = 361;
    public static final long    dataFlowTimeLimit        = 120;
    public static final long    shortTimeLimit           = 15;

    private static Boolean showPossibleSqlInjectionOfMybatis;
    public static final String  showPossibleSqlInjectionOfMybatisKey = "ShowPossibleSQLInjectionOfMybatis";
    public static final boolean showPossibleSqlInjectionOfMybatisDefault = false;
    public static Boolean getShowPossibleSqlInjectionOfMybatis(){
        if( showPossibleSqlInjectionOfMybatis == null ){
            showPossibleSqlInjectionOfMybatis = ReloadingConfigHolder.getConfiguration().getBoolean(showPossibleSqlInjectionOfMybatisKey, showPossibleSqlInjectionOfMybatisDefault);
        }
        return showPossibleSqlInjectionOfMybatis;
    }

    private static Boolean showPossibleErrorPathOfJsp;
    public static final String  showPossibleErrorPathOfJspKey = "ShowPossibleErrorPathOfJsp";
    public static final boolean showPossibleErrorPathOfJspDefault = false;
    public static Boolean getShowPossibleErrorPathOfJsp(){
        if( showPossibleErrorPathOfJsp == null ){
            showPossibleErrorPathOfJsp = ReloadingConfigHolder.getConfiguration().getBoolean(showPossibleErrorPathOfJspKey, showPossibleErrorPathOfJspDefault);
        }
        return showPossibleErrorPathOfJsp;
    }

    private static Boolean showPossibleErrorPathOfJspInLow;
    public static final String  showPossibleErrorPathOfJspInLowKey = "ShowPossibleErrorPathOfJspInLow";
    public static final boolean showPossibleErrorPathOfJspInLowDefault = false;
    public static Boolean getShowPossibleErrorPathOfJspInLow(){
        if( showPossibleErrorPathOfJspInLow == null ){
            showPossibleErrorPathOfJspInLow = ReloadingConfigHolder.getConfiguration().getBoolean(showPossibleErrorPathOfJspInLowKey, showPossibleErrorPathOfJspInLowDefault);
        }
        return showPossibleErrorPathOfJspInLow;
    }

    private static Boolean showUncertaintyPathOfJsp;
    public static final String  showUncertaintyPathOfJspKey = "ShowUncertaintyPathOfJsp";
    public static final boolean showUncertaintyPathOfJspDefault = false;
    public static Boolean getShowUncertaintyPathOfJsp(){
        if( showUncertaintyPathOfJsp == null ){
            showUncertaintyPathOfJsp = ReloadingConfigHolder.getConfiguration().getBoolean(showUncertaintyPathOfJspKey, showUncertaintyPathOfJspDefault);
        }
        return showUncertaintyPathOfJsp;
    }

    private static Boolean keyIsEncryptionKeyInStructural;
    public static final String  keyIsEncryptionKeyInStructuralKey = "KeyIsEncryptionKeyInStructural";
    public static final boolean keyIsEncryptionKeyInStructuralDefault = true;
    /**
     * Defaults to true when the key is absent, as does the password-or-key flag below.
     */
    public static Boolean getKeyIsEncryptionKeyInStructural(){
        if( keyIsEncryptionKeyInStructural == null ){
            keyIsEncryptionKeyInStructural = ReloadingConfigHolder.getConfiguration().getBoolean(keyIsEncryptionKeyInStructuralKey, keyIsEncryptionKeyInStructuralDefault);
        }
        return keyIsEncryptionKeyInStructural;
    }

    public static final String  showPossibleNotPasswordOrEncryptionKeyKey = "ShowPossibleNotPasswordOrEncryptionKey";
    public static final boolean showPossibleNotPasswordOrEncryptionKeyDefault = true;

    private static Boolean showPossibleNotPasswordOrEncryptionKey;

    public static Boolean getShowPossibleNotPasswordOrEncryptionKey(){
        if( showPossibleNotPasswordOrEncryptionKey == null){
            showPossibleNotPasswordOrEncryptionKey = ReloadingConfigHolder.getConfiguration().getBoolean(showPossibleNotPasswordOrEncryptionKeyKey, showPossibleNotPasswordOrEncryptionKeyDefault);
        }
        return showPossibleNotPasswordOrEncryptionKey;
    }



    public static final String  vmParserAllowHyphenKey = "VmParserAllowHyphenInIdentifiers";
    public static final boolean vmParserAllowHyphenDefault = true;

    private static Boolean vmParserAllowHyphenInIdentifiers;

    /**
     * Defaults to true when the key is absent.
     */
    public static Boolean getVmParserAllowHyphenInIdentifiers(){
        if( vmParserAllowHyphenInIdentifiers == null){
            vmParserAllowHyphenInIdentifiers = ReloadingConfigHolder.getConfiguration().getBoolean(vmParserAllowHyphenKey, vmParserAllowHyphenDefault);
        }
        return vmParserAllowHyphenInIdentifiers;
    }

    public static final String  jdkOverridePassKey        = "JDKOverridePass";
    public static final boolean jdkOverridePassDefault    = true;

    private static Boolean jdkOverridePass;

    /**
     * The override flags from here on each cache one boolean. JDKOverridePass, MoreExtractAllow,
     * MapClassOverride, ListClassOverride, IteratorClassOverride and AnonymousClassOverride
     * default to true. LambdaOverride and ReturnTypeOverride default to false.
     */
    public static Boolean getJdkOverridePass(){
        if( jdkOverridePass == null ){
            jdkOverridePass = ReloadingConfigHolder.getConfiguration().getBoolean(jdkOverridePassKey, jdkOverridePassDefault);
        }
        return jdkOverridePass;
    }

    public static final String  moreExtractAllowKey        = "MoreExtractAllow";
    public static final boolean moreExtractAllowDefault    = true;

    private static Boolean moreExtractAllow;

    public static Boolean getMoreExtractAllow(){
        if( moreExtractAllow == null ){
            moreExtractAllow = ReloadingConfigHolder.getConfiguration().getBoolean(moreExtractAllowKey, moreExtractAllowDefault);
        }
        return moreExtractAllow;
    }

    public static final String  lambdaOverrideKey        = "LambdaOverride";
    public static final boolean lambdaOverrideDefault    = false;

    private static Boolean lambdaOverride;

    public static Boolean getLambdaOverride(){
        if( lambdaOverride == null ){
            lambdaOverride = ReloadingConfigHolder.getConfiguration().getBoolean(lambdaOverrideKey, lambdaOverrideDefault);
        }
        return lambdaOverride;
    }

    public static final String  mapClassOverrideKey        = "MapClassOverride";
    public static final boolean mapClassOverrideDefault    = true;

    private static Boolean mapClassOverride;

    public static Boolean getMapClassOverride(){
        if( mapClassOverride == null ){
            mapClassOverride = ReloadingConfigHolder.getConfiguration().getBoolean(mapClassOverrideKey, mapClassOverrideDefault);
        }
        return mapClassOverride;
    }

    public static final String  listClassOverrideKey        = "ListClassOverride";
    public static final boolean listClassOverrideDefault    = true;

    private static Boolean listClassOverride;

    public static Boolean getListClassOverride(){
        if( listClassOverride == null ){
            listClassOverride = ReloadingConfigHolder.getConfiguration().getBoolean(listClassOverrideKey, listClassOverrideDefault);
        }
        return listClassOverride;
    }

    public static final String  iteratorClassOverrideKey        = "IteratorClassOverride";
    public static final boolean iteratorClassOverrideDefault    = true;

    private static Boolean iteratorClassOverride;

    public static Boolean getIteratorClassOverride(){
        if( iteratorClassOverride == null ){
            iteratorClassOverride =
                    ReloadingConfigHolder.getConfiguration().getBoolean(iteratorClassOverrideKey, iteratorClassOverrideDefault);
        }
        return iteratorClassOverride;
    }

    public static final String  ignoreMapOperationLevelKey        = "IgnoreMapOperationLevel";
    public static final String  classRuleValue                    = "classRule";

    private static String ignoreMapOperationLevel;

    /**
     * Returns the raw string. The default is "classRule" when the key is absent.
     */
    public static String getIgnoreMapOperationLevel(){
        if( ignoreMapOperationLevel == null ){
            // Read raw, with no check against a list of levels. An absent key gives "classRule".
            ignoreMapOperationLevel = ReloadingConfigHolder.getConfiguration().getString(ignoreMapOperationLevelKey, classRuleValue);
        }
        return ignoreMapOperationLevel;
    }

    public static final String  anonymousClassOverrideKey        = "AnonymousClassOverride";
    public static final boolean anonymousClassOverrideDefault    = true;

    private static Boolean anonymousClassOverride;

    public static Boolean getAnonymousClassOverride(){
        if( anonymousClassOverride == null ){
            anonymousClassOverride =
                    ReloadingConfigHolder.getConfiguration().getBoolean(anonymousClassOverrideKey, anonymousClassOverrideDefault);
        }
        return anonymousClassOverride;
    }

    public static final String  returnTypeOverrideKey        = "ReturnTypeOverride";
    public static final boolean returnTypeOverrideDefault    = false;

    private static Boolean returnTypeOverride;

    public static Boolean getReturnTypeOverride(){
        if( returnTypeOverride == null ){
            returnTypeOverride =
                    ReloadingConfigHolder.getConfiguration().getBoolean(returnTypeOverrideKey, returnTypeOverrideDefault);
        }
        return returnTypeOverride;
    }

    /**
     * Returned as a primitive long. The fallback is 100000 when the key is absent.
     */
    public static final String  maxIssueCountInEachMethodKey        = "MaxIssueCountInEachMethod";
    public static final long    maxIssueCountInEachMethodDefault    = 100000;

    private static Long maxIssueCountInEachMethod;

    /**
     * Unboxes the cached Long. The configuration getter always returns a value here, since a
     * default is passed.
     */
    public static long getMaxIssueCountInEachMethod(){
        if( maxIssueCountInEachMethod == null ){
            maxIssueCountInEachMethod =
                    ReloadingConfigHolder.getConfiguration().getLong(maxIssueCountInEachMethodKey, maxIssueCountInEachMethodDefault);
        }
        return maxIssueCountInEachMethod;
    }

    public static final String maxEnumConstantLimitKey = "MaxEnumConstantLimit";
    public static final int    maxEnumConstantLimitDefault = 512;

    private static Integer maxEnumConstantLimit;
    public static Integer getMaxEnumConstantLimit(){
        if( maxEnumConstantLimit == null ){
            // getInteger with an int default returns a boxed Integer, which is cached and returned
            // boxed. The issue count limits return an unboxed long instead.
            maxEnumConstantLimit =
                    ReloadingConfigHolder.getConfiguration().getInteger(maxEnumConstantLimitKey, maxEnumConstantLimitDefault);
        }
        return maxEnumConstantLimit;
    }

    public static final String maxConstantLimitKey = "MaxConstantLimit";
    public static final int    maxConstantLimitDefault = 5;

    private static Integer maxConstantLimit;
    public static Integer getMaxConstantLimit(){
        if( maxConstantLimit == null ){
            // Defaults to 5 when the key is absent.
            maxConstantLimit =
                    ReloadingConfigHolder.getConfiguration().getInteger(maxConstantLimitKey, maxConstantLimitDefault);
        }
        return maxConstantLimit;
    }

    public static final String  injectionConstantMaxIssueCountKey        = "filter.injectionconstant.maxissuecount";
    public static final long    injectionConstantMaxIssueCountDefault    = 50000;

    private static Long injectionConstantMaxIssueCount;

    public static long getInjectionConstantMaxIssueCount(){
        if( injectionConstantMaxIssueCount == null ){
            // Defaults to 50000 when the key is absent. Like the other filter and result keys
            // below, this key is a dotted lowercase name.
            injectionConstantMaxIssueCount =
                    ReloadingConfigHolder.getConfiguration().getLong(injectionConstantMaxIssueCountKey, injectionConstantMaxIssueCountDefault);
        }
        return injectionConstantMaxIssueCount;
    }

    public static final String  injectionConstantEnabledKey        = "filter.injectionconstant.enabled";
    public static final boolean injectionConstantEnabledDefault    = true;

    private static Boolean injectionConstantEnabled;

    public static Boolean getInjectionConstantEnabled(){
        if( injectionConstantEnabled == null ){
            injectionConstantEnabled =
                    ReloadingConfigHolder.getConfiguration().getBoolean(injectionConstantEnabledKey, injectionConstantEnabledDefault);
        }
        return injectionConstantEnabled;
    }

    public static final String  resultXmlSpecialCharactersKey        = "result.xml.specialcharacters";
    public static final boolean resultXmlSpecialCharactersDefault    = true;

    private static Boolean resultXmlSpecialCharacters;

    public static Boolean getResultXmlSpecialCharacters(){
        if( resultXmlSpecialCharacters == null ){
            resultXmlSpecialCharacters =
                    ReloadingConfigHolder.getConfiguration().getBoolean(resultXmlSpecialCharactersKey, resultXmlSpecialCharactersDefault);
        }
        return resultXmlSpecialCharacters;
    }

    public static final String  resultXmlNumberLimitKey        = "result.xml.numberLimit";
    public static final long    resultXmlNumberLimitDefault    = 1000000;

    private static Long resultXmlNumberLimit;

    public static long getResultXmlNumberLimit(){
        if( resultXmlNumberLimit == null ){
            // Defaults to 1000000 when the key is absent. It is read once and returned unboxed.
            resultXmlNumberLimit =
                    ReloadingConfigHolder.getConfiguration().getLong(resultXmlNumberLimitKey, resultXmlNumberLimitDefault);
        }
        return resultXmlNumberLimit;
    }

    /**
     * Joined with File.separator, so on Windows this gives "<base>\rules\" with a trailing
     * backslash.
     */
    private static String rulesDirPath;
    public static String getRulesDirPath(){
        if( rulesDirPath == null ){
            // Unlike the other path getters, this one ends with a separator, so callers can append
            // a file name directly.
            rulesDirPath = baseDir + File.separator + rulesDirName + File.separator;
        }
        return rulesDirPath;
    }

    public static final String filterSourceTagsKey = "filter.source.tags";
    public static final String noneValue = "none";

    /**
     * Built once and then filled in place. As a HashSet, it gives back the tags in no fixed order.
     */
    private static Set<String> filterSourceTags;
    /**
     * The value "none", matched exactly and case-sensitively, means no tags, so the set stays
     * empty. Any other value is split on commas with no trimming. For example, "a, b" gives "a"
     * and " b", "a,,b" adds an empty tag, and trailing empty pieces are dropped. Duplicates
     * collapse in the set. The same mutable set is returned on every call, so a change made by one
     * caller is seen by all later callers.
     */
    public static Set<String> getFilterSourceTags() {
        if( filterSourceTags == null ){
            filterSourceTags = new HashSet<>();
            // Defaults to "none", so an absent key also leaves the set empty.
            String tmp = ReloadingConfigHolder.getConfiguration().getString(filterSourceTagsKey, noneValue);
            if( !noneValue.equals(tmp) ) {
                // String.split drops trailing empty pieces, so "a,b," gives two tags. An empty
                // setting gives one empty-string tag, because splitting "" returns an array
                // holding "" itself.
                String[] tags = tmp.split(",");
                for (String s : tags) {
                    filterSourceTags.add(s);
                }
            }
        }
        return filterSourceTags;
    }

    public static final String templateTraceLevelKey = "TemplateTraceLevel";
    public static final String preciseValue = "precise";

    private static String templateTraceLevel;
    /**
     * Returns the raw string, defaulting to "precise". Nothing here checks it against a list of
     * allowed levels.
     */
    public static String getTemplateTraceLevel(){
        if( templateTraceLevel == null ){
            templateTraceLevel = ReloadingConfigHolder.getConfiguration().getString(templateTraceLevelKey, preciseValue);
        }
        return templateTraceLevel;
    }

    public static final String struts2ValueTransferModeKey = "Struts2ValueTransferMode";
    public static final String typeValue = "type";

    private static String struts2ValueTransferMode;
    public static String getStruts2ValueTransferMode() {
        if( struts2ValueTransferMode == null ){
            // Raw string with no validation or case folding. An absent key gives "type".
            struts2ValueTransferMode = ReloadingConfigHolder.getConfiguration().getString(struts2ValueTransferModeKey, typeValue);
        }
        return struts2ValueTransferMode;
    }


    private static Boolean struts2ObjectTransfer;
    /**
     * True only when the mode is exactly "object", case-sensitive. The default mode "type" gives
     * false. The answer is cached once, so it ignores any later change to the mode field.
     */
    public static Boolean getStruts2ObjectTransfer(){
        if( struts2ValueTransferMode == null ){
            // Fills the shared mode field when nothing has read it yet, so the comparison below
            // uses the configured value rather than null.
            struts2ValueTransferMode = getStruts2ValueTransferMode();
        }
        if( struts2ObjectTransfer == null ){
            // Exact match only, so "Object" and " object" both give false.
            struts2ObjectTransfer = "object".equals(struts2ValueTransferMode);
        }
        return struts2ObjectTransfer;
    }

    public static final String duplicateTypesTimesKey= "DuplicateTypesTimes";
    public static final long   duplicateTypesTimesDefault = 10;



    /**
     * 0 marks that no count has been chosen yet. The first positive value, from either the setter
     * or getThreadCount, then stays for the JVM.
     */
    private static int threadCount = 0;
    // Defaults to a quarter of the available processors minus one, but never fewer than 4
    public static int getThreadCount(){
        if( threadCount == 0 ) {
            // Can be any number from 1 up. Integer division drops the remainder, so 23 processors
            // give 23 / 4 - 1 = 4.
            int ret = Runtime.getRuntime().availableProcessors();
            LoggerHolder.getLogger().info("引擎可用的线程数量:" + ret);
            // Below 20 processors the formula gives less than 4, which is raised to 4. 20
            // processors give exactly 4, 32 give 7 and 64 give 15.
            threadCount = (ret / 4) - 1;
            if (threadCount < 4) {
                threadCount = 4;
            }
            LoggerHolder.getLogger().info("引擎使用的线程数量:" + threadCount);
        }
        return threadCount;
    }

    /**
     * Uses Integer.parseInt, so surrounding spaces or a decimal point make the input invalid. Any
     * failure is only logged at info level and leaves the count unchanged.
     */
    public static void setThreadCountFromString(String count){
        try{
            // "0" or a negative number parses, but setThreadCount then ignores it with nothing
            // logged. null makes parseInt throw, which is caught and logged like any other bad
            // text.
            setThreadCount(Integer.parseInt(count));
        }catch(Exception e){
            LoggerHolder.getLogger().info("线程数量设置错误,设置的值为:" + count);
        }

    }

    /**
     * Takes effect only for a positive count, and only while no count has been chosen yet. After
     * the first setThreadCount or getThreadCount, later calls are ignored.
     */
    public static void setThreadCount(int count){
        if( count > 0 && threadCount == 0 ){
            threadCount = count;
        }
    }

    /**
     * Evaluated while the class initializes, not on first use. AppSettings.getAppName() must
     * therefore already give its final value when ScanConfig is first touched.
     */
    public static final String  configFileBaseName       = AppSettings.getAppName() + "_Config";
    public static final String  scanTimeKey              = "ScanTime";
    public static final String  threadCountKey           = "ThreadCount";
    public static final String  defaultCountValue        = "0";
    public static final String  parseDuplicateTypesKey   = "ParseDuplicateTypes";
    public static final boolean parseDuplicateTypesDefault = true;
    public static final String  loadScanHtmlRulesKey     = "LoadScanHtmlRules";
    public static final boolean loadScanHtmlRulesDefault = false;

    private static String configPropertiesFile;

    /**
     * Ensures baseDir/config exists and holds a "<app>_Config.properties" file, creating an empty
     * one if missing. The path is cached only after both steps succeed. After an IOException, null
     * is returned and the next call retries.
     */
    public static String getConfigPropertiesFile(){
        if( configPropertiesFile == null ){
            // Paths.get throws NullPointerException when baseDir is still null. That exception is
            // not an IOException, so the catch below does not handle it.
            Path p = Paths.get(baseDir, ScanConfig.configDirName);
            try
            {
                Files.createDirectories(p);
                // Example: base "/b" and app "app" give "/b/config/app_Config.properties". This
                // config folder is separate from the per-session etc folder from getConfigDir.
                p = p.resolve(configFileBaseName + ".properties");

                // When a directory already stands at that path, createFile fails with
                // FileAlreadyExistsException. It is logged, and null is returned.
                if( !Files.exists(p) || Files.isDirectory( p ) ){
                    Files.createFile(p);
                }

                // An existing regular file is left untouched and is never emptied or rewritten.
                configPropertiesFile = p.toString();
            }
            catch (IOException ex)
            {
                LoggerHolder.getLogger().error("创建配置文件失败", ex);
            }
        }
        return configPropertiesFile;
    }

    private static String logFilePath;
    /**
     * Only the first logFileName is ever used. Later calls return that first cached path whatever
     * name they pass. For example, "engine" gives "<base>/logs/<app>-engine.log" when the
     * separator is "/".
     */
    public static String getLogFilePath( String logFileName ) {
        if( logFilePath == null ){
            logFilePath = getBaseDir() + ProjectScan.fileSeparator + logsDirName + ProjectScan.fileSeparator + AppSettings.getAppName() + "-" + logFileName + ".log";
        }
        return logFilePath;
    }

    public static final String flushToDiskKey       = "FlushToDisk";
    public static final String memoryErrorLimitKey  = "MemoryErrorLimit";

}
