package com.quarorix.in.controller;

/**
 * What a cover controller hands to the cover screen that it is attached to.
 */
public interface CoverContract {

    /**
     * This has no methods yet. It only types the callback that a cover screen hands over.
     */
    interface CoverCallback {
    }
}
