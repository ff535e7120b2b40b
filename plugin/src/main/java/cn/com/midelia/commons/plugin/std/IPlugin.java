/*
 * Base contract; PluginManager hands each instance its plugin.properties through setConfig.
 */
package cn.com.midelia.commons.plugin.std;

import java.util.Properties;

public interface IPlugin {
	public void setConfig(Properties config);
}
