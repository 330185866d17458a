// Stand-in for the iFlytek MSC init callback.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
