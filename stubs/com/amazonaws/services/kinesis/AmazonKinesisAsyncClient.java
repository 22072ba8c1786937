// Stand-in for the AWS Kinesis async client (not served): every put fails, as with no network.
package com.amazonaws.services.kinesis;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.handlers.AsyncHandler;
import com.amazonaws.services.kinesis.model.PutRecordRequest;
import com.amazonaws.services.kinesis.model.PutRecordResult;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class AmazonKinesisAsyncClient extends AmazonKinesisClient
{
    public AmazonKinesisAsyncClient(AWSCredentialsProvider credentials)
    {
        super(credentials);
    }

    public Future<PutRecordResult> putRecordAsync(PutRecordRequest request, AsyncHandler<PutRecordRequest, PutRecordResult> handler)
    {
        AmazonClientException error = new AmazonClientException("Unable to reach the Kinesis service");
        handler.onError(error);
        CompletableFuture<PutRecordResult> result = new CompletableFuture<PutRecordResult>();
        result.completeExceptionally(error);
        return result;
    }

    /** The stand-in runs no executor, so there is nothing to stop. */
    public void shutdown()
    {
    }
}
