/*
 * Raised by telephone plugins; the error code and message parameters go straight to
 * ServiceException.
 */
package cn.com.midelia.commons.plugin.std.exception;

import cn.com.midelia.commons.exception.ServiceException;

public class TelephonePluginException extends ServiceException {

	private static final long serialVersionUID = 177670046179126513L;

	public TelephonePluginException(int code, Object... params) {
		super(code, params);
	}
}
