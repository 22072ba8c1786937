// Stand-in for the AWS Kinesis client's PutRecordResult (the Kinesis client is not served).
package com.amazonaws.services.kinesis.model;

public class PutRecordResult
{
}
