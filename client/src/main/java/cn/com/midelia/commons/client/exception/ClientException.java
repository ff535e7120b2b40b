/*
 * Client-side failure type. Its constants are ServerException templates with codes -20 to -23,
 * which ServiceOperator passes with the cause and format arguments to the public constructor.
 */
package cn.com.midelia.commons.client.exception;

import cn.com.midelia.commons.exception.ServiceException;

public class ClientException extends ServiceException {

	private static final long serialVersionUID = 1464882224958301448L;
	
	public final static int CLIENT_EXCEPTION = 0;
	
	public final static ServerException CLIENT_UNPARSE_ERROR = new ServerException(-20);
	
	public final static ServerException CLIENT_PARSE_JSON_ERROR = new ServerException(-21);
	
	public final static ServerException CLIENT_IO_ERROR = new ServerException(-22);
	
	public final static ServerException CLIENT_ENCRYPT_ERROR = new ServerException(-23);
	
	protected ClientException() {
		super();
	}

	protected ClientException(int retCode, Object ...args) {
		super(retCode, args);
	}
	
	public ClientException(ServiceException e, Throwable throwable, Object ...args) {
		super(e, throwable, args);
	}
	
}
