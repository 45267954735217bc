// Stand-in for the Tap-on-Phone (Toph) SDK callback com.technomos.toph.kassa_lib.TophCallback.
package com.technomos.toph.kassa_lib;

import com.technomos.toph.kassa_api.entity.SharedEntities;

public interface TophCallback<T> {
    void onResult(T result);

    void onError(SharedEntities.ResultCode errorCode);
}
