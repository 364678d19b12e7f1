/*
 * Describes one selectable scene: name, product id, downloadable, unlockable and new flags,
 * integer label and image values, and a list of preview layer integers. All values are set once by
 * the constructor and only read afterwards. Equality and hashing use the name alone.
 */
package com.model;

import java.util.ArrayList;

public class SceneInfo {
    private String productId;
    private String name;
    private boolean downloadable;
    private boolean unlockable;
    private int label;
    private int image;
    private ArrayList<Integer> previewLayers;
    private boolean isNew;

    /**
     * The parameter order (name, productId, then two booleans and two ints) differs from the field
     * order, and neighbouring arguments share types, so swapped arguments still compile.
     */
    public SceneInfo(String name, String productId, boolean downloadable, boolean unlockable, int label,
                     int image, ArrayList<Integer> previewLayers, boolean isNew)
    {
        this.name = name;
        this.productId = productId;
        this.unlockable = unlockable;
        this.label = label;
        this.image = image;
        this.previewLayers = previewLayers;
        this.downloadable = downloadable;
        this.isNew = isNew;
    }

    public String getName() {
        return name;
    }

    public int getLabel() {
        return label;
    }

    public int getImage() {
        return image;
    }

    /**
     * Returns the same list the constructor received, so the caller and this object share it.
     */
    public ArrayList<Integer> getPreviewLayers() {
        return previewLayers;
    }

    /**
     * The hash uses only name, consistent with equals; a null name hashes to 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SceneInfo other = (SceneInfo) obj;
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        return true;
    }

    public String getProductId() {
        return productId;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isUnlockable() {
        return unlockable;
    }
}
