/*
 * Listens to a reloading builder and, on each RESET event, takes the builder's fresh configuration
 * and hands it to ReloadingConfigHolder. onEvent forwards every event to onReset, which returns
 * early for any other event type. If building fails with a ConfigurationException, the error is
 * logged and setConfiguration is not called.
 */
package cn.com.solbevel;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.ConfigurationBuilderEvent;
import org.apache.commons.configuration2.builder.ReloadingFileBasedConfigurationBuilder;
import org.apache.commons.configuration2.event.EventListener;
import org.apache.commons.configuration2.ex.ConfigurationException;

/**
 * 配置重新加载监听器
 */
class ConfigReloadListener implements EventListener<ConfigurationBuilderEvent> {
    private final ReloadingFileBasedConfigurationBuilder builder;

    ConfigReloadListener(ReloadingFileBasedConfigurationBuilder builder) {
        this.builder = builder;
    }

    public void onReset(ConfigurationBuilderEvent event) {
        if (event.getEventType() != ConfigurationBuilderEvent.RESET) {
            return;
        }
        try {
            // The cast requires the builder to produce a PropertiesConfiguration.
            ReloadingConfigHolder.setConfiguration((PropertiesConfiguration) builder.getConfiguration());
        } catch (ConfigurationException e) {
            LoggerHolder.getLogger().error("重新加载配置文件错误", e);
        }
    }

    @Override
    public void onEvent(ConfigurationBuilderEvent event) {
        this.onReset(event);
    }
}
