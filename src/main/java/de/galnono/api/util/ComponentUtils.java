package de.galnono.api.util;

import de.galnono.api.constants.ColorPalette;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

/**
 * The {@code ComponentUtils} class provides utility methods for working with {@link Component}s, particularly for Minecraft text manipulation.
 */
public class ComponentUtils {

    /**
     * The leading space separates the marker from the end of the main component's text.
     */
    private static final String HOVER_INFO_TEXT = " [HOVER]";

    /**
     * Add a hover info to the given component. In this case, the hover info is a [HOVER] text that displays the provided hoverInfo
     *
     * @param component the main component to add the hover info to
     * @param hoverInfo the hover info component to show when hovering over the main component
     *
     * @return the component with the hover info added
     */
    public static Component withHoverInfo(Component component, Component hoverInfo) {
        // The hover event sits on the marker only, so just the appended text shows hoverInfo.
        return component.append(Component.text(HOVER_INFO_TEXT).color(ColorPalette.COLOR_YELLOW).decorate(TextDecoration.BOLD).hoverEvent(hoverInfo));
    }
}
