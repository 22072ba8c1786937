/*
 * Fetches a reward count for a device id from a rewards server and then acknowledges it, all on
 * one background thread that fetchRewards starts. fetchRewards builds a form body signed with a
 * SHA-1 hash and an AES value, both built from the shared game id and API key. It parses the
 * "rewards" field, reports it to the listener, and then calls postRewardsAcknowledgement
 * synchronously with the returned group key. Listener callbacks run on that background thread, not
 * on the caller's thread.
 */
package com.calvotor.sdk.agent.handler.helper;

import com.calvotor.sdk.agent.listener.SGFlurryClipsRewardsListener;
import com.calvotor.sdk.util.SGHttpUtil;
import com.calvotor.sdk.util.SGLog;
import com.calvotor.sdk.util.SGSharedUtil;
import com.calvotor.sdk.util.SGSharedVars;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SGFlurryHelper {

    private static final String TAG      = "SG_FLURRY_HELPER : ";
    private static final String KEY_REWARDS = "rewards";
    private static final String KEY_REWARDS_GROUP = "rewards_group_key";

    /**
     * fetches the flurry rewards asynchronously from the rewards server
     * 
     * @param matId
     * @param listener
     * @param sharedVars
     */
    public static void fetchRewards(final String matId, final SGFlurryClipsRewardsListener listener, final SGSharedVars sharedVars) {

        // The hash input joins the game id, the literal "1.0android", the MD5 of the id and the
        // API key with no separators. Any change to the order or the literals changes the h value
        // sent.
        final String tag = String.format("%s1.0android%s%s", sharedVars.getSegaGameId(), SGSharedUtil.getMD5(matId), sharedVars.getSegaAPIKey());
        final String aesString = SGMetricsHelper.encreptAsAES("AES_KEY_PLACEHOLDER", String.format("%s||1.0||android", sharedVars.getSegaGameId()));
        final String URI_SUFFIX = "mm=%s&sm=%s&h=%s&p=%s";
        // mm carries the MD5 of the id, sm the raw id, h the SHA-1 of the tag above, and p the AES
        // hex string.
        final String body = String.format(URI_SUFFIX, SGSharedUtil.getMD5(matId),
                matId, SGSharedUtil.getSHA1(tag), aesString);

        // fetchRewards returns at once; results arrive only through the listener, from this
        // thread.
        new Thread(new Runnable() {
            public void run() {

                HttpPost post = new HttpPost("https://rv.sdk-vendor.example/rwd");
                post.setHeader("Content-Type", "application/x-www-form-urlencoded");

                try {
                    StringEntity ent = new StringEntity(body);
                    post.setEntity(ent);
                    HttpResponse res = SGHttpUtil.execute(post);

                    if (res.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = res.getEntity();
                        if(entity != null) {
                            String response = SGSharedUtil.getResponseBody(entity);
                            JSONObject responseJSON = new JSONObject(response);

                            // A missing "rewards" key yields an empty string, and Integer.valueOf
                            // then throws NumberFormatException, which the catch below turns into
                            // onRewardsError. A count of 0 still reaches the listener, but the
                            // acknowledgement returns early because it needs a positive count.
                            int rewards = Integer.valueOf(responseJSON.optString(KEY_REWARDS));
                            if (rewards >= 0) {
                                if (listener != null) {
                                    listener.onRewardsReceived(rewards);
                                }
                                // post rewards acknowledgment
                                postRewardsAcknowledgement(rewards, responseJSON.optString(KEY_REWARDS_GROUP), sharedVars);
                            }
                        }

                    } else if (listener != null) {
                        listener.onRewardsError();
                    }

                } catch (Exception e) {
                    // This catch covers network, JSON parsing and number-format failures alike.
                    SGLog.logInfo(TAG, "Failed to fetch flurry rewards");
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onRewardsError();
                    }
                }
            }
        }).start();
    }

    /**
     * posts the rewards ack to the rewards server
     * 
     * @param rewards
     * @param rewardsGroupKey
     * @param sharedVars
     */
    private static void postRewardsAcknowledgement(int rewards, String rewardsGroupKey, final SGSharedVars sharedVars) {

        // Only a positive count with a non-blank group key is acknowledged. For example, 3 rewards
        // with the key "  " returns here without any request.
        if (rewards <= 0 || rewardsGroupKey == null || rewardsGroupKey.length() == 0 || rewardsGroupKey.trim().length() == 0) {
            return;
        }

        // This uses the same signing scheme as the fetch, but the group key replaces the MD5 of
        // the id, and the AES plaintext gains "||" plus the key.
        final String tag = String.format("%s1.0android%s%s", sharedVars.getSegaGameId(), rewardsGroupKey, sharedVars.getSegaAPIKey());
        final String aesString = SGMetricsHelper.encreptAsAES("AES_KEY_PLACEHOLDER", String.format("%s||1.0||android||%s", sharedVars.getSegaGameId(), rewardsGroupKey));
        final String URI_SUFFIX = "h=%s&p=%s";
        final String body = String.format(URI_SUFFIX, SGSharedUtil.getSHA1(tag), aesString);

        HttpPost post = new HttpPost("https://rv.sdk-vendor.example/rwdak");
        post.setHeader("Content-Type", "application/x-www-form-urlencoded");

        try {
            StringEntity ent = new StringEntity(body);
            post.setEntity(ent);

            // This runs on the fetch thread, so the listener has already received the count before
            // this request is made.
            HttpResponse res = SGHttpUtil.execute(post);

            // A failed acknowledgement is only logged; the listener is not told and nothing is
            // retried.
            if (res.getStatusLine().getStatusCode() != 200) {
                SGLog.logInfo(TAG, "Failed to post flurry rewards acknowledgement, HTTP Status code " + res.getStatusLine().getStatusCode());
            }
        } catch (Exception e) {
            SGLog.logInfo(TAG, "Failed to post flurry rewards acknowledgement");
            e.printStackTrace();
        }
    }
}
