/*
 * Contract for a plugin that places a call for one or more accounts.
 */
package cn.com.midelia.commons.plugin.std;

import cn.com.midelia.commons.plugin.std.exception.TelephonePluginException;

public interface ITelephonePlugin extends IPlugin{
	public String makeCall(String... accounts) throws TelephonePluginException;
}
