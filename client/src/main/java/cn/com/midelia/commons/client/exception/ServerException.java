/*
 * Error type carrying a numeric return code, with prebuilt templates for the codes a server may
 * report. Codes 1100 to 1113 cover request validation and 1000 to 1005 cover access and account
 * states. ClientException reuses this type for its own negative codes.
 */
package cn.com.midelia.commons.client.exception;

import cn.com.midelia.commons.exception.ServiceException;

public class ServerException extends ServiceException {

	private static final long serialVersionUID = 1464882224958301448L;
	
	public final static int SERVER_EXCEPTION = 0;
	
	public final static ServerException REQUEST_PARAMS_ERROR = new ServerException(1100);
	
	public final static ServerException REQUEST_PARAMS_INVALID = new ServerException(1101);
	
	public final static ServerException REQUEST_PARAMS_A_INVALID = new ServerException(1102);
	
	public final static ServerException REQUEST_PARAMS_K_INVALID = new ServerException(1103);
	
	public final static ServerException REQUEST_PARAMS_T_INVALID = new ServerException(1104);
	
	public final static ServerException REQUEST_PARAMS_V_INVALID = new ServerException(1105);
	
	public final static ServerException REQUEST_PARAMS_C_INVALID = new ServerException(1106);
	
	public final static ServerException REQUEST_API_UNAUTHED = new ServerException(1107);
	
	public final static ServerException REQUEST_IP_UNAUTHED = new ServerException(1108);
	
	public final static ServerException REQUEST_PARAMS_SIG_INVALID = new ServerException(1109);
	
	public final static ServerException REQUEST_FREQUENCY_ULTRALIMIT = new ServerException(1110);
	
	public final static ServerException REQUEST_LIMITED_ACCESS = new ServerException(1111);
	
	public final static ServerException REQUEST_API_NOT_FOUND = new ServerException(1112);
	
	public final static ServerException REQUEST_CLIENT_VERSION_ERROR = new ServerException(1113);
	
	
	
	public final static ServerException ACCESS_DENIED_ERROR = new ServerException(1000);
	
	public final static ServerException SYSTEM_INTERNAL_ERROR = new ServerException(1001);
	
	public final static ServerException NOT_LOGINED_ERROR = new ServerException(1002);
	
	public final static ServerException ACCOUNT_LOCKED_ERROR = new ServerException(1003);
	
	public final static ServerException NOT_ENOUGH_BALANCE_ERROR = new ServerException(1004);
	
	public final static ServerException UN_OPEN_APP_ERROR = new ServerException(1005);
	
	protected ServerException() {
		super();
	}
	
	/**
	 * Protected, yet reachable from ClientException in the same package, which builds its -20 to
	 * -23 templates with it.
	 */
	protected ServerException(int retCode, Object ...args) {
		super(retCode, args);
	}
	
	/**
	 * ServiceOperator uses this for a nonzero ret. The reply's msg becomes the single format
	 * argument passed to ServiceException.
	 */
	public ServerException(int retCode, String message) {
		super(retCode, new Object[]{message});
	}
	
	/**
	 * Wraps one of the templates above together with the underlying cause.
	 */
	public ServerException(ServiceException e, Throwable throwable) {
		super(e, throwable);
	}
}
