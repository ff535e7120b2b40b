/*
 * Raised by SMS plugins; the error code and message parameters go straight to ServiceException.
 */
package cn.com.midelia.commons.plugin.std.exception;

import cn.com.midelia.commons.exception.ServiceException;

public class SMSPluginException extends ServiceException {

	private static final long serialVersionUID = 700327127458720305L;

	public SMSPluginException(int code, Object... params) {
		super(code, params);
	}
}
