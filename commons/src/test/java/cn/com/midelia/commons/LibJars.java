package cn.com.midelia.commons;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * Test helper: writes jars into the lib folder beside the classes folder (target/lib beside
 * target/test-classes), as an application keeps its focu-*.jar files.
 */
public class LibJars {

	public static File libDir() {
		File classes = new File(LibJars.class.getClassLoader().getResource(".").getPath());
		File lib = new File(classes.getParentFile(), "lib");
		lib.mkdirs();
		return lib;
	}

	/** Writes the named entries with the given contents. */
	public static File write(String jarName, Map<String, byte[]> entries) throws Exception {
		File jar = new File(libDir(), jarName);
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		for (Map.Entry<String, byte[]> e : entries.entrySet()) {
			out.putNextEntry(new ZipEntry(e.getKey()));
			out.write(e.getValue());
		}
		out.close();
		return jar;
	}

	/** Writes classpath resources, as the module's own jar would hold them. */
	public static File writeResources(String jarName, String... resources) throws Exception {
		Map<String, byte[]> entries = new HashMap<String, byte[]>();
		for (String name : resources) {
			InputStream in = LibJars.class.getClassLoader().getResourceAsStream(name);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				bytes.write(b);
			}
			in.close();
			entries.put(name, bytes.toByteArray());
		}
		return write(jarName, entries);
	}
}
