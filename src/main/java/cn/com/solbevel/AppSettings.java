/*
 * Holds fixed edition flags, address paths and names for the application, and lazily derives the
 * application name, home directory name and version, caching each in a private static field.
 */
package cn.com.solbevel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * 程序设置
 */
public class AppSettings {

	public static final boolean NORMAL_EDITION = true;
	public static final boolean L3_EDITION = true;
	public static final boolean L3_LITE_EDITION = false;
	public static final boolean ALT_EDITION = false;
	public static final boolean L3_EXTENDED_EDITION = false;
	public static final boolean EXTENDED_EDITION = false;
	public static final boolean CUSTOM_EDITION = false;
	
	public static final String ADDRESS_PATH="/codesafe/addressInfo/getAddress";
	public static final String ADDRESS_PATH_SHORT="/addressInfo/getAddress";
	
	public static final String APP_NAME_SKY = "SkyCSharp";
	public static final String APP_NAME_SKY_HG = "SkyCSharpHg";
	
	public static final boolean STATIC_DETECTION_EDITION = false;
	public static final boolean HIDE_VULNERABILITY_INFO = false;
	
	public static final String ENGINE_NAME = "Engine";
	
	public static final boolean ENGINE_EDITION = true;
	private static String appName;
	private static String homeDirName;
	private static String cachedVersion;

	/**
	 * 获取应用名称
	 */
	public static String getAppName(){
		// Blank covers null, so the first call sets the default name and later calls return the
		// cached value.
		if(StringUtils.isBlank(appName)) {
			appName=AppSettings.APP_NAME_SKY;
		}
		return appName;
	}
	
	/**
	 * 获取主目录名称
	 */
	public static String getHomeDirName() {
		if(StringUtils.isBlank(homeDirName)) {
			// With ENGINE_NAME set to "Engine" this yields "Engine_Home".
			homeDirName=ENGINE_NAME+"_Home";
		}
		return homeDirName;
	}
	
	
	/**
	 * 获取程序版本信息
	 */
	public static String getVersion(){
		
		// The properties file is read only while no version is cached, and the fallback below
		// always leaves a non-blank value, so later calls skip the read.
		if(StringUtils.isBlank(cachedVersion)){
			Properties prop = new Properties();
			try {
				// try-with-resources closes the stream, and a missing resource gives null, which
				// leaves cachedVersion blank.
				try (InputStream in = AppSettings.class.getClassLoader().getResourceAsStream("config.properties")) {
					if (in != null) {
						prop.load(in);
						// The version property is keyed by the application name, e.g. the key
						// SkyCSharp.
						cachedVersion=prop.getProperty(getAppName());
					}
				}
			} catch (IOException e) {
				// A read failure is only logged, and the default below still applies.
				LoggerHolder.getLogger().error("读取版本号配置文件错误");
			}
			
			if(StringUtils.isBlank(cachedVersion)){
				cachedVersion = "1.3.0";
			}
		}
		
		return cachedVersion;
	}
	
}
