/*
 * Holds a login result on top of BaseRet's ret, flag and msg. It carries the platform code, open
 * id, nickname, pf values, timestamps, user and login type, registration channel and a list of
 * typed tokens. The copy constructor and copy() make new UserToken objects for each source token.
 * The token getters choose the token type from the platform, using type codes 1 to 6 that match
 * the names printed by toString, and return a fresh UserToken when none matches rather than null.
 */
package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;

import java.util.Vector;

public class UserLoginRet extends BaseRet {
    public int platform = ePlatform.None.val();
    public String open_id = "";
    public String nick_name = "";
    @YSDKSupportVersion("1.2.0")
    private int user_type = USER_TYPE_OLD;
    /**
     * Starts as DEFAULT_CHANNEL until the login module sets a registration channel.
     */
    private String reg_channel = DEFAULT_CHANNEL;
    @YSDKSupportVersion("1.2.4")
    private int login_type = LOGIN_TYPE_AUTH;
    public String pf = "";
    public String pf_key = "";
    public long create_timestamp = 0;
    public long update_timestamp = 0;
    /**
     * Vector of UserToken entries, each with a type code, value and expiration.
     */
    public Vector<UserToken> token = new Vector<UserToken>();

    public final static String DEFAULT_CHANNEL = "00000000";
    public final static int USER_TYPE_OLD = 0;
    public final static int USER_TYPE_NEW = 1;
    public final static int LOGIN_TYPE_AUTH = 0;
    public final static int LOGIN_TYPE_AUTO = 1;
    public final static int LOGIN_TYPE_TIMER = 2;
    public final static int LOGIN_TYPE_LOGOUT = 3;

    public UserLoginRet(int retCode, int flag, String msg, int platform) {
        super(retCode, flag, msg);
        this.platform = platform;
    }

    public UserLoginRet() {
    }

    public UserLoginRet(UserLoginRet userRet) {
        super(userRet);
        // With a null source only the BaseRet part is handled and every field here keeps its
        // default.
        if (null != userRet) {
            this.platform = userRet.platform;
            this.open_id = userRet.open_id;
            this.user_type = userRet.user_type;
            this.reg_channel = userRet.reg_channel;
            this.login_type = userRet.login_type;
            this.pf = userRet.pf;
            this.pf_key = userRet.pf_key;
            this.create_timestamp = userRet.create_timestamp;
            this.update_timestamp = userRet.update_timestamp;
            this.nick_name = userRet.nick_name;
            for (UserToken tk : userRet.token) {
                this.token.add(new UserToken(tk));
            }
        }
    }

    /**
     * Unlike a fresh copy, the token list is not cleared first, so a target holding 2 tokens and a
     * source with 3 ends up with 5.
     */
    public void copy(UserLoginRet userRet) {
        super.copy(userRet);
        if (null != userRet) {
            this.platform = userRet.platform;
            this.open_id = userRet.open_id;
            this.user_type = userRet.user_type;
            this.reg_channel = userRet.reg_channel;
            this.login_type = userRet.login_type;
            this.pf = userRet.pf;
            this.pf_key = userRet.pf_key;
            this.create_timestamp = userRet.create_timestamp;
            this.update_timestamp = userRet.update_timestamp;
            this.nick_name = userRet.nick_name;
            for (UserToken tk : userRet.token) {
                this.token.add(new UserToken(tk));
            }
        }
    }

    public int getUserType() {
        return user_type;
    }

    public void setUserType(int userType) {
        this.user_type = userType;
    }

    public String getRegChannel() {
        return reg_channel;
    }

    public void setRegChannel(String regChannel) {
        this.reg_channel = regChannel;
    }

    public int getLoginType() {
        return login_type;
    }

    public void setLoginType(int loginType) {
        this.login_type = loginType;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("platform : " + platform + "\n");
        sb.append("open_id : " + open_id + "\n");
        sb.append("user_type :" + user_type + "\n");
        // reg_channel, nick_name and the timestamps are not included in the text.
        sb.append("login_type :" + getLoginType() + "\n");
        sb.append("pf :" + pf + "\n");
        sb.append("pf_key :" + pf_key + "\n");
        for (int i = 0; i < token.size(); i++) {
            String typeString = "";
            UserToken tk = token.get(i);
            // Type codes: 1 QQ access, 2 QQ pay, 3 WX access, 4 WX refresh, 5 guest pay, 6
            // free-login access; anything else prints as unknown.
            switch (tk.type) {
                case 1:
                    typeString = "Token_QQ_Access";
                    break;
                case 2:
                    typeString = "Token_QQ_Pay";
                    break;
                case 3:
                    typeString = "Token_WX_Access";
                    break;
                case 4:
                    typeString = "Token_WX_Refresh";
                    break;
                case 5:
                    typeString = "Token_GUEST_PAY";
                    break;
                case 6:
                    typeString = "Token_Free_Login_Access";
                    break;
                default:
                    typeString = "Token_Unkown";
                    break;
            }
            sb.append(typeString + " : " + tk.value + " expiration : " + tk.expiration + "\n");
        }
        StringBuilder temp = new StringBuilder();
        temp.append("UserLoginRet : \n");
        // Output order is the header, then BaseRet's text, then the fields and tokens built above.
        temp.append(super.toString());
        temp.append(sb.toString());
        return temp.toString();
    }


    /**
     * Returns the first token of that type in list order; a missing type gives a new empty
     * UserToken so callers can read its value without a null check.
     */
    public UserToken getTokenByType(int type) {
        for (int i = 0; i < token.size(); i++) {
            if (token.get(i).type == type) {
                return token.get(i);
            }
        }
        return new UserToken();
    }

    public String getAccessToken() {
        UserToken token;
        // Access token type by platform: WX 3, QQ 1, FreeLogin 6; any other platform gets a new
        // UserToken.
        if (platform == ePlatform.WX.val()) {
            token = getTokenByType(3);
        } else if (platform == ePlatform.QQ.val()) {
            token = getTokenByType(1);
        } else if (platform == ePlatform.FreeLogin.val()) {
            token = getTokenByType(6);
        } else {
            token = new UserToken();
        }

        return token.value;
    }

    public String getPayToken() {
        UserToken token;

        // For WX the pay token is the same type-3 access token; QQ uses type 2 and Guest type 5.
        if (platform == ePlatform.WX.val()) {
            token = getTokenByType(3);
        } else if (platform == ePlatform.QQ.val()) {
            token = getTokenByType(2);
        } else if (platform == ePlatform.Guest.val()) {
            token = getTokenByType(5);
        } else {
            token = new UserToken();
        }

        return token.value;
    }

    public String getRefreshToken() {
        UserToken token;

        // Only WX has a refresh token (type 4); every other platform gets the value of a new
        // UserToken.
        if (platform == ePlatform.WX.val()) {
            token = getTokenByType(4);
        } else {
            token = new UserToken();
        }

        return token.value;
    }

}
