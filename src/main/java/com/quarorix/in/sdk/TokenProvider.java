package com.quarorix.in.sdk;

/** Hands the shop a fresh user token of the host app when the server reports an expired one. */
public interface TokenProvider {
    String getTokenSync();
}
