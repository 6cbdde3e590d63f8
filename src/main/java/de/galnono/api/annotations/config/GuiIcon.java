/*
 * Marks a field with a Bukkit Material value that is retained at runtime, so reflection can read
 * it.
 */
package de.galnono.api.annotations.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.bukkit.Material;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface GuiIcon {
    Material value();
}
