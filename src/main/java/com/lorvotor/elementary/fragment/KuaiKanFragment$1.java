package com.lorvotor.elementary.fragment;

import android.os.Handler;
import android.os.Message;

class KuaiKanFragment$1 implements Handler.Callback {

    KuaiKanFragment fragment;

    @Override
    public boolean handleMessage(Message msg) {
        // Clears the flag on any message and always reports the message handled. fragment must be
        // set before a message arrives.
        fragment.switching = false;
        return true;
    }
}
