/*
 * Callbacks the image dialog fires for the action the user chose.
 */
package com.talberen.layerpanel.fragments;

public interface ActionListener {
    public void openCamera();

    public void openGallery();

    public void otherAtion(int i);


}
