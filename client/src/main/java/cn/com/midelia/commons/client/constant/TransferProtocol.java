/*
 * Shared string and number constants for the client/server exchange: the JSON field names read
 * from a reply, the pagination field names, the request parameter names and the pattern for the
 * service path.
 */
package cn.com.midelia.commons.client.constant;

/**
 * 传输协议
 *
 */
public interface TransferProtocol {
	
	public static final String JSON_RESULT_KEY = "result";
	
	public static final String JSON_RET_KEY = "ret";
	
	public static final String JSON_MESSAGE_KEY = "msg";
	
	public static final String JSON_ASYNC_KEY = "async";
	
	public static final String JSON_SN_KEY = "sn";

	public static final String JSON_IS_PRIMITIVE_KEY = "isPrimitive";
	
	public static final String PAGINABLE_P_NO = "pageNo";
	
	public static final String PAGINABLE_P_SIZE = "pageSize";
	
	public static final String PAGINABLE_P_TOTAL_COUNT = "totalCount";
	
	public static final String PAGINABLE_P_RESULT = "list";
	
	/**
	 * Charset used both to encode the outgoing envelope and to decode the Base64 reply.
	 */
	public final static String HTTP_TRANSFER_ENCODING = "utf-8";
	/**
	 * service 请求参数名
	 */
	public final static String PROTOCOL_A_KEY = "a";
	
	public final static String PROTOCOL_K_KEY = "k";
	
	public final static String PROTOCOL_T_KEY = "t";
	
	public final static String PROTOCOL_V_KEY = "v";
	
	public final static String PROTOCOL_C_KEY = "c";
	
	public final static String PROTOCOL_U_KEY = "u";
	
	public final static String PROTOCOL_P_KEY = "data";
	
	/**
	 * With key im the request path ends in im.service.
	 */
	public final static String PROTOCOL_STUFFIX = "{0}.service";
	
	/**
	 * A ret equal to this counts as success; any other ret is thrown as a ServerException.
	 */
	public static final int SUCCESS = 0;

}
