/*
 * Lets a caller ask for the add-text or add-image UI.
 */
package com.talberen.layerpanel.fragments;

public interface ActivityInterface {
    public void showAddText();

    public void showAddImage();
}
