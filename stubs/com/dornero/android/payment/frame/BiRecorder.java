// Stand-in for the store's payment frame (billing, not in this tree): VIP purchase records for the
// store's BI server, which can't be had; they stay kept here.
package com.dornero.android.payment.frame;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.RequestHelper;
import com.s1.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.List;

public class BiRecorder
{
    public static class Record
    {
        public String orderId;
        public boolean vip;
        public int methodId;
        public String status;
        public String customParams;
    }

    public static final List<Record> records = new ArrayList<Record>();

    public static void add(Record record)
    {
        records.add(record);
    }

    public static void report()
    {
        RequestHelper.request("POST", "bi_report", null, 0, null, new RequestCallback()
        {
            public void onSuccess(Object result)
            {
                records.clear();
            }

            public void onFailure(ServerError error) {}
        });
    }
}
