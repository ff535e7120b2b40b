package cn.com.midelia.wyt.db;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Stand-in for the host application's SpringContext, which PluginManager looks up by name. It is
 * not part of the library: this plain version hands on to a Spring ApplicationContext built from
 * applicationContext.xml on the classpath.
 */
public class SpringContext {

	private static SpringContext instance;

	private final ApplicationContext context;

	private SpringContext() {
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
	}

	public static synchronized SpringContext getInstance() {
		if (instance == null) {
			instance = new SpringContext();
		}
		return instance;
	}

	public <T> T getBean(Class<T> clazz) {
		return context.getBean(clazz);
	}
}
