/*
 * A process-wide singleton that hands out the controllers held by the application object, reading
 * them from the application instance on every call.
 */
package com.quarorix.in.activity;

import com.quarorix.in.controller.MultiController;

/**
 * Gives the screens the shop's shared controllers.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();

    public static AppManager getInstance() {
        return instance;
    }

    public MultiController getControllers() {
        return QuarorixInApplication.getInstance().getController();
    }
}
