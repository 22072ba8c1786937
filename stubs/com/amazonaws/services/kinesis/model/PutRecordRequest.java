// Stand-in for the AWS Kinesis client's PutRecordRequest (the Kinesis client is not served).
package com.amazonaws.services.kinesis.model;

import com.amazonaws.AmazonWebServiceRequest;

import java.nio.ByteBuffer;

/**
 * Unlike the AWS class, this stub keeps the values but offers no getters.
 */
public class PutRecordRequest extends AmazonWebServiceRequest
{
    private ByteBuffer data;
    private String partitionKey;
    private String streamName;

    public PutRecordRequest withData(ByteBuffer data)
    {
        this.data = data;
        return this;
    }

    public PutRecordRequest withPartitionKey(String partitionKey)
    {
        this.partitionKey = partitionKey;
        return this;
    }

    public PutRecordRequest withStreamName(String streamName)
    {
        this.streamName = streamName;
        return this;
    }
}
