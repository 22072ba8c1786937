// Stand-in for the store's plug-in framework (not in this tree): the answer to a store-server request.
package com.s1.lib.internal;

public interface RequestCallback
{
    void onSuccess(Object result);

    void onFailure(ServerError error);
}
