/*
 * Finds a declared method, private ones included, by searching the given class and then each
 * superclass in turn.
 */
package cn.com.midelia.commons.util;

import java.lang.reflect.Method;

public class ReflectionUtil {

	/**
	 * 循环向上转型,获取对象的 DeclaredMethod 
	 * 
	 * @param clazz : 起始查找的类
	 * @param methodName : 父类中的方法名
	 * @param parameterTypes : 父类中的方法参数类型
	 * @return 父类中的方法对象
	 */

	public static Method getSuperMethod(Class<?> clazz, String methodName,
			Class<?>... parameterTypes) {
		// Returns null once a class with no superclass is reached, so Object itself and interfaces
		// are never searched.
		if (null != clazz.getGenericSuperclass()) {
			try {
				if (parameterTypes == null) {
					return clazz.getDeclaredMethod(methodName);
				} else {
					return clazz.getDeclaredMethod(methodName, parameterTypes);
				}
			} catch (NoSuchMethodException e) {
				// Not declared at this level, so the search moves one class up.
				return getSuperMethod(clazz.getSuperclass(), methodName,parameterTypes);
			}
		}
		return null;
	}
	
}
