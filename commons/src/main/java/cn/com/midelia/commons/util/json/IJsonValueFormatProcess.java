/*
 * Maps one JSON value to a replacement value.
 */
package cn.com.midelia.commons.util.json;

public interface IJsonValueFormatProcess {
    Object process(Object value);
}
