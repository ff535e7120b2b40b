/*
 * Raised by password plugins; the error code and message parameters go straight to
 * ServiceException.
 */
package cn.com.midelia.commons.plugin.std.exception;

import cn.com.midelia.commons.exception.ServiceException;

public class PasswordPluginException extends ServiceException {

	private static final long serialVersionUID = 692382345608140451L;

	public PasswordPluginException(int code, Object... params) {
		super(code, params);
	}
}
