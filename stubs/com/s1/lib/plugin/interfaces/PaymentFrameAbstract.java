// Stand-in for the store's plug-in framework (not in this tree): the payment frame plug-in, which
// holds each payment method's settings by id.
package com.s1.lib.plugin.interfaces;

import java.util.Map;

public interface PaymentFrameAbstract
{
    Map<String, Object> getPayConfig(int payConfigId);
}
