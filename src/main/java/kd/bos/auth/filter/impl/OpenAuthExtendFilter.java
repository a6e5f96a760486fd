/*
 * Authenticates open API requests whose OpenApiAuth value is "6". It reads client_id and username,
 * maps the username to a user id, and loads the third-party app for the current data center. It
 * requires that user to be one of the app's agent users, runs an IP check, then calls a configured
 * global auth plugin over RPC. Non-"6" requests, and requests with no plugin configured, get a
 * result marked not handled. Every failure is logged, turned into a fail result and returned. All
 * request data comes from the per-thread OpenApiAuthContext, so that context must already exist
 * for the request.
 */
package kd.bos.auth.filter.impl;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.auth.filter.AuthFilter;
import kd.bos.auth.filter.HandleResult;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.constant.ResSystemType;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.util.ApiDataUtil;
import kd.bos.openapi.common.util.CollectionUtil;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.openapi.kcf.context.OpenApiAuthContext;
import kd.bos.openapi.kcf.result.ResultProcessUtil;
import kd.bos.openapi.kcf.spi.OpenApiServiceManager;
import kd.bos.openapi.kcf.utils.ApiAuthLogUtil;
import kd.bos.openapi.kcf.utils.ApiPluginRpcHelper;
import kd.bos.openapi.kcf.utils.OpenApiExceptionUtil;
import kd.bos.openapi.kcf.utils.OpenApiPluginUtil;
import kd.bos.openapi.security.model.ApiIpInfoDto;
import kd.bos.openapi.security.model.Open3rdappsDto;
import kd.bos.service.authorize.model.ApiCommonResult;
import kd.bos.service.authorize.model.AuthInfo;
import kd.bos.service.authorize.model.AuthResult;

public class OpenAuthExtendFilter extends AbstractCommonFilter implements AuthFilter {
    private static final Log log = LogFactory.getLog(OpenAuthExtendFilter.class);

