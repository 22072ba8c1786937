package com.calvotor.hlsdk.receipts;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONObject;

/**
 * The Results that Unity constructs and hands to Receipts.processVerificationRequests: each result
 * goes to the named game object's method as a JSON text with the product, purchase token, status,
 * status message and custom data.
 */
public class UnityResults extends Receipts.Results
{
    private final String mGameObject;
    private final String mMethod;

    public UnityResults(String gameObject, String method)
    {
        mGameObject = gameObject;
        mMethod = method;
    }

    @Override
    public void onVerificationComplete(String productIdentifier, String purchaseToken, Map<String, Object> customData, Receipts.VerificationStatus status, String statusMessage)
    {
        JSONObject result = new JSONObject();
        try
        {
            result.put("product", productIdentifier);
            result.put("token", purchaseToken);
            result.put("status", status.name());
            result.put("message", statusMessage);
            if (customData != null) result.put("custom", new JSONObject(customData));
        }
        catch (Exception e) {}
        UnityPlayer.UnitySendMessage(mGameObject, mMethod, result.toString());
    }
}
