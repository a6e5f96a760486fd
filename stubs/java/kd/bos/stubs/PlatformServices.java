/*
 * Stand-in for the platform's auth and gateway services, over the users, apps and tokens of
 * stubs/platform.json.
 */
package kd.bos.stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.kcf.spi.ApiGateService;
import kd.bos.openapi.kcf.spi.OpenApiAuthService;
import kd.bos.openapi.security.model.ApiIpInfoDto;
import kd.bos.openapi.security.model.Open3rdappsDto;

/**
 * Each lookup reads the JSON that Platform caches; an unknown user, app number or token yields
 * null, and checkIP throws OpenApiException for an IP missing from a non-empty list.
 */
public class PlatformServices implements OpenApiAuthService, ApiGateService {

	@Override
	public Map<String, String> getUserInfoByUserName(String userName) {
		String fid = Platform.text("users", userName);
		return fid == null ? null : Collections.singletonMap("fid", fid);
	}

	@Override
	public Open3rdappsDto getThirdAppDtoByNum(String number, String accountId) {
		JsonNode app = Platform.app("number", number, accountId);
		if (app == null) {
			return null;
		}
		Open3rdappsDto dto = new Open3rdappsDto();
		dto.setFid(app.path("fid").asLong());
		List<Long> agentUserIds = new ArrayList<>();
		app.path("agentUserIds").forEach(id -> agentUserIds.add(id.asLong()));
		dto.setAgentUserIdList(agentUserIds);
		return dto;
	}

	@Override
	public String getAccountIdByToken(String token) {
		return Platform.text("tokens", token);
	}

	/**
	 * An app with no IP list allows any IP.
	 */
	@Override
	public boolean checkIP(ApiIpInfoDto ipInfo) {
		JsonNode ips = Platform.app("fid", String.valueOf(ipInfo.getThirdId()), ipInfo.getAccountId()).path("ips");
		if (ips.size() > 0 && !Platform.contains(ips, ipInfo.getIp())) {
			throw new OpenApiException(ApiErrorCode.HTTP_UNAUTHORIZED, "IP " + ipInfo.getIp() + " is not allowed for this app.");
		}
		return true;
	}
}