    @Override
    public HandleResult<ApiCommonResult> doFilter(final HttpServletRequest request, final HttpServletResponse response) {
        // Taken before any work so the finally block measures the whole call, failures included.
        long timeST = System.currentTimeMillis();
        String authUrl = ApiDataUtil.getApiUrl(request);
        ApiCommonResult authResult = null;
        try {
            // Any other value, including a missing one, goes to the else branch and returns an
            // unhandled result.
            String openApiAuthType = getParamsFromHeaderAndQuery("OpenApiAuth");
            if ("6".equals(openApiAuthType)) {
                // This account id scopes the app lookup below and is copied into the AuthResult on
                // success.
                String accountId = OpenApiAuthContext.getContext().getCurrentCenter().getAccountId();
                String clientId = this.getParamsFromHeaderAndQuery("client_id");
                if (StringUtil.isEmpty(clientId)) {
                    throw new OpenApiException(ApiErrorCode.Data_Invalid,
                            String.format(ResManager.loadKDString("请求参数错误: %1$s为空。", "OauthTokenUtil_1", ResSystemType.KCF.getType(),
                                    new Object[0]), "clientId"), new Object[0]);
                }
                String userName = this.getParamsFromHeaderAndQuery("username");
                if (StringUtil.isEmpty(userName)) {
                    throw new OpenApiException(ApiErrorCode.Data_Invalid,
                            ResManager.loadKDString("请求参数错误：username为空。", "ApiTokenServiceImpl_15", ResSystemType.BASE.getType(), new Object[0]),
                            new Object[0]);
                }
                // The user row's "fid" becomes the agent user id; a non-numeric fid makes
                // Long.parseLong throw, which the outer catch turns into a fail result.
                Map<String, String> userInfo = OpenApiServiceManager.getOpenApiAuthService().getUserInfoByUserName(userName);
                if (userInfo == null || userInfo.get("fid") == null) {
                    throw new OpenApiException(ApiErrorCode.Data_Invalid,
                            String.format(ResManager.loadKDString("请求参数错误：username：用户无效或不可用，请修改后再试。",
                                    "ApiTokenServiceImpl_16", ResSystemType.BASE.getType(), new Object[0]), userName),
                            new Object[0]);
                }
                Long agentUserId = Long.parseLong(userInfo.get("fid"));
                Open3rdappsDto open3rdappsDto = OpenApiServiceManager.getOpenApiAuthService().getThirdAppDtoByNum(clientId,
                        accountId);
                // A null app, a null id and an id of 0 are all treated as an app that is absent or
                // not enabled.
                if (open3rdappsDto == null || open3rdappsDto.getFid() == null || open3rdappsDto.getFid() == 0L) {
                    throw new OpenApiException(ApiErrorCode.Data_Invalid, String.format(ResManager.loadKDString(
                            "请求参数错误: 第三方应用clientId： %1$s在系统中不存在或未启用。", "OauthTokenUtil_3", ResSystemType.KCF.getType(),
                            new Object[0]), clientId), new Object[0]);
                }
                // For example, with agent list [1001, 1002], a fid of "1002" passes and "1003" is
                // rejected; an empty list always rejects.
                if (CollectionUtil.isEmpty(open3rdappsDto.getAgentUserIdList())
                        || !open3rdappsDto.getAgentUserIdList().contains(agentUserId)) {
                    throw new OpenApiException(ApiErrorCode.Data_Invalid,
                            ResManager.loadKDString("第三方应用（client_id）的代理用户为空或userName不在代理用户中。",
                                    "ApiTokenServiceImpl_17", ResSystemType.BASE.getType(), new Object[0]),
                            new Object[0]);
                }
                // The IP check runs before the plugin and its return value is not read; only an
                // exception from it stops the flow.
                ApiIpInfoDto apiIpInfoDto = new ApiIpInfoDto();
                apiIpInfoDto.setIp(OpenApiAuthContext.getContext().getIp());
                apiIpInfoDto.setThirdId(open3rdappsDto.getFid());
                apiIpInfoDto.setAccountId(OpenApiAuthContext.getContext().getCurrentCenter().getAccountId());
                OpenApiServiceManager.getApiGateService().checkIP(apiIpInfoDto);
                AuthInfo authInfo = new AuthInfo();
                authInfo.setAuthType("6");
                authInfo.setThirdAppNumber(clientId);
                // Starts with null data; it is returned either unhandled when no plugin is
                // configured or carrying the plugin result.
                HandleResult<ApiCommonResult> handleResult = HandleResult.getHandleResult(null);
                final Map<String, String> pluginMap = OpenApiPluginUtil.getAuthPluginClass("api_global_authplugin",
                        OpenApiAuthContext.getContext().getCurrentCenter().getAccountId());
                String plugin = pluginMap.get("api_global_authplugin");
                String appId = pluginMap.get("api_global_pluginappid");
                // Both the plugin class and its app id are required. If either is missing, the
                // request is left unhandled even though the app and user checks passed.
                if (StringUtil.isEmpty(plugin) || StringUtil.isEmpty(appId)) {
                    handleResult.setHandled(false);
                    return handleResult;
                }
                try {
                    // The plugin gets a DTO built from the context's headers, body, query,
                    // account, tenant and IP.
                    ApiCommonResult<AuthResult> apiCommonResult = (ApiCommonResult) ApiPluginRpcHelper.authExt(appId, plugin,
                            OpenApiAuthContext.getContext().createCustomRequestDto());
                    // A null result or a false status becomes HTTP_UNAUTHORIZED; a null result
                    // contributes an empty message.
                    if (apiCommonResult == null || !apiCommonResult.getStatus()) {
                        throw new OpenApiException(ApiErrorCode.HTTP_UNAUTHORIZED,
                                String.format(ResManager.loadKDString("API认证插件认证未通过。message: %1$s",
                                        "OpenAuthExtendFilter_0", ResSystemType.KCF.getType(), new Object[0]),
                                        apiCommonResult == null ? "" : apiCommonResult.getMessage()),
                                new Object[0]);
                    }
                    // Whatever data the plugin returned is replaced by an AuthResult built from
                    // the values validated above.
                    AuthResult authResultItem = new AuthResult();
                    authResultItem.setThirdId(open3rdappsDto.getFid());
                    authResultItem.setAgentUserId(agentUserId);
                    authResultItem.setThirdAppNumber(clientId);
                    authResultItem.setAccountId(accountId);
                    authResultItem.setAuthType("6");
                    apiCommonResult.setData(authResultItem);
                    handleResult.setData(apiCommonResult);
                    return handleResult;
                } catch (Exception e) {
                    // An OpenApiException with code "401" passes through unchanged. Every other
                    // exception from the plugin block is wrapped as PLUGIN_ERROR with the cause
                    // attached.
                    if (e instanceof OpenApiException) {
                        OpenApiException apiException = (OpenApiException) e;
                        if (ApiErrorCode.HTTP_UNAUTHORIZED.getStatusCode().equals(apiException.getCode())) {
                            throw apiException;
                        }
                    }

                    String msg = String.format(ResManager.loadKDString("认证插件执行异常， error:%1$s。",
                            "OpenAuthExtendFilter_1", ResSystemType.KCF.getType(), new Object[0]), e.getMessage());
                    throw new OpenApiException(ApiErrorCode.PLUGIN_ERROR, msg, new Object[]{e});
                }
            } else {
                // Requests of other auth types are not processed here.
                HandleResult<ApiCommonResult> unhandledResult = HandleResult.getHandleResult(null);
                unhandledResult.setHandled(false);
                return unhandledResult;
            }
        } catch (final Throwable e) {
            // Catching Throwable means validation errors, plugin errors and runtime failures all
            // end here. The result is built with the HTTP_BAD_REQUEST status code, given to the
            // exception handler and then to the result processor, and returned instead of
            // rethrown.
            String msg = "----ApiAuthorizeService OpenApi Auth Failed. error:" + e.getMessage();
            log.error(msg, e);
            authResult = ApiCommonResult.getFailResult(ApiErrorCode.HTTP_BAD_REQUEST.getStatusCode(), msg);
            OpenApiExceptionUtil.handleAuthException(e, response, authResult);
            ResultProcessUtil.processAuthResult(request, response, authResult);
            return HandleResult.getHandleResult(authResult);
        } finally {
            // The audit log entry is written only when some step stored a non-null "errorCode" in
            // the context's extension parameters.
            int timeCost = (int) (System.currentTimeMillis() - timeST);
            if (OpenApiAuthContext.getContext().isParamErrorCode()) {
                ApiAuthLogUtil.writeAuthApiLog(authUrl, timeCost);
            }
        }
    }
}
