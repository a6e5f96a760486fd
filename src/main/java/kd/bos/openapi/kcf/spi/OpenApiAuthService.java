package kd.bos.openapi.kcf.spi;

import java.util.Map;

import kd.bos.openapi.security.model.Open3rdappsDto;

public interface OpenApiAuthService {

	/**
	 * The user's row, its id under "fid"; null for an unknown user.
	 */
	Map<String, String> getUserInfoByUserName(String userName);

	Open3rdappsDto getThirdAppDtoByNum(String number, String accountId);

	String getAccountIdByToken(String token);
}
