/*
 * Plain bean with getters and setters only. appKey and secretKey make up the request and token the
 * reply, which stays null until set.
 */
package com.zenronix.nicc.robot.scoketcommon.vo;

/**
 * 令牌请求（appKey、secretKey）与应答（token）
 */
public class AccessTokenVO {

    private String appKey;

    private String secretKey;

    /**
     * RobotServerStub returns the request JSON with this field added.
     */
    private String token;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
