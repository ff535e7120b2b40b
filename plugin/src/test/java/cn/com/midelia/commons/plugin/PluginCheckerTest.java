/*
 * Builds real plugin folders while the tests run, compiling plugin sources with the system Java
 * compiler because their classes are not on the test classpath. It then runs PluginChecker once
 * and asks PluginManager what was loaded. One folder holds a weather plugin packed in a jar,
 * another holds two loose password classes. The nested Container classes fill in where no folder
 * exists or where a folder asks for them. The last tests write faulty folders and expect check to
 * refuse them.
 */
package cn.com.midelia.commons.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.midelia.commons.exception.ServiceException;
import cn.com.midelia.commons.plugin.std.IPasswordPlugin;
import cn.com.midelia.commons.plugin.std.ITelephonePlugin;
import cn.com.midelia.commons.plugin.std.entity.weather.WeatherInfo;
import cn.com.midelia.commons.util.ConfigUtil;

import cn.com.midelia.commons.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.apache.commons.logging.LogFactory;
import org.junit.BeforeClass;
import org.junit.Test;

public class PluginCheckerTest {

	/** The host container's beans. */
	public static class ContainerPassword implements IPasswordPlugin {
		public void setConfig(Properties config) {
		}

		public boolean changePwd(String username, String oldpwd, String newpwd) {
			return false;
		}
	}

	public static class ContainerTelephone implements ITelephonePlugin {
		public void setConfig(Properties config) {
		}

		public String makeCall(String... accounts) {
			return "calling " + accounts.length;
		}
	}

	/**
	 * The plugins folder sits beside the root of the compiled test classes.
	 */
	private static final File PLUGINS = new File(new File(PluginCheckerTest.class.getResource("/").getPath()).getParent(), "plugins");

	/**
	 * Builds the properties line naming the standard interface a plugin implements.
	 */
	private static String std(String name) {
		return "plugin.std=cn.com.midelia.commons.plugin.std." + name + "\n";
	}

