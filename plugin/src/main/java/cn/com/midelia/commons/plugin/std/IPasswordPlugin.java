/*
 * Contract for a plugin that changes a user's password, reporting success.
 */
package cn.com.midelia.commons.plugin.std;

import cn.com.midelia.commons.plugin.std.exception.PasswordPluginException;

public interface IPasswordPlugin extends IPlugin {

	public boolean changePwd(String username, String oldpwd, String newpwd) throws PasswordPluginException;

}
