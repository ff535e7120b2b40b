/*
 * Finds the plugins directory beside the classpath root and creates it if it is absent. It then
 * builds a Plugin from each entry and registers it with PluginManager under its plugin.std value.
 * Two plugins sharing that value abort the check with an exception. loadPlugin runs after the
 * scan.
 */
package cn.com.midelia.commons.plugin;

import cn.com.midelia.commons.util.ConfigUtil;

import java.io.File;

public class PluginChecker {
	private static String PLUGINS_PATH = null;
	public static final String PLUGIN_DIR_NAME = "plugins";
	static {
		// Example: a classpath root of /app/WEB-INF/classes gives a plugins path of
		// /app/WEB-INF/plugins/.
		String classpathString = ConfigUtil.getFilePath(PluginChecker.class.getResource("/"));
		File classpath = new File(classpathString);
		PLUGINS_PATH = classpath.getParent() + File.separatorChar + PLUGIN_DIR_NAME + File.separatorChar;
		File pluginpath = new File(PLUGINS_PATH);
		if((!pluginpath.exists())||(!pluginpath.isDirectory())){
			pluginpath.mkdirs();
		}
	}
	
	public static void check() throws Exception {
		File[] plugins = new File(PLUGINS_PATH).listFiles();
		// An empty directory registers nothing, but loadPlugin still runs, so container beans are
		// still looked up.
		if (plugins != null && plugins.length > 0) {
			for (File pluginFile : plugins) {
					Plugin plugin = Plugin.buildPlugin(pluginFile);
					if (plugin != null) {
						if (PluginManager.contains(plugin)) {
							throw new Exception("Duplicate Plugin With :" + plugin.getPluginStd() + "!!");
						} else {
							PluginManager.add(plugin);
						}
					}
			}
		}
		PluginManager.loadPlugin();
	}
	
	public static void main(String[] args) throws Exception {
		check();
	}
}
