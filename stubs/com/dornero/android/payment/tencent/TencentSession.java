// Stand-in helper of the store's Tencent plug-in (billing, not in this tree): the signed-in
// player's Tencent tokens, as the sign-in plug-in hands them over.
package com.dornero.android.payment.tencent;

import java.util.Map;

class TencentSession
{
    String app_id;
    String openid;
    String access_token;
    String pay_token;
    String pf;
    String pfkey;

    TencentSession(Map<?, ?> tokens)
    {
        app_id = String.valueOf(tokens.get("app_id"));
        openid = String.valueOf(tokens.get("openid"));
        access_token = String.valueOf(tokens.get("access_token"));
        pay_token = String.valueOf(tokens.get("pay_token"));
        pf = String.valueOf(tokens.get("pf"));
        pfkey = String.valueOf(tokens.get("pfkey"));
    }
}
