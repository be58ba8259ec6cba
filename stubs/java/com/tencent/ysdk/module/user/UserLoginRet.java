// Stand-in for YSDK (sign-in and billing service): a login record; flag 0 when signed in.
// Token types: 1 access token, 2 pay token, 3 refresh token.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int flag;
    public int ret;
    public String msg;
    public int platform;
    public String open_id;
    public String pf;
    public String pf_key;
    public String[] tokens = new String[4];

    public static class Token {
        public String value;
    }

    public Token getTokenByType(int type) {
        Token token = new Token();
        token.value = type > 0 && type < tokens.length ? tokens[type] : null;
        return token;
    }

    public String getAccessToken() {
        return tokens[1];
    }
}
