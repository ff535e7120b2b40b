/*
 * Contract for a login plugin: authenticate takes an array of credential strings and returns a
 * result or throws. The constants 1 to 7 are error codes for missing or invalid values.
 */
package cn.com.midelia.commons.plugin.std;

import cn.com.midelia.commons.plugin.std.exception.AuthenticationPluginException;

public interface IAuthenticationPlugin extends IPlugin{

    public static final int LOGIN_NAME_NULL_OR_EMPTY_ERROR = 1;
    public static final int PASSWORD_NULL_OR_EMPTY_ERROR = 2;
    public static final int VERTIFY_CODE_NULL_OR_EMPTY_ERROR = 3;
    public static final int LOGIN_NAME_INVALID_ERROR = 4;
    public static final int PASSWORD_INVALID_ERROR = 5;
    public static final int VERTIFY_CODE__INVALID_ERROR = 6;
    public static final int LOGIN_NAME_OR_PASSWORD_ERROR = 7;
    
    public Object authenticate(String[] auth) throws AuthenticationPluginException;
}
