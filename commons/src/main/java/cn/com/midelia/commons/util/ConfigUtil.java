/*
 * Finds properties files and resource listings either in the classpath folder or inside jars in
 * the "lib" folder beside it. getFilePath and getJarFilePath turn class loader URLs into file
 * system paths, and the lookup methods build on them. The three-argument properties lookup reads
 * the classpath file first and only scans jars whose names start with a prefix when that file is
 * absent. The two-argument wrapper stores each non-empty result in a static map keyed by file
 * name, shared by every caller until refresh empties it. The listing methods walk classpath
 * folders recursively and scan jar entries by name prefix.
 */
package cn.com.midelia.commons.util;

import cn.com.midelia.commons.config.BaseConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.apache.commons.lang.StringUtils;

/**
 * 获取配置文件
 */
public class ConfigUtil {

	private static Log log = LogFactory.getLog(ConfigUtil.class);

	/**
	 * Cache keyed by config file name. Each stored Properties also holds JAR_PREFIX_KEY with the
	 * prefix list it was looked up under, which later lookups match against.
	 */
	private static Map<String, Properties> cachedProperties = new HashMap<String, Properties>();

	public static final String JAR_FILE_PATH_PREFIX = "file:/";

	public static final String JAR_FILE_PATH_ENDFIX = "!";

	public static final String JAR_FILE_EXTENSION = ".jar";

	// 用于存储当前的properties文件来自于哪个或哪些jar包
	public static final String JAR_PREFIX_KEY = "jar.prefix";

	/**
	 * Strips a jar URL path down to the jar's file path. Example:
	 * "file:/opt/app/x.jar!/a.properties" is cut at the first "!" to "file:/opt/app/x.jar", then
	 * after "file:/" to "opt/app/x.jar", and gets "/" added back to become "/opt/app/x.jar".
	 */
	public static String getJarFilePath(String path) {
		if (path.indexOf(JAR_FILE_PATH_ENDFIX) != -1) {
			path = path.substring(0, path.indexOf(JAR_FILE_PATH_ENDFIX));
		}
		if (path.indexOf(JAR_FILE_PATH_PREFIX) != -1) {
			path = path.substring(path.indexOf(JAR_FILE_PATH_PREFIX) + JAR_FILE_PATH_PREFIX.length()); // 截取后就没有第一个"/"了
		}
		// On Windows the path starts with a drive letter such as "C:/app/x.jar", so the leading
		// slash is added only on other systems.
		if (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") == -1) {
			if (!path.startsWith("/")) {
				path = "/" + path;
			}
		}
		return path;
	}

