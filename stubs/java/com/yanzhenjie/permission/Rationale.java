package com.yanzhenjie.permission;

/** Stand-in (AndPermission 1.x): goes on with a request after its rationale, or drops it. */
public interface Rationale {
    void resume();

    void cancel();
}
