/*
 * Holds registered Plugin descriptors keyed by plugin.std and, after loadPlugin, lists of live
 * instances keyed by interface. For each of the six known interfaces, loadPlugin instantiates the
 * matching directory plugin's classes in their own URLClassLoader and hands them the plugin's
 * properties through setConfig. When no directory plugin exists, or it sets container.def,
 * loadPlugin also appends a bean fetched reflectively from the Spring context class. add and
 * contains must be used before loadPlugin, and the getters see results only after it.
 */
package cn.com.midelia.commons.plugin;

import cn.com.midelia.commons.plugin.std.IAuthenticationPlugin;
import cn.com.midelia.commons.plugin.std.IPasswordPlugin;
import cn.com.midelia.commons.plugin.std.ISMSPlugin;
import cn.com.midelia.commons.plugin.std.ITelephonePlugin;
import cn.com.midelia.commons.plugin.std.IUserGradeConverterPlugin;
import cn.com.midelia.commons.plugin.std.IWeatherPlugin;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

public class PluginManager {

	private static Log log = LogFactory.getLog(PluginManager.class);

	/**
	 * Keyed by plugin.std, so loadPlugin only picks up a plugin whose value equals the fully
	 * qualified name of one of the interfaces in plugins.
	 */
	private static HashMap<String, Plugin> allPlugins = new HashMap<String, Plugin>();

	public static HashMap<String, Plugin> getAllPlugins() {
		return allPlugins;
	}

	/**
	 * A later plugin with the same plugin.std replaces the earlier one, which is why PluginChecker
	 * calls contains first.
	 */
	public static void add(Plugin plugin) {
		allPlugins.put(plugin.getPluginStd(), plugin);
	}

	public static boolean contains(Plugin plugin) {
		return allPlugins.containsKey(plugin.getPluginStd());
	}

