package com.evvotec.zeroandroid.ui.samplepanel;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable geometry of a whole layer panel: the container's size and margins and the image
 * layers inside it. It travels in the "layer" argument of LayerPanelFragment.
 */
public class LayerPanelConfigModel implements Serializable {
    private int containerW;
    private int containerH;
    private int topMargin;
    private int leftMargin;
    /**
     * Java serialization fails at runtime if this list or any of its items is not Serializable.
     */
    private List<LayerImageConfigModel> layerConfigModels;

    /**
     * The fields are set only here and have no setters. The list is stored as given, not copied.
     */
    public LayerPanelConfigModel(int containerW, int containerH, int topMargin, int leftMargin, List<LayerImageConfigModel> layerConfigModels) {
        this.containerW = containerW;
        this.containerH = containerH;
        this.topMargin = topMargin;
        this.leftMargin = leftMargin;
        this.layerConfigModels = layerConfigModels;
    }

    public int getContainerW() {
        return containerW;
    }

    public int getContainerH() {
        return containerH;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public List<LayerImageConfigModel> getLayerConfigModels() {
        return layerConfigModels;
    }
}
