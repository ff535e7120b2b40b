/*
 * Builds json-lib JsonConfig objects that replace values of one chosen class with another value
 * while a bean is serialized to JSON, mainly dates turned into formatted text. The date methods
 * wrap a SimpleDateFormat pattern in an IJsonValueFormatProcess callback and pass it with the
 * target class to newBeanValueFormatProcessJsonConfig. That method registers a JsonValueProcessor
 * that sends both property values and array values to the callback. Each call returns a new
 * config, and no state is shared between configs.
 */
package cn.com.midelia.commons.util;

import cn.com.midelia.commons.util.json.IJsonValueFormatProcess;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

public class JSONUtil {
  /**
   * 按默认格式 yyyy-MM-dd 输出 java.util.Date 类型的JSON
   * 
   * @return
   */
  public static JsonConfig formatUtilDate() {
    // Same as calling the pattern overload with yyyy-MM-dd, so only the date part is written and
    // the time of day is dropped.
    return formatUtilDate("yyyy-MM-dd"); 
}

/**
 * 指定格式解析输出JSON
 * @param format
 * @return
 */
public static JsonConfig formatUtilDate(final String format) {
    return JSONUtil.newBeanValueFormatProcessJsonConfig(Date.class,
            new IJsonValueFormatProcess() {
                public Object process(Object value) {
                    if (value == null) {
                        return null;
                    }
                    if (value instanceof Date) {
                        // A new SimpleDateFormat is built on each call, so no formatter is shared
                        // between values. A bad pattern fails here, when the first Date is
                        // written, not when the config is created.
                        return new SimpleDateFormat(format).format(value);
                    }
            // Values that are not Dates pass through unchanged.
            return value; 
                }
            });    
}

/**
 * 按默认格式 yyyy-MM-dd 输出 java.sql.Date 类型的JSON
 * 
 * @return
 */
public static JsonConfig formatSqlDate() {
    return formatSqlDate("yyyy-MM-dd"); 
}

/**
 * 指定格式解析输出JSON
 * @param format
 * @return
 */
public static JsonConfig formatSqlDate(final String format) {
    return JSONUtil.newBeanValueFormatProcessJsonConfig(java.sql.Date.class,
            new IJsonValueFormatProcess() {
                public Object process(Object value) {
                    if (value == null) {
                        return null;
                    }
                    if (value instanceof java.sql.Date) {
                        return new SimpleDateFormat(format).format(value);
                    }
                    return value; 
                }
            });    
}

/**
 * 格式特定类型JSON
 * @param formatPropertyType
 * @param jsonValueFormatProcess
 * @return
 */
public static JsonConfig newBeanValueFormatProcessJsonConfig(
      Class<?> formatPropertyType,
      final IJsonValueFormatProcess jsonValueFormatProcess) {
    JsonConfig cfg = new JsonConfig();
    cfg.registerJsonValueProcessor(formatPropertyType,
            new JsonValueProcessor() {
                public Object processObjectValue(String key, Object value,
                        JsonConfig jsonConfig) {
                    // The property key and the config are ignored; only the value reaches the
                    // callback.
                    return jsonValueFormatProcess.process(value);
                }

                public Object processArrayValue(Object array,
                        JsonConfig jsonConfig) {
                    // The whole array object is handed over; the date callbacks return it
                    // unchanged because an array is not a Date.
                    return jsonValueFormatProcess.process(array);
                }
            });
    return cfg;
}

}
