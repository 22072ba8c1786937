/*
 * Builds the single Cognito credentials provider that the SDK's AWS calls share, and hands it out
 * through defaultAuthentication(). prepareDefaultAuthentication must run before any AWS client is
 * created. Until it has run, or when State reports the AWS SDK absent, defaultAuthentication()
 * returns null and Kinesis reports "No credentials provided" to its callback. The first call that
 * gets past both guards clears cached Cognito state, then stores a provider chosen by the debug
 * flag. Later calls return at once, so the provider is set at most once per process.
 */
package com.calvotor.hlsdk.aws;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.calvotor.hlsdk.utilities.HiddenString;

public class Authentication {
    /**
     * Null until a preparation call gets past both guards. It is private and assigned only inside
     * prepareDefaultAuthentication, so once that call returns it is not replaced.
     */
    private static CognitoCredentialsProvider mCurrentCognitoProvider;

    /**
     * Returns the shared provider as it is, without preparing it. Callers get null if preparation
     * has not run yet or was skipped because the AWS SDK is unavailable.
     */
    public static AWSCredentialsProvider defaultAuthentication() {
        return mCurrentCognitoProvider;
    }

    public static void prepareDefaultAuthentication(final boolean debugMode, final Context context) {
        // Checked before any Cognito object is built, so the method does nothing when State finds
        // the AWS SDK missing or support has been disabled.
        if (!com.calvotor.hlsdk.aws.State.awsAvailable())
            return; // inactive if not supported

        // This guard keeps the provider, and the credentials it caches, from being rebuilt and
        // cleared a second time.
        if (mCurrentCognitoProvider != null)
            return; // already initialised

        // clear previous logins
        mCurrentCognitoProvider = new CognitoCredentialsProvider("", "", "", "", Regions.US_EAST_1);
        // clear() wipes the Cognito credentials and identity cached by the SDK. The object built
        // just above serves only this call and is overwritten by whichever branch below runs.
        mCurrentCognitoProvider.clear();

        // The debug flag picks which of the two constructor calls below supplies the provider.
        // Each passes, in order, the account ID, identity pool ID, unauthenticated role ARN,
        // authenticated role ARN and region.
        if (debugMode) {
            // Each string argument comes from a HiddenString call chain ending in fin(). The
            // region is US_EAST_1 here, as in the other branch.
            mCurrentCognitoProvider = new CognitoCredentialsProvider(
                    new HiddenString()._0()._0()._0()._0()._0()._0()._0()._0()._0()._0()._0()._0().fin(),
                    new HiddenString().u().s().dash().e().a().s().t().dash()._1().colon()
                            ._0()._0()._0()._0()._0()._0()._0()._0()
                            .dash()
                            ._0()._0()._0()._0()
                            .dash()
                            ._0()._0()._0()._0()
                            .dash()
                            ._0()._0()._0()._0()
                            .dash()
                            ._0()._0()._0()._0()._0()._0()._0()._0()._0()._0()._0()._0().fin(),
                    new HiddenString()
                            .a().r().n().colon().a().w().s().colon().i().a().m().colon()
                            .colon()._0()._0()._0()._0()._0()._0()._0()._0()._0()._0()._0()._0().colon()
                            .r().o().l().e().forward_slash()
                            .C().o().g().n().i().t().o()
                            .underscore()
                            .underscore().h().l().s().d().k()
                            .underscore()
                            .i().d().e().n().t().i().t().y().underscore().p().o().o().l()
                            .underscore()
                            .A().u().t().h().underscore().D().e().f().a().u().l().t()
                            .R().o().l().e()
                            .fin(),
                    new HiddenString()
                            .a().r().n().colon().a().w().s().colon().i().a().m().colon()
                            .colon()._0()._0()._0()._0()._0()._0()._0()._0()._0()._0()._0()._0().colon()
                            .r().o().l().e().forward_slash()
                            .C().o().g().n().i().t().o()
                            .underscore()
                            .underscore().h().l().s().d().k()
                            .underscore()
                            .i().d().e().n().t().i().t().y().underscore().p().o().o().l()
                            .underscore()
                            .A().u().t().h().underscore().D().e().f().a().u().l().t()
                            .R().o().l().e()
                            .fin(),
                    Regions.US_EAST_1);
        } else {
            // Provider used when debugMode is false. It is stored in the same field, so only one
            // of the two providers exists after preparation.
            mCurrentCognitoProvider = new CognitoCredentialsProvider(
                    new HiddenString()._0()._0()._0()._0()._0()._0()._0()._0()._0()._0()._0()._0().fin(),
                    new HiddenString().u().s().dash().e().a().s().t().dash()._1().colon()
                            ._0()._0()._0()._0()._0()._0()._0()._0()
                            .dash()
                            ._0()._0()._0()._0()
                            .dash()
                            ._0()._0()._0()._0()
                            .dash()
                            ._0()._0()._0()._0()
                            .dash()
                            ._0()._0()._0()._0()._0()._0()._0()._0()._0()._0()._0()._0().fin(),
                    new HiddenString()
                            .a().r().n().colon().a().w().s().colon().i().a().m().colon()
                            .colon()._0()._0()._0()._0()._0()._0()._0()._0()._0()._0()._0()._0()
                            .colon()
                            .r().o().l().e().forward_slash()
                            .C().o().g().n().i().t().o()
                            .underscore()
                            .underscore().h().l().s().d().k()
                            .underscore()
                            .i().d().e().n().t().i().t().y().underscore().p().o().o().l()
                            .underscore()
                            .A().u().t().h().underscore().D().e().f().a().u().l().t()
                            .R().o().l().e()
                            .fin(),
                    new HiddenString()
                            .a().r().n().colon().a().w().s().colon().i().a().m().colon()
                            .colon()._0()._0()._0()._0()._0()._0()._0()._0()._0()._0()._0()._0()
                            .colon()
                            .r().o().l().e().forward_slash()
                            .C().o().g().n().i().t().o()
                            .underscore()
                            .underscore().h().l().s().d().k()
                            .underscore()
                            .i().d().e().n().t().i().t().y().underscore().p().o().o().l()
                            .underscore()
                            .A().u().t().h().underscore().D().e().f().a().u().l().t()
                            .R().o().l().e()
                            .fin(),
                    Regions.US_EAST_1);
        }
    }
}
