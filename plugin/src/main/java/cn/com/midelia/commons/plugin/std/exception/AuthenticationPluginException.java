/*
 * Raised by authentication plugins; the numeric error code and its message parameters go straight
 * to ServiceException.
 */
package cn.com.midelia.commons.plugin.std.exception;

import cn.com.midelia.commons.exception.ServiceException;

public class AuthenticationPluginException extends ServiceException {

	private static final long serialVersionUID = 584009403780942696L;

	public AuthenticationPluginException(int code, Object... params) {
		super(code, params);
	}
}
