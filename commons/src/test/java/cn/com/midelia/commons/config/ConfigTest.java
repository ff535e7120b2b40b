/*
 * Checks settings reading: typed getters with defaults on Config, writing back, and how ConfigUtil
 * finds a properties file in the classes folder or merges it from lib jars whose names start with
 * a prefix. Results are cached, so tests call ConfigUtil.refresh() before reading again after
 * files change. One test counts open descriptors to show a jar it read is closed.
 */
package cn.com.midelia.commons.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.midelia.commons.LibJars;
import cn.com.midelia.commons.exception.ServiceException;
import cn.com.midelia.commons.util.ConfigUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.LogFactory;
import org.junit.Test;

public class ConfigTest {

	/** How many descriptors this process holds on the file (Linux). */
	private static int openOn(File file) throws Exception {
		int n = 0;
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				// A descriptor can close between listing and reading its link; that one is simply
				// not counted.
				n += Files.readSymbolicLink(fd.toPath()).equals(file.getCanonicalFile().toPath()) ? 1 : 0;
			} catch (IOException closedMeanwhile) {
			}
		}
		return n;
	}

	@Test
	public void configsReadTypedValuesAndStoreBack() {
		Config config = Config.getInstance();
		assertEquals("hello", config.get("sample.text"));
		// Missing keys give null or the given default; sample.bad does not parse as a number, so
		// number() gives null, or 7 when a default is passed.
		assertNull(config.get("sample.missing"));
		assertEquals("dflt", config.get("sample.missing", "dflt"));
		assertTrue(config.is("sample.flag"));
		assertFalse(config.is("sample.missing"));
		assertTrue(config.is("sample.missing", true));
		assertEquals(Integer.valueOf(42), config.number("sample.count"));
		assertNull(config.number("sample.missing"));
		assertNull(config.number("sample.bad"));
		assertEquals(Integer.valueOf(7), config.number("sample.bad", 7));
		assertEquals("focu-", config.getJarPrefix());
		assertEquals("3", AppConfig.getInstance().getAppVersionCode());
		assertEquals(Integer.valueOf(5000), HttpClientConfig.getInstance().number("default_connection_time_out"));

		// A fresh value each run, so a value stored by an earlier run cannot satisfy the check.
		String value = "v" + System.nanoTime();
		config.set("sample.stored", value);
		config.store();
		// Drops the cache, so the read below goes back to the stored file.
		ConfigUtil.refresh();
		assertEquals(value, ConfigUtil.getPropertiesForClassPathOrJarFile("config.properties").getProperty("sample.stored"));
	}

	@Test
	public void fileMissingFromClassesIsMergedFromPrefixedJars() throws Exception {
		File a = LibJars.write("focu-a.jar", Collections.singletonMap("merged.properties", "a=1\nshared=a\n".getBytes()));
		File b = LibJars.write("focu-b.jar", Collections.singletonMap("merged.properties", "b=2\n".getBytes()));
		// Only jars starting with focu- are merged: a gives 1 and b gives 2, while other-c's c
		// stays unset.
		LibJars.write("other-c.jar", Collections.singletonMap("merged.properties", "c=3\n".getBytes()));
		ConfigUtil.refresh();
		Properties p = ConfigUtil.getPropertiesForClassPathOrJarFile("focu-", "merged.properties");
		assertEquals("1", p.getProperty("a"));
		assertEquals("2", p.getProperty("b"));
		assertNull(p.getProperty("c"));
		// Zero means the jar was closed after it was read.
		assertEquals(0, openOn(a));

		// cached until refresh
		a.delete();
		b.delete();
		assertEquals("1", ConfigUtil.getPropertiesForClassPathOrJarFile("focu-", "merged.properties").getProperty("a"));
		ConfigUtil.refresh();
		assertNull(ConfigUtil.getPropertiesForClassPathOrJarFile("focu-", "merged.properties").getProperty("a"));
	}

	@Test
	public void classesFolderWithASpaceIsRead() throws Exception {
		// A classes folder whose path holds a space, so its URL form holds %20.
		File classes = new File(Files.createTempDirectory("settings").toFile(), "my app/classes");
		classes.mkdirs();
		Files.write(new File(classes, "spaced.properties").toPath(), "found=yes\n".getBytes());
		URL[] path = { classes.toURI().toURL(), ConfigUtil.class.getProtectionDomain().getCodeSource().getLocation(),
				LogFactory.class.getProtectionDomain().getCodeSource().getLocation(),
				StringUtils.class.getProtectionDomain().getCodeSource().getLocation() };
		// The loader has no parent and only this folder plus the jars ConfigUtil needs, so a
		// separate ConfigUtil loads there; it is called by reflection because that class differs
		// from the imported one.
		Object p = new URLClassLoader(path, null).loadClass(ConfigUtil.class.getName())
				.getMethod("getPropertiesForClassPathOrJarFile", String.class, String.class).invoke(null, "focu-", "spaced.properties");
		assertEquals("yes", ((Properties) p).getProperty("found"));
	}

	@Test
	public void prefixListIsTriedInOrder() throws Exception {
		LibJars.write("first-x.jar", Collections.singletonMap("ordered.properties", "from=first\n".getBytes()));
		LibJars.write("focu-x.jar", Collections.singletonMap("ordered.properties", "from=focu\n".getBytes()));
		ConfigUtil.refresh();
		// Prefixes are comma separated and tried in order: first- wins over focu-, and none-,
		// matching no jar, falls through to focu-; a refresh between calls clears the cached
		// result.
		assertEquals("first", ConfigUtil.getPropertiesForClassPathOrJarFile("first-,focu-", "ordered.properties").getProperty("from"));
		ConfigUtil.refresh();
		assertEquals("focu", ConfigUtil.getPropertiesForClassPathOrJarFile("none-,focu-", "ordered.properties").getProperty("from"));
	}

	@Test
	public void listsFoldersAndFilesByExtension() throws Exception {
		List<String> locations = new ArrayList<String>();
		// listing from the test classes yields the folder and its subfolder, each with a trailing
		// slash.
		ConfigUtil.interatorDirectoryForClassPathOrJarFile("focu-", locations, "listing");
		assertEquals(2, locations.size());
		assertTrue(locations.contains("listing/") && locations.contains("listing/sub/"));
		List<String> files = ConfigUtil.getFilesForClassPathOrJarFile(new String[] { ".hbm.xml" },
				locations.toArray(new String[0]));
		// Sorted before comparing, so the check does not rely on listing order.
		Collections.sort(files);
		assertEquals("[listing/a.hbm.xml, listing/sub/b.hbm.xml]", files.toString());

		// not in the classes folder: the lib jars are scanned, and a location found nowhere adds nothing
		LibJars.write("focu-listing.jar", Collections.singletonMap("jaronly/sub/", new byte[0]));
		List<String> inJars = new ArrayList<String>();
		ConfigUtil.interatorDirectoryForClassPathOrJarFile("focu-", inJars, "jaronly");
		ConfigUtil.interatorDirectoryForClassPathOrJarFile("focu-", inJars, "nowhere");
		assertEquals("[jaronly/sub/]", inJars.toString());
	}

	@Test
	public void messagesComeFromTheCommonsJar() throws Exception {
		LibJars.writeResources("focu-commons-test.jar", "cn/com/midelia/commons/exception/ServiceException.properties");
		assertEquals("未捕获的异常!",
				new ServiceException(ServiceException.UN_CATCHED_EXCEPTION, new RuntimeException()).getMessage());
		// no message for the code: the one parameter is the message
		assertEquals("only param", new ServiceException(99, "only param") {
			private static final long serialVersionUID = 1L;
		}.getMessage());
	}
}
