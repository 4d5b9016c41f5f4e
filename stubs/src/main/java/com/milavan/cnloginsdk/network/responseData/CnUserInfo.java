/*
 * Stand-in for the sign-in SDK's user info (a fastjson bean).
 */
package com.milavan.cnloginsdk.network.responseData;

public class CnUserInfo {

    private Long cnAccountId;
    private String nick;
    private String mobile;
    private CnAccountVerifyDTO cnAccountVerifyDTO;

    public Long getCnAccountId() {
        return cnAccountId;
    }

    public void setCnAccountId(Long cnAccountId) {
        this.cnAccountId = cnAccountId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public CnAccountVerifyDTO getCnAccountVerifyDTO() {
        return cnAccountVerifyDTO;
    }

    public void setCnAccountVerifyDTO(CnAccountVerifyDTO cnAccountVerifyDTO) {
        this.cnAccountVerifyDTO = cnAccountVerifyDTO;
    }
}
