/*
 * Raised by weather plugins; the error code and message parameters go straight to
 * ServiceException.
 */
package cn.com.midelia.commons.plugin.std.exception;

import cn.com.midelia.commons.exception.ServiceException;

public class WeatherPluginException extends ServiceException {

	private static final long serialVersionUID = 272499798474883887L;

	public WeatherPluginException(int code, Object... params) {
		super(code, params);
	}
}
