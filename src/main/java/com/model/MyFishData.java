/*
 * Describes one fish type: its name, texture, scale, label id, movement ratios, min/max speed
 * pairs for linear, U-turn and angular motion, and unlock details (unlockable flag, product id,
 * new flag). Identity rests on the name alone.
 */
package com.model;

public class MyFishData {
    private int labelId;
    private float angleMovementRatio;
    private String texture;
    private String name;
    private float linearMovementRatio;
    private float uTurnMovementRatio;
    private float minUTurnSpeed;
    private float maxUTurnSpeed;
    private float minAngleSpeed;
    private float maxAngleSpeed;
    private float minMovementSpeed;
    private float maxMovementSpeed;
    /**
     * Both flags stay false unless assigned from outside, because no setter or constructor exists.
     */
    private boolean unlockable = false;
    private String productId;
    private boolean isNew = false;
    private float scale;

    public String getName() {
        return name;
    }

    public String getTexture() {
        return texture;
    }

    public float getLinearMovementRatio() {
        return linearMovementRatio;
    }

    public float getuTurnMovementRatio() {
        return uTurnMovementRatio;
    }
    
    public float getAngleMovementRatio() {
        return angleMovementRatio;
    }

    /**
     * Only name feeds the hash, which matches equals: a null name gives 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    /**
     * Two fish with the same name are equal even if every other field differs, and two null names
     * count as equal.
     */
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
        MyFishData other = (MyFishData) obj;
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        }
        else if (!name.equals(other.name)) {
            return false;
        }
        return true;
    }

    public float getMinMovementSpeed() {
        return minMovementSpeed;
    }

    public float getMaxMovementSpeed() {
        return maxMovementSpeed;
    }

    public float getMinUTurnSpeed() {
        return minUTurnSpeed;
    }

    public float getMaxUTurnSpeed() {
        return maxUTurnSpeed;
    }

    public float getMinAngleSpeed() {
        return minAngleSpeed;
    }

    public float getMaxAngleSpeed() {
        return maxAngleSpeed;
    }

    public String getProductId() {
        return productId;
    }

    public float getScale() {
        return scale;
    }

    public int getLabelId() {
        return labelId;
    }

    public boolean isUnlockable() {
        return unlockable;
    }

    public boolean isNew() {
        return isNew;
    }
}
