// Stand-in for the Umeng push agent: no push service, so enable registers nothing and no message arrives.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;
    private boolean pushCheck;
    private UmengMessageHandler messageHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public void setPushCheck(boolean pushCheck) { this.pushCheck = pushCheck; }

    public void onAppStart() { }

    public void enable(IUmengRegisterCallback callback) { }

    public void setMessageHandler(UmengMessageHandler handler) { messageHandler = handler; }
}
