package de.galnono.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.bukkit.Material;

/**
 * Allowed on types only and kept at runtime, so reflection can read the icon Material from an
 * action class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PhaseActionMaterial {
    /**
     * Get the material of the action.
     *
     * @return The material of the action.
     */
    Material value();
}
