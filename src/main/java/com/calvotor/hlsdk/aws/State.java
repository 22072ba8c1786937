/*
 * Finds out once whether the AWS SDK is on the classpath and caches the answer, which the AWS
 * classes check before using SDK types.
 */
package com.calvotor.hlsdk.aws;

public class State {
    private static AwsState sAwsSupport = AwsState.UNKNOWN;

    public static boolean awsAvailable() {
        if (sAwsSupport != AwsState.UNKNOWN)
            return sAwsSupport == AwsState.SUPPORTED ? true : false;

        // try to load the awsmobile lib
        boolean awsSupport = true;
        try {
            Class.forName("com.amazonaws.auth.AWSCredentialsProvider");
        } catch (ClassNotFoundException e) {
            awsSupport = false;
        }

        sAwsSupport = awsSupport ? AwsState.SUPPORTED : AwsState.UNSUPPORTED;
        return awsSupport;
    }

    public static void disableAwsSupport(boolean disabled) {
        // Passing false resets the state to UNKNOWN rather than SUPPORTED, so the class probe runs
        // again on the next check.
        sAwsSupport = disabled ? AwsState.UNSUPPORTED : AwsState.UNKNOWN;
    }


    private enum AwsState {
        UNKNOWN,
        SUPPORTED,
        UNSUPPORTED
    };
}
