/*
 * Starts a local service server that answers one action, points the uaas client settings at it
 * with encryption type 1, and makes a single call through UserOperator, printing the reply. The
 * key pair from CertUtil is split between the two sides: pair[1] goes to the server and pair[0]
 * becomes the client's secret_key.
 */
package example;

import cn.com.midelia.commons.client.annotation.Operator;
import cn.com.midelia.commons.client.config.ClientConfig;
import cn.com.midelia.commons.client.service.ServiceOperator;
import cn.com.midelia.commons.exception.ServiceException;
import cn.com.midelia.commons.util.CertUtil;
import cn.com.midelia.stubs.StubServiceServer;

import java.util.Collections;

import net.sf.json.JSONObject;

/**
 * Calls the remote service once with type 1 encryption. The host's part: the stand-in server from
 * stubs/ plays the service, and the settings point uaas at it.
 */
public class Example {

	@Operator("user")
	public static class UserOperator extends ServiceOperator {
		public UserOperator() {
			// "uaas" names the ClientConfig instance whose settings main fills in below.
			super("uaas");
		}

		public JSONObject getUserInfo(String operator, Object query) throws ServiceException {
			return operator(operator, query);
		}
	}

	public static void main(String[] args) throws Exception {
		String[] pair = CertUtil.getPairCert();
		StubServiceServer server = new StubServiceServer(1, pair[1]).register("user-get-user-info",
				(action, operator, content) -> {
					JSONObject user = JSONObject.fromObject(content);
					// For id 42 asked by admin, the reply carries name user42 and askedBy admin.
					user.put("name", "user" + user.getInt("id"));
					user.put("askedBy", operator);
					return user;
				});
		ClientConfig config = ClientConfig.getInstance("uaas");
		// The address returned by start becomes the uaas.server setting the client calls.
		config.set("uaas.server", server.start());
		config.set("uaas.encrypt", "true");
		config.set("uaas.encrypt.type", "1");
		config.set("uaas.encrypt.secret_key", pair[0]);
		try {
			System.out.println("result: " + new UserOperator().getUserInfo("admin", Collections.singletonMap("id", 42)));
		} finally {
			server.stop();
		}
	}
}
