// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.attribute;

/**
 * An entity's value of one attribute.
 */
public class AttributeInstance {
    private double baseValue;

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }

    public double getValue() {
        return baseValue;
    }
}
