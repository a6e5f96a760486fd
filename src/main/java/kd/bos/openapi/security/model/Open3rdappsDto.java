/*
 * App record returned by OpenApiAuthService.getThirdAppDtoByNum, holding its id in fid and a list
 * of user ids.
 */
package kd.bos.openapi.security.model;

import java.util.List;

public class Open3rdappsDto {
	private Long fid;
	private List<Long> agentUserIdList;

	public Long getFid() {
		return fid;
	}

	public void setFid(Long fid) {
		this.fid = fid;
	}

	public List<Long> getAgentUserIdList() {
		return agentUserIdList;
	}

	public void setAgentUserIdList(List<Long> agentUserIdList) {
		this.agentUserIdList = agentUserIdList;
	}
}
