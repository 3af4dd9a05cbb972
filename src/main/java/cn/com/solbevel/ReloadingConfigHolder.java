/*
 * Holds one process-wide properties configuration loaded from a file, with a periodic trigger that
 * rechecks the file and a listener registered on the reloading builder. start builds the builder,
 * registers the listener, starts the 15-second trigger and then loads the first configuration.
 * stop halts the trigger and clears both static fields. The flag readers look up named boolean
 * keys in whatever configuration is current and fall back to false.
 */
package cn.com.solbevel;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.ConfigurationBuilderEvent;
import org.apache.commons.configuration2.builder.ReloadingFileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.reloading.PeriodicReloadingTrigger;

/**
 * 配置动态加载
 *
 */
public class ReloadingConfigHolder {
    /**
     * Read by every flag reader. It is null before start and after stop, and it stays null if the
     * first load fails.
     */
    private static PropertiesConfiguration configuration;
    private static PeriodicReloadingTrigger reloadTrigger;

    /**
     * 使用配置构造器加载配置文件
     */
    public static void start(String configFile) {
        //配置参数，加载配置文件
        Parameters params = new Parameters();
        File propsFile = new File(configFile);
        ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration> builder =
                new ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration>(PropertiesConfiguration.class)
                        .configure(params.fileBased().setFile(propsFile));
        // Registered before the first getConfiguration call, so the listener sees builder events
        // from the initial load as well as from reloads.
        builder.addEventListener(ConfigurationBuilderEvent.ANY, new ConfigReloadListener(builder));
        // The trigger asks the builder's reloading controller every 15 seconds whether the file
        // changed. With a null executor it creates its own scheduler, and stop must stop it.
        setReloadTrigger(new PeriodicReloadingTrigger(builder.getReloadingController(), null, 15, TimeUnit.SECONDS));
        getReloadTrigger().start();
        try {
            // If loading fails, the error is only logged. The configuration keeps its previous
            // value and the trigger keeps running.
            setConfiguration(builder.getConfiguration());
        } catch (ConfigurationException e) {
            LoggerHolder.getLogger().error("初始化加载配置文件错误", e);
        }
    }
    /**
     * 停止配置文件扫描器
     */
    public static void stop() {
        // stop must follow start; otherwise the trigger is null here.
        getReloadTrigger().stop();
        // With the configuration cleared, later flag reads log an error and return false until
        // start runs again.
        setReloadTrigger(null);
        setConfiguration(null);
    }

    private static boolean getFlag(String key) {
        try {
            // A missing key gives false. A null configuration or a value that is not a boolean
            // throws, and the catch turns that into a logged false.
            return getConfiguration().getBoolean(key, false);
        } catch (Exception e) {
            LoggerHolder.getLogger().error("读取动态配置信息错误", e);
        }
        return false;
    }

    /**
     * 是否结束运行
     */
    public static boolean isAnalysisEnd() {
        return getFlag("AnalysisEnd");
    }
    /**
     * 是否立即结束运行
     */
    public static boolean isAnalysisEndForce() {
        return getFlag("AnalysisEndForce");
    }
    /**
     * 数据流分析部分是否结束运行
     */
    public static boolean isDataFlowResultEnd() {
        return getFlag("DataFlowResultEnd");
    }
    /**
     * 数据流分析部分是否立即结束运行
     */
    public static boolean isDataFlowResultEndForce() {
        return getFlag("DataFlowResultEndForce");
    }

    public static PropertiesConfiguration getConfiguration() {
        return configuration;
    }

    public static void setConfiguration(PropertiesConfiguration config) {
        configuration = config;
    }

    public static PeriodicReloadingTrigger getReloadTrigger() {
        return reloadTrigger;
    }

    public static void setReloadTrigger(PeriodicReloadingTrigger reloadingTrigger) {
        reloadTrigger = reloadingTrigger;
    }

}
