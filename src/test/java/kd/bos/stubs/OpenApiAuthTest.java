package kd.bos.stubs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import kd.bos.auth.filter.HandleResult;
import kd.bos.auth.filter.impl.OpenAuthExtendFilter;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.kcf.context.OpenApiAuthContext;
import kd.bos.openapi.security.model.ApiAuthCustomRequestDto;
import kd.bos.service.authorize.model.ApiCommonResult;

class OpenApiAuthTest {
	private final MockHttpServletResponse response = new MockHttpServletResponse();

	private static MockHttpServletRequest request(String uri, String... headers) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", uri);
		for (int i = 0; i < headers.length; i += 2) {
			request.addHeader(headers[i], headers[i + 1]);
		}
		return request;
	}

	private static MockHttpServletRequest withBody(MockHttpServletRequest request, String contentType, String body) {
		request.setContentType(contentType);
		request.addHeader("Content-Type", contentType);
		request.setContent(body.getBytes(StandardCharsets.UTF_8));
		return request;
	}

	// The context stays bound until tearDown, so tests can read it after the filter.
	private HandleResult<ApiCommonResult> filter(MockHttpServletRequest request) {
		OpenApiAuthContext.getInstance(request, response);
		return new OpenAuthExtendFilter().doFilter(request, response);
	}

	private static String account(MockHttpServletRequest request) {
		return OpenApiAuthContext.getInstance(request, new MockHttpServletResponse()).getCurrentCenter().getAccountId();
	}

	@AfterEach
	void tearDown() {
		OpenApiAuthContext.close();
	}

	@Test
	void agentUserPassesThroughGateway() throws Exception {
		new GatewayServer().service(request("/kapi/v2/bill", "OpenApiAuth", "6", "client_id", "erp", "username", "agent",
				"x-sample-key", "sample-secret"), response);
		assertEquals(200, response.getStatus());
		assertEquals("{\"status\":true,\"errorCode\":\"0\",\"message\":null,\"data\":{\"thirdId\":501,\"agentUserId\":1001,"
				+ "\"thirdAppNumber\":\"erp\",\"accountId\":\"100\",\"authType\":\"6\"}}", response.getContentAsString());
		assertNull(OpenApiAuthContext.getContext());
	}

	@Test
	void badInputIsRefused() throws Exception {
		String[][] cases = { { "400", "clientId为空", "username", "agent" }, { "400", "username为空", "client_id", "erp" },
				{ "400", "用户无效", "client_id", "erp", "username", "nobody" },
				{ "400", "10x1", "client_id", "erp", "username", "broken" },
				{ "400", "zzz在系统中不存在", "client_id", "zzz", "username", "agent" },
				{ "400", "不在代理用户中", "client_id", "erp", "username", "clerk" },
				{ "401", "203.0.113.9 is not allowed", "client_id", "erp", "username", "agent", "X-Forwarded-For", "203.0.113.9" } };
		for (String[] c : cases) {
			MockHttpServletRequest request = request("/kapi/v2/bill", Arrays.copyOfRange(c, 2, c.length));
			request.addHeader("OpenApiAuth", "6");
			response.reset();
			HandleResult<ApiCommonResult> result = filter(request);
			assertTrue(result.isHandled());
			assertFalse(result.getData().getStatus());
			assertEquals(c[0], OpenApiAuthContext.getContext().getParamExt("errorCode"));
			assertEquals(Integer.parseInt(c[0]), response.getStatus());
			assertTrue(response.getContentAsString().contains(c[1]), response.getContentAsString());
		}
	}

	@Test
	void pluginRefusalAndMissingPlugin() throws Exception {
		String[] headers = { "OpenApiAuth", "6", "client_id", "erp", "username", "agent", "x-sample-key", "wrong" };
		assertEquals("401", filter(request("/kapi/v2/bill", headers)).getData().getErrorCode());
		assertTrue(response.getContentAsString().contains("x-sample-key is missing or wrong"));
		headers[7] = "sample-secret";
		MockHttpServletRequest missing = request("/kapi/v2/bill", headers);
		missing.addHeader("accountId", "300");
		assertEquals("500", filter(missing).getData().getErrorCode());
	}

	@Test
	void otherRequestsAreNotHandled() {
		String[] agent = { "client_id", "erp", "username", "agent" };
		assertFalse(filter(request("/kapi/v2/bill", agent)).isHandled());
		MockHttpServletRequest other = request("/kapi/v2/bill", agent);
		other.addHeader("OpenApiAuth", "2");
		assertFalse(filter(other).isHandled());
		MockHttpServletRequest noPlugin = request("/kapi/v2/bill", agent);
		noPlugin.addHeader("OpenApiAuth", "6");
		noPlugin.addHeader("accountId", "200");
		assertFalse(filter(noPlugin).isHandled());
	}

	@Test
	void dataCenterIsChosen() {
		MockHttpServletRequest both = request("/kapi/v2/bill", "OpenApiAuth", "6", "accountId", "200");
		both.setQueryString("accountId=300");
		assertEquals("200", account(both));
		MockHttpServletRequest query = request("/kapi/v2/bill", "OpenApiAuth", "6");
		query.setQueryString("accountId=300");
		assertEquals("300", account(query));
		assertEquals("200", account(withBody(request("/kapi/oauth2/getToken"), "application/json", "{\"accountId\":\"200\"}")));
		assertEquals("200", account(withBody(request("/kapi/oauth2/getToken"), "application/json", "{\"accountId\":200}")));
		assertEquals("200", account(request("/kapi/v2/bill", "access_token", "token-b")));
		assertEquals("100", account(request("/kapi/v2/bill")));
		OpenApiAuthContext.close();
		OpenApiException e = assertThrows(OpenApiException.class,
				() -> account(request("/kapi/v2/bill", "OpenApiAuth", "6", "accountId", "999")));
		assertEquals("400", e.getCode());
		assertTrue(e.getMessage().contains("获取数据中心异常"));
		assertNull(OpenApiAuthContext.getContext());
	}

	@Test
	void pluginRequestCarriesTheRequest() {
		MockHttpServletRequest request = withBody(request("/kapi/v2/bill", "OpenApiAuth", "6"), "application/json", "{\"k\":\"v\"}");
		request.setQueryString("a=1");
		ApiAuthCustomRequestDto dto = OpenApiAuthContext.getInstance(request, response).createCustomRequestDto();
		assertEquals("6", dto.getHeaders().get("openapiauth"));
		assertEquals("{\"k\":\"v\"}\r\n", dto.getBody());
		assertEquals("{a=1}", dto.getQueryMap().toString());
		assertEquals("a=1", dto.getQueryString());
		assertEquals("/v2/bill", dto.getUrl());
		assertEquals("100", dto.getAccountId());
		assertEquals("tenant-a", dto.getTenantId());
		assertEquals("127.0.0.1", dto.getIp());
		assertEquals("{k=v}", dto.getBodyMap().toString());
		OpenApiAuthContext.close();
		request = withBody(request("/kapi/v2/bill", "OpenApiAuth", "6"), "application/json", "[1]");
		assertNull(OpenApiAuthContext.getInstance(request, response).createCustomRequestDto().getBodyMap());
	}

	@Test
	void requestRules() {
		MockHttpServletRequest request = request("/kapi/v2/bill;id=7;no=A", "OpenApiAuth", "6");
		request.setQueryString("flag&a=b=c&x=1&x=2&CLIENT_ID=c&Other=o");
		request.addParameter("f", "1");
		request.addParameter("m", "1", "2");
		OpenApiAuthContext context = OpenApiAuthContext.getInstance(request, response);
		assertEquals("{Other=o, client_id=c, x=2}", new TreeMap<>(context.getQueryMap()).toString());
		assertEquals(Arrays.asList("id", "no", "f", "m"), context.getParametersList());
		assertEquals("1", context.getContextMap().get("f"));
		assertArrayEquals(new String[] { "1", "2" }, (String[]) context.getContextMap().get("m"));
		assertNull(context.getContextMap().get("Request.Arg0"));
		OpenApiAuthContext.close();
		assertTrue(context.getContextMap().isEmpty() && context.getParametersList().isEmpty());
		assertNull(OpenApiAuthContext.getContext());

		context = OpenApiAuthContext.getInstance(withBody(request("/kapi/v2/bill", "OpenApiAuth", "6"), "text/plain", "{\n}"), response);
		assertEquals("{\r\n}\r\n", context.getBody());
		assertEquals("{\r\n}\r\n", context.getContextMap().get("Request.Arg0"));
		context = OpenApiAuthContext.getInstance(withBody(request("/kapi/v2/bill", "OpenApiAuth", "6"), "application/json", "{"), response);
		assertFalse(context.getContextMap().containsKey("Request.Arg0"));
	}

	@Test
	void headerWinsOverQuery() throws Exception {
		MockHttpServletRequest request = request("/kapi/v2/bill", "username", "nobody");
		request.setQueryString("openapiauth=6&CLIENT_ID=erp&username=agent");
		filter(request);
		assertTrue(response.getContentAsString().contains("用户无效"));
	}
}
