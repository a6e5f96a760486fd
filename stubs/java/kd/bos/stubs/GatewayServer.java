/*
 * Stand-in for the API gateway that calls the auth filters: serves /kapi/* on embedded Jetty, on the
 * port that the system property gateway.port sets (8080 by default).
 */
package kd.bos.stubs;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

import kd.bos.auth.filter.HandleResult;
import kd.bos.auth.filter.impl.OpenAuthExtendFilter;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.kcf.context.OpenApiAuthContext;
import kd.bos.openapi.kcf.result.ResultProcessUtil;
import kd.bos.service.authorize.model.ApiCommonResult;

public class GatewayServer extends HttpServlet {

	public static void main(String[] args) throws Exception {
		Server server = new Server(Integer.getInteger("gateway.port", 8080));
		ServletContextHandler handler = new ServletContextHandler();
		handler.addServlet(GatewayServer.class, "/kapi/*");
		server.setHandler(handler);
		server.start();
		server.join();
	}

	/**
	 * Overriding service handles every HTTP method alike, unlike HttpServlet's own service, which
	 * dispatches to doGet, doPost and the rest.
	 */
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) {
		try {
			OpenApiAuthContext.getInstance(request, response);
			HandleResult<ApiCommonResult> result = new OpenAuthExtendFilter().doFilter(request, response);
			if (!result.isHandled()) {
				response.setStatus(401);
				ResultProcessUtil.processAuthResult(request, response,
						ApiCommonResult.getFailResult("401", "No auth filter handled the request."));
			} else if (result.getData().getStatus()) {
				ResultProcessUtil.processAuthResult(request, response, result.getData());
			}
			// A false status was written by the filter.
		} catch (OpenApiException e) {
			response.setStatus(400);
			ResultProcessUtil.processAuthResult(request, response, ApiCommonResult.getFailResult(e.getCode(), e.getMessage()));
		} finally {
			OpenApiAuthContext.close();
		}
	}
}
