// Stand-in for the AWS Kinesis client (not served): the Kinesis service can't be had, so every
// put fails as it does with no network.
package com.amazonaws.services.kinesis;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.kinesis.model.PutRecordRequest;
import com.amazonaws.services.kinesis.model.PutRecordResult;

public class AmazonKinesisClient
{
    public AmazonKinesisClient(AWSCredentialsProvider credentials) {}

    public PutRecordResult putRecord(PutRecordRequest request)
    {
        throw new AmazonClientException("Unable to reach the Kinesis service");
    }
}
