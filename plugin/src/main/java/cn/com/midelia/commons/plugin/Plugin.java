/*
 * Builds a plugin descriptor from a plugin directory. It reads plugin.properties for the name,
 * provider, container flag, implementation class list and the interface name in plugin.std. It
 * then collects class-loader URLs for each jar in the directory plus the directory itself.
 * Instances come only from buildPlugin, which sets every field once; the getters expose them, and
 * PluginManager keys plugins by the plugin.std value.
 */
package cn.com.midelia.commons.plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class Plugin {
	private String name;
	private String provider;
	private boolean containerDef = false;
	private String type;
	private Properties prop;
	private String pluginPath;
	private String pluginStd;
	private String[] pluginClass;
	private URL[] urls;

	private Plugin() {
	}

	/**
	 * Returns a directory plugin, or null for a jar file and for any other plain file, so callers
	 * must skip null results.
	 */
	public static Plugin buildPlugin(File pluginFile) throws Exception {
		if(pluginFile.isDirectory()){
			return dirPlugin(pluginFile.getPath());
		}
		else if (pluginFile.getName().endsWith(".jar")) {
			return jarPlugin(pluginFile.getPath());
		}
		return null;
	}

	private static Plugin jarPlugin(String plugin_path) throws Exception {
		System.out.println("暂不支持jar包Plugin!");
		return null;
	}

	private static Plugin dirPlugin(String plugin_path) throws Exception {
		Plugin plugin = new Plugin();
		// A directory without plugin.properties is rejected with an exception naming its path.
		String plugin_properties = plugin_path + File.separatorChar + "plugin.properties";
		File f = new File(plugin_properties);
		if (!f.exists()) {
			throw new Exception("Invalid Plugin:" + plugin_path);
		}
		Properties p = new Properties();
		// A read failure here is only printed and building goes on with whatever was loaded, so
		// the defaults below take over.
		try {
			FileInputStream in = new FileInputStream(plugin_properties);
			p.load(in);
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		plugin.name = p.getProperty("plugin.name", "Example Plugin.");
		plugin.provider = p.getProperty("provider.name", "Example Corp.");
		// The default false is turned into the string "false" for parseBoolean; any value other
		// than a case-insensitive "true" also gives false.
		plugin.containerDef = Boolean.parseBoolean(p.getProperty("container.def",plugin.containerDef+""));
		// Example: "a.B,c.D,,e.F" splits into four entries, and the third is blank, so only a.B
		// and c.D are kept; entries are not trimmed.
		String[] classes = p.getProperty("plugin.class").split(",");
		// only the class names before the first blank entry are used
		int len = classes.length;
		for(int i=0;i<classes.length;i++){
			if(StringUtils.isBlank(classes[i])){
				len = i;
				break;
			}
		}
		plugin.pluginClass = new String[len];
		for(int i=0;i<len;i++){
			plugin.pluginClass[i]=classes[i];
		}
		plugin.pluginStd = p.getProperty("plugin.std");
		plugin.prop = p;
		plugin.pluginPath = plugin_path;
		// "D" marks a plugin built from a directory.
		plugin.type = "D";
		File pluginPath = new File(plugin_path);
		File[] files = pluginPath.listFiles();
		List<String> jars = new ArrayList<String>();
		// Jar URLs follow the order listFiles returns, which the file system decides.
		for (File file : files) {
			if (file.getName().endsWith(".jar")) {
				jars.add(plugin_path + File.separatorChar + file.getName());
			}
		}
		// One slot more than the jar count, kept for the directory itself after all jars.
		plugin.urls = new URL[jars.size() + 1];
		String prefix = "file:";
		// On Windows the prefix gains a separator before the drive letter, as in
		// "file:\C:\plugins\x\a.jar"; elsewhere it is plain "file:" before an absolute path.
		if (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") != -1) {
			prefix += File.separatorChar;
		}
		int i = 0;
		for (; i < jars.size(); i++) {
			plugin.urls[i] = new URL(prefix + jars.get(i));
		}
		// Here i equals jars.size(), the last slot. The trailing slash makes URLClassLoader read the
		// directory as a folder of classes rather than as a jar.
		plugin.urls[i] = new URL(prefix + plugin_path + "/");
		return plugin;
	}

	public String getName() {
		return name;
	}

	public String getProvider() {
		return provider;
	}

	public String getType() {
		return type;
	}

	public Properties getProp() {
		return prop;
	}

	public String getPluginPath() {
		return pluginPath;
	}

	public String getPluginStd() {
		return pluginStd;
	}

	public String[] getPluginClass() {
		return pluginClass;
	}

	public URL[] getUrls() {
		return urls;
	}

	public boolean isContainerDef() {
		return containerDef;
	}

}