	/**
	 * Only these interfaces are ever loaded, in this order.
	 */
	private static Class<?>[] plugins = { IPasswordPlugin.class, IAuthenticationPlugin.class, IWeatherPlugin.class,
			ISMSPlugin.class, IUserGradeConverterPlugin.class, ITelephonePlugin.class };
	/**
	 * Each list holds the directory plugin's instances first, in plugin.class order, then the
	 * container bean if one was added.
	 */
	private static Hashtable<Class<?>, List<?>> pluginMaps = new Hashtable<Class<?>, List<?>>();
	/**
	 * ctxInstance and getBean are resolved once, on the first container lookup, and ctxInvoke
	 * records success so later interfaces reuse them.
	 */
	private static Object ctxInstance;
	private static Method getBean;
	private static boolean ctxInvoke = false;
	public static final String SPRING_CONTEXT_CLASS_QUALIFIED_NAME = "cn.com.midelia.wyt.db.SpringContext";
	@SuppressWarnings("unchecked")
	public static void loadPlugin() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		for (Class<?> clazz : plugins) {
			Plugin plugin = null;
			if (allPlugins.containsKey(clazz.getName())) {
				plugin = allPlugins.get(clazz.getName());
				// The interface's own loader is the parent, so plugin classes share the host's
				// interface type and the casts in the getters hold.
				URLClassLoader urlClassLoader = new URLClassLoader(plugin.getUrls(), clazz.getClassLoader());
				List<Object> plugins = new ArrayList<Object>();
				String[] pluginClasses = plugin.getPluginClass();
				for (String pluginClass : pluginClasses) {
					// Needs a public no-argument constructor; a failure to load or create the
					// class leaves loadPlugin and stops the remaining interfaces.
					Object o = urlClassLoader.loadClass(pluginClass).newInstance();
					try {
						// setConfig is looked up on the concrete class; if it is missing or
						// throws, the error is printed and the instance is still added.
						o.getClass().getMethod("setConfig", Properties.class).invoke(o, plugin.getProp());
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
					plugins.add(o);
				}
				pluginMaps.put(clazz, plugins);
			}
			// no directory plugin, or the plugin asks for the container's bean as well
			if (plugin == null || plugin.isContainerDef()) {
				if (!ctxInvoke) {
					try {
						// Any other failure, such as the context class being absent, skips the
						// container bean for this interface; the lookup is tried again for the
						// next one.
						try {
							Class<?> springContextClazz = PluginManager.class.getClassLoader().loadClass(SPRING_CONTEXT_CLASS_QUALIFIED_NAME);
							Method getInstance = springContextClazz.getDeclaredMethod("getInstance");
							// getInstance is called as a static method, so the target argument
							// plays no part.
							ctxInstance = getInstance.invoke(springContextClazz);
							getBean = ctxInstance.getClass().getMethod("getBean", Class.class);
							ctxInvoke = true;
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						continue;
					}
					// a context without getInstance or getBean is skipped as one that cannot be loaded
					if (!ctxInvoke) {
						continue;
					}
				}
				try {
					// Only an InvocationTargetException from getBean is caught, logged as a
					// warning and leaves the list as it was.
					Object clazzInstance = getBean.invoke(ctxInstance, clazz);
					List<Object> plugins = null;
					// Example: one plugin class with container.def=true yields a list of two, with
					// the plugin instance at index 0 and the bean at index 1.
					if ((plugin == null) || (!pluginMaps.containsKey(clazz))) {
						plugins = new ArrayList<Object>();
					} else {
						plugins = (List<Object>) pluginMaps.get(clazz);
					}
					plugins.add(clazzInstance);
					pluginMaps.put(clazz, plugins);
				} catch (InvocationTargetException e) {
					if (log.isWarnEnabled())
						log.warn("Plugin " + clazz.getName() + " Not Found !!!");
				}
			}
		}
	}
	/**
	 * This and the single getters return null when nothing was loaded for the interface.
	 */
	public static List<IPasswordPlugin> getPasswordPlugins() {
		// Gives the whole list, so callers get both directory instances and any container bean.
		return (List<IPasswordPlugin>) pluginMaps.get(IPasswordPlugin.class);
	}
	/**
	 * Each single getter returns index 0, so a directory plugin instance takes precedence over a
	 * container bean.
	 */
	public static IAuthenticationPlugin getAuthenticationPlugin(){
		if(pluginMaps.get(IAuthenticationPlugin.class) != null && pluginMaps.get(IAuthenticationPlugin.class).size()>0){
			return (IAuthenticationPlugin) pluginMaps.get(IAuthenticationPlugin.class).get(0);
		}
		return null;
	}
	public static IWeatherPlugin getWeatherPlugin(){
		if(pluginMaps.get(IWeatherPlugin.class) != null && pluginMaps.get(IWeatherPlugin.class).size()>0){
			return (IWeatherPlugin) pluginMaps.get(IWeatherPlugin.class).get(0);
		}
		return null;
	}
	public static ISMSPlugin getSMSPlugin(){
		if(pluginMaps.get(ISMSPlugin.class) != null && pluginMaps.get(ISMSPlugin.class).size()>0){
			return (ISMSPlugin) pluginMaps.get(ISMSPlugin.class).get(0);
		}
		return null;
	}
	public static ITelephonePlugin getTelephonePlugin(){
		if(pluginMaps.get(ITelephonePlugin.class) != null && pluginMaps.get(ITelephonePlugin.class).size()>0){
			return (ITelephonePlugin) pluginMaps.get(ITelephonePlugin.class).get(0);
		}
		return null;
	}
	public static IUserGradeConverterPlugin getUserGradeConverterPlugin(){
		if(pluginMaps.get(IUserGradeConverterPlugin.class) != null && pluginMaps.get(IUserGradeConverterPlugin.class).size()>0){
			return (IUserGradeConverterPlugin) pluginMaps.get(IUserGradeConverterPlugin.class).get(0);
		}
		return null;
	}
}