	/** Compiles the plugin's classes (not on the test classpath) into the folder, or into a jar in it. */
	private static void plugin(String folder, String properties, String jar, String... sources) throws Exception {
		File dir = new File(PLUGINS, folder);
		// Without a jar name the classes compile straight into the plugin folder; with one they go
		// to a temporary folder and are then zipped into the jar.
		File out = jar == null ? dir : Files.createTempDirectory("plugin").toFile();
		dir.mkdirs();
		// ISO-8859-1 is the encoding Properties.load reads by default.
		Files.write(new File(dir, "plugin.properties").toPath(), properties.getBytes("ISO-8859-1"));
		String[] args = new String[sources.length + 4];
		args[0] = "-d";
		args[1] = out.getPath();
		args[2] = "-cp";
		// The compile classpath is the code location of Plugin plus that of ServiceException.
		args[3] = new File(Plugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()) + File.pathSeparator
				+ new File(ServiceException.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		for (int i = 0; i < sources.length; i++) {
			// The regex pulls out the public class name, so each file is named as javac requires,
			// e.g. SunWeather.java.
			File src = new File(out, "src/" + sources[i].replaceAll(".*public class (\\w+).*", "$1") + ".java");
			src.getParentFile().mkdirs();
			Files.write(src.toPath(), sources[i].getBytes("UTF-8"));
			args[i + 4] = src.getPath();
		}
		// A result of 0 means every source compiled.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
		// Removes the written sources so only compiled classes stay.
		new FileUtil().deleteFiles(new File(out, "src").getPath());
		if (jar != null) {
			JarOutputStream zip = new JarOutputStream(new FileOutputStream(new File(dir, jar)));
			// Every source declares package plug, so all compiled classes sit in out/plug and
			// enter the jar under that path.
			for (File cls : new File(out, "plug").listFiles()) {
				zip.putNextEntry(new ZipEntry("plug/" + cls.getName()));
				zip.write(Files.readAllBytes(cls.toPath()));
			}
			zip.close();
		}
	}

	/**
	 * Source of a password plugin whose changePwd returns the given expression.
	 */
	private static String password(String name, String rule) {
		return "package plug; public class " + name + " implements cn.com.midelia.commons.plugin.std.IPasswordPlugin {"
				+ " public void setConfig(java.util.Properties c) {}"
				+ " public boolean changePwd(String u, String o, String n) { return " + rule + "; } }";
	}

	@BeforeClass
	public static void loadPlugins() throws Exception {
		new FileUtil().deleteFiles(PLUGINS.getPath());
		// The weather plugin reads sky from its own properties and reports the length of the area
		// name as the temperature.
		plugin("weather", "plugin.name=Sun\nplugin.class=plug.SunWeather\nsky=sunny\n" + std("IWeatherPlugin"), "sun.jar",
				"package plug; import cn.com.midelia.commons.plugin.std.entity.weather.WeatherInfo; import java.util.*;"
						+ " public class SunWeather implements cn.com.midelia.commons.plugin.std.IWeatherPlugin {"
						+ " Properties c; public void setConfig(Properties c) { this.c = c; }"
						+ " public WeatherInfo getToday(String area) { WeatherInfo w = new WeatherInfo(); w.setArea(area);"
						+ " w.setWeather(c.getProperty(\"sky\")); w.setTemperature(area.length() + \"C\"); return w; }"
						+ " public List<WeatherInfo> getWeathers(String area) { return Collections.singletonList(getToday(area)); } }");
		// Two classes listed in one plugin.class value, plus container.def=true.
		plugin("password", "plugin.class=plug.LongPassword,plug.NewPassword\ncontainer.def=true\n" + std("IPasswordPlugin"), null,
				password("LongPassword", "n.length() >= 8"), password("NewPassword", "!n.equals(o)"));
		// One scan serves every test in the class.
		PluginChecker.main(new String[0]);
	}

	@Test
	public void folderPluginFromJarIsConfiguredAndAnswers() throws Exception {
		WeatherInfo today = PluginManager.getWeatherPlugin().getToday("Beijing");
		assertEquals("Beijing", today.getArea());
		assertEquals("sunny", today.getWeather());
		// "Beijing" has 7 letters, hence 7C.
		assertEquals("7C", today.getTemperature());
	}

	@Test
	public void looseClassesListedTogetherThenContainerBean() throws Exception {
		List<IPasswordPlugin> plugins = PluginManager.getPasswordPlugins();
		// The two listed loose classes come first, in their listed order, and the container bean
		// comes last.
		assertEquals(3, plugins.size());
		// "short" has 5 characters, so it fails LongPassword's rule of at least 8, but it differs
		// from "old", so it passes NewPassword.
		assertFalse(plugins.get(0).changePwd("u", "old", "short"));
		assertTrue(plugins.get(1).changePwd("u", "old", "short"));
		assertTrue(plugins.get(2) instanceof ContainerPassword);
	}

	@Test
	public void interfaceWithoutFolderGetsContainerBean() throws Exception {
		// No telephone folder exists, so ContainerTelephone answers; two accounts give calling 2.
		assertEquals("calling 2", PluginManager.getTelephonePlugin().makeCall("a", "b"));
		// neither a folder nor a container bean
		assertNull(PluginManager.getSMSPlugin());
	}

	@Test
	public void pluginsFolderBesideAClassesFolderWithASpace() throws Exception {
		// The space in "my app" checks a classes path that contains a space.
		File app = new File(Files.createTempDirectory("plugins").toFile(), "my app");
		File classes = new File(app, "classes");
		classes.mkdirs();
		// A fresh loader with no parent loads its own copy of PluginChecker, with the new classes
		// folder first on its path.
		URL[] path = { classes.toURI().toURL(), PluginChecker.class.getProtectionDomain().getCodeSource().getLocation(),
				ConfigUtil.class.getProtectionDomain().getCodeSource().getLocation(),
				LogFactory.class.getProtectionDomain().getCodeSource().getLocation() };
		// Passing true runs class initialization, and the assertion below shows that it creates
		// the plugins folder beside classes.
		Class.forName(PluginChecker.class.getName(), true, new URLClassLoader(path, null));
		assertTrue(new File(app, "plugins").isDirectory());
	}

	private static void assertCheckRefuses(String folder, String properties, String message) throws Exception {
		File dir = new File(PLUGINS, folder);
		dir.mkdirs();
		if (properties != null) {
			Files.write(new File(dir, "plugin.properties").toPath(), properties.getBytes("ISO-8859-1"));
		}
		// Clears the registry so check loads every folder afresh, meeting the existing plugins and
		// the new folder together.
		PluginManager.getAllPlugins().clear();
		try {
			PluginChecker.check();
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		} finally {
			// The faulty folder is removed even on failure, so it cannot affect other tests.
			new FileUtil().deleteFiles(dir.getPath());
		}
	}

	@Test
	public void duplicateStandardStopsTheScan() throws Exception {
		// weather2 declares the same standard as the weather folder, so the scan stops with
		// Duplicate Plugin.
		assertCheckRefuses("weather2", "plugin.class=plug.SunWeather\n" + std("IWeatherPlugin"), "Duplicate Plugin");
	}

	@Test
	public void folderWithoutPropertiesIsRefused() throws Exception {
		// With null no plugin.properties is written, leaving an empty folder.
		assertCheckRefuses("broken", null, "Invalid Plugin");
	}
}