	/**
	 * The URL's path with its %-escapes decoded (a folder "my app" stands as "my%20app" in it), for
	 * use as a file path. A path that a class loader left unescaped comes back as it is.
	 */
	public static String getFilePath(URL url) {
		try {
			// Plus signs are escaped first so that URLDecoder keeps them as literal "+" instead of
			// turning them into spaces.
			return URLDecoder.decode(url.getPath().replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return url.getPath();
		}
	}

	/**
	 * Tries each comma-separated prefix in order and stops at the first non-empty result. A cache
	 * hit needs the cached JAR_PREFIX_KEY value to contain the prefix as a substring. The whole
	 * jarPrefix list is stored as that value, so a later call with any one of the listed prefixes
	 * hits the same entry.
	 */
	public static Properties getPropertiesForClassPathOrJarFile(String jarPrefix, String configFileName) {
		String[] prefixes = null;
		if (jarPrefix.indexOf(",") != -1) {
			prefixes = jarPrefix.split(",");
		} else {
			prefixes = new String[] { jarPrefix };
		}
		for (String prefix : prefixes) {
			// 缓存中已有来自该前缀jar包的配置时直接返回
			if (cachedProperties.containsKey(configFileName)
					&& cachedProperties.get(configFileName).getProperty(JAR_PREFIX_KEY) != null
					&& cachedProperties.get(configFileName)
							.getProperty(JAR_PREFIX_KEY)
							.indexOf(prefix) != -1) {
				return cachedProperties.get(configFileName);
			}
			// The same name is used both for the classpath file and the jar entry. When the
			// classpath file exists, its content is returned whatever the prefix.
			Properties p = getPropertiesForClassPathOrJarFile(prefix, configFileName, configFileName);
			if (p != null && p.size() > 0) {
				// The marker key becomes an ordinary entry of the returned Properties, visible to
				// callers.
				p.put(JAR_PREFIX_KEY, jarPrefix);
				cachedProperties.put(configFileName, p);
				return p; // 找到一个不等于空的就返回
			}
		}
		// An empty result is not cached, so the next call searches again.
		return new Properties();
	}

	public static Properties getPropertiesForClassPathOrJarFile(String configFileName) {
		return getPropertiesForClassPathOrJarFile(BaseConfig.JAR_PREFIX, configFileName);
	}

	/**
	 * 获取执行类所在jar的完整路径名,非jar包内返回null
	 * @return String
	 */
	public static String getJarPathIfExists() {
		// The location of the code that defines this class: a jar file, or a classes folder when
		// running unpacked.
		URL url = ConfigUtil.class.getProtectionDomain().getCodeSource().getLocation();
		if (url != null) {
			String path = url.getPath();
			// Any ".jar" in the path counts, and the decoded path is then reduced to the jar's
			// file path.
			if (path.indexOf(JAR_FILE_EXTENSION) != -1) {
				return getJarFilePath(getFilePath(url));
			}
		}
		return null;
	}

	/**
	 * 先从classpath中查找属性文件，找不到时从lib目录下以jarPrefix开头的jar包中读取并合并属性
	 * @param jarPrefix 要查找的jar
	 * @param classPathFileName classpath中属性文件名
	 * @param inJarFileName jar包中属性文件名
	 * @return 读取到的属性，参数为空、lib目录不可读或读取出错时返回null
	 */
	public static Properties getPropertiesForClassPathOrJarFile(String jarPrefix, String classPathFileName,
			String inJarFileName) {
		if (StringUtils.isBlank(classPathFileName) || StringUtils.isBlank(inJarFileName)) {
			return null;
		}
		Properties config = null;
		InputStream in = null;
		String configFilePath = null;

		try {
			log.info("Looking for " + classPathFileName + " config file in classpath.");
			URL configUrl = null;
			try {
				configUrl = ConfigUtil.class.getClassLoader().getResource(".");
				// 不在classes/或bin/目录下时，改用根路径查找
				if (configUrl != null) {
					// The resource "." is only accepted when it is a classes/ or bin/ folder,
					// since the lib folder is derived from it below.
					if (!configUrl.getPath().endsWith("classes/") && !configUrl.getPath().endsWith("bin/")) {
						configUrl = ConfigUtil.class.getClassLoader().getResource("/");
					}
				}
			} catch (Throwable e) {
				try {
					configUrl = ConfigUtil.class.getClassLoader().getResource("/");
				} catch (Exception e1) {
				}
			}
			config = new Properties();
			if (configUrl != null) {
				// The classpath root URL path ends in "/", so the name is appended directly, e.g.
				// "/app/WEB-INF/classes/" + "conf.properties".
				configFilePath = getFilePath(configUrl) + classPathFileName;
				File sysConfigFile = new File(configFilePath);
				if (sysConfigFile != null && sysConfigFile.exists() && sysConfigFile.isFile()) {
					try {
						in = new FileInputStream(sysConfigFile);
						config.load(in);
						log.info("Using configuration file " + configFilePath + " in the classpath.");
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
							}
						} else {
							log.error("Could not find " + inJarFileName + " in the classpath!");
						}
					}
				} else {
					log.warn("Could not find " + classPathFileName + " in classpath.\n" + "System will use "
							+ inJarFileName + " config file in jar.");

					// When the two names differ and the in-jar resource is found, the lib directory is
					// derived from its location instead of the classpath root.
					if (!inJarFileName.equals(classPathFileName)) {
						URL inJarUrl = ConfigUtil.class.getClassLoader().getResource(inJarFileName);
						if (inJarUrl != null) {
							configUrl = inJarUrl;
							configFilePath = configUrl.getPath();
						}
					}
					// read from each jar
					File libPath = new File(new File(getFilePath(configUrl)).getParent() + File.separatorChar + "lib");
					File[] jars = libPath.listFiles();
					if (jars != null) {
						// Jar entry names have no leading slash, so "/conf.properties" must become
						// "conf.properties" for getEntry.
						if (inJarFileName.startsWith("/")) {
							inJarFileName = inJarFileName.substring(1);
						}
						for (File jar : jars) {
							if (jar.getName().startsWith(jarPrefix)) {
								String inJarPath = jar.getAbsolutePath().replace('\\', '/');
								JarFile jarFile = new JarFile(inJarPath);
								try {
									ZipEntry entry = jarFile.getEntry(inJarFileName);
									if (entry != null) {
										try {
											in = jarFile.getInputStream(entry);
											Properties p = new Properties();
											p.load(in);
											// Properties from several matching jars are merged, so
											// a key found in a later jar replaces the earlier
											// value. The order is the order listFiles returns.
											config.putAll(p);
											log.info("Loading properties file from URL[jar:file:/" + inJarPath + "!"
													+ inJarFileName + "]");
										} finally {
											if (in != null) {
												try {
													in.close();
												} catch (IOException e) {
												}
											} else {
												log.error("Could not find " + inJarFileName + " in "
														+ "the classpath!\n"
														+ "This may be due to a wrong-packaged or corrupted jar file.");
											}
										}
									}
								} finally {
									jarFile.close();
								}
							}
						}
					} else {
						// A missing or unreadable lib folder gives null, not an empty Properties.
						return null;
					}
				}
			}
		} catch (IOException e) {
			// An IOException, for example from opening a jar, discards anything merged so far and
			// gives null.
			return null;
		}
		// When no classpath base URL was found, this is an empty Properties.
		return config;
	}

	/**
	 * className in direcotry iterator,include jar files
	 * @param jarPrefix	focu-xxx-x.x.x.jar
	 * @param newLocations 将classpath或jar包中存在的 名为location的目录添加到此列表中
	 * @param location e.g. com/
	 */
	public static void interatorDirectoryForClassPathOrJarFile(String jarPrefix, List<String> newLocations,
			String location) {
		// The trailing slash is needed both for getResource on a folder and for matching jar entry
		// names, which end in "/" for directories.
		if (!location.endsWith("/")) {
			location += "/";
		}
		URL url = ConfigUtil.class.getClassLoader().getResource(location);
		if (url != null) { // 如果直接在classpath中存在对应资源
			// Each folder is added before its subfolders, depth first. Example: with "com/a/b" on
			// disk, location "com/" adds "com/", "com/a/", "com/a/b/".
			newLocations.add(location);
			String path = getFilePath(url);
			File f = new File(path);
			File[] subFiles = f.listFiles();
			if (subFiles != null) {
				for (File sfile : subFiles) {
					if (sfile.isDirectory()) {
						String nlocation = location + sfile.getName() + "/";
						interatorDirectoryForClassPathOrJarFile(jarPrefix, newLocations, nlocation);
					}
				}
			}
		} else { // classpath中不存在，需要到jar包中查找
			// Jar entries are flat, so one pass over all entries collects nested directories
			// without recursion. The same directory found in several jars is added once per jar.
			// The classes folder is found as in getPropertiesForClassPathOrJarFile: "." first, "/" as its
			// fallback. Without it, or without lib, nothing is added.
			URL classesUrl = ConfigUtil.class.getClassLoader().getResource(".");
			if (classesUrl == null || !classesUrl.getPath().endsWith("classes/") && !classesUrl.getPath().endsWith("bin/")) {
				classesUrl = ConfigUtil.class.getClassLoader().getResource("/");
			}
			File[] jars = classesUrl == null ? null
					: new File(new File(getFilePath(classesUrl)).getParent() + File.separatorChar + "lib").listFiles();
			if (location.startsWith("/")) { // relative classpath
				location = location.substring(1);
			}
			for (File jar : jars == null ? new File[0] : jars) {
				if (jar.getName().startsWith(jarPrefix)) {
					String inJarPath = jar.getAbsolutePath().replace('\\', '/');
					JarFile jarFile = null;
					try {
						jarFile = new JarFile(inJarPath);
					} catch (IOException e) {
						e.printStackTrace();
						continue;
					}
					Enumeration<JarEntry> enums = jarFile.entries();
					while (enums.hasMoreElements()) {
						JarEntry jarEntry = enums.nextElement();
						// Only explicit directory entries are collected, and they include the
						// location itself when the jar has it as an entry.
						if (jarEntry.getName().startsWith(location) && jarEntry.isDirectory()) {
							newLocations.add(jarEntry.getName());
						}
					}
					try {
						jarFile.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * 从classpath及jar包中读取指定目录下的文件
	 * @param extensions 文件扩展名，为null时不过滤
	 * @param locations 要查找的目录
	 * @return List<String>
	 */
	public static List<String> getFilesForClassPathOrJarFile(String[] extensions, String... locations) {
		List<String> mappings = new ArrayList<String>();
		String path = null;
		for (String plLocation : locations) {
			// get from classpath
			path = getFilePath(ConfigUtil.class.getClassLoader().getResource(plLocation));
			File file = new File(path);
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isFile()) {
						if (extensions == null) {
							// Names are built as location + file name, so a location is expected
							// to end in "/" to match the jar entry names it is deduplicated
							// against.
							mappings.add(plLocation + f.getName());
						} else {
							for (String extension : extensions) {
								if (f.getName().endsWith(extension)) {
									mappings.add(plLocation + f.getName());
								}
							}
						}
					}
				}
			}
			// get from jar file
			if (path.indexOf(JAR_FILE_EXTENSION) != -1) {
				path = ConfigUtil.getJarFilePath(path);
			} else {
				path = ConfigUtil.getJarPathIfExists();
			}
			if (!StringUtils.isBlank(path)) {
				JarFile jarFile = null;
				try {
					jarFile = new JarFile(new File(path));
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (jarFile != null) {
					Enumeration<JarEntry> enums = jarFile.entries();
					while (enums.hasMoreElements()) {
						JarEntry entry = enums.nextElement();
						// Unlike the classpath pass, which lists only direct children, this takes
						// every file entry under the location, nested folders included.
						if (!entry.isDirectory() && entry.getName().startsWith(plLocation)) {
							if (extensions == null) {
								// Skips names already found in the classpath pass or in an earlier
								// location.
								if (!mappings.contains(entry.getName())) {
									mappings.add(entry.getName());
								}
							} else {
								for (String extension : extensions) {
									if (entry.getName().endsWith(extension)) {
										if (!mappings.contains(entry.getName())) {
											mappings.add(entry.getName());
										}
									}
								}
							}
						}
					}
					try {
						jarFile.close();
					} catch (IOException e) {
					}
				}

			}
		}
		return mappings;
	}

	public static void refresh() {
		// Later lookups reload from disk instead of returning cached Properties.
		cachedProperties.clear();
	}

}
