/*
 * Holds shared text colors as static constants, each in two forms. The Adventure TextColor
 * constants can be used directly on components. The String constants wrap each color's hex form in
 * angle brackets, so they can be placed inline in formatted message text.
 */
package de.galnono.api.constants;

import net.kyori.adventure.text.format.TextColor;

public class ColorPalette {
    public static final TextColor COLOR_GREEN = TextColor.color(0xaaffaa);
    public static final TextColor COLOR_RED = TextColor.color(0xffaaaa);
    public static final TextColor COLOR_YELLOW = TextColor.color(0xffffaa);
    public static final TextColor COLOR_BLUE = TextColor.color(0xaaaaff);
    public static final TextColor COLOR_PURPLE = TextColor.color(0xddaaff);
    public static final TextColor COLOR_PINK = TextColor.color(0xffaadd);
    public static final TextColor COLOR_ORANGE = TextColor.color(0xffd4aa);
    /**
     * COLOR_PRIMARY is an alias of COLOR_ORANGE, so it must stay below it because static fields
     * initialize in source order.
     */
    public static final TextColor COLOR_PRIMARY = COLOR_ORANGE;
    public static final TextColor COLOR_TURQUOISE = TextColor.color(0xaaffee);
    public static final TextColor COLOR_CYAN = TextColor.color(0xaaffff);
    public static final TextColor COLOR_LIME = TextColor.color(0xccffaa);
    public static final TextColor COLOR_GREY = TextColor.color(0xaaaaaa);
    public static final TextColor COLOR_WHITEISH = TextColor.color(0xffffee);
    public static final TextColor COLOR_PEACH = TextColor.color(0xffccaa);

    /**
     * Each tag is "<" plus asHexString() plus ">". For example, a color built from 0x123456 gives
     * "<#123456>". These strings must stay below the colors they read, since static fields
     * initialize in source order.
     */
    public static final String RED = "<" + COLOR_RED.asHexString() + ">";
    public static final String YELLOW = "<" + COLOR_YELLOW.asHexString() + ">";
    public static final String GREEN = "<" + COLOR_GREEN.asHexString() + ">";
    public static final String PURPLE = "<" + COLOR_PURPLE.asHexString() + ">";
    public static final String PINK = "<" + COLOR_PINK.asHexString() + ">";
    public static final String ORANGE = "<" + COLOR_ORANGE.asHexString() + ">";
    public static final String CYAN = "<" + COLOR_CYAN.asHexString() + ">";
    public static final String LIME = "<" + COLOR_LIME.asHexString() + ">";
    public static final String GREY = "<" + COLOR_GREY.asHexString() + ">";
    public static final String WHITEISH = "<" + COLOR_WHITEISH.asHexString() + ">";
    public static final String PEACH = "<" + COLOR_PEACH.asHexString() + ">";
    public static final String BLUE = "<" + COLOR_BLUE.asHexString() + ">";
    public static final String TURQUOISE = "<" + COLOR_TURQUOISE.asHexString() + ">";

    /**
     * BLACK is built from COLOR_GREY, so it yields the same tag as GREY.
     */
    public static final String BLACK = "<" + COLOR_GREY.asHexString() + ">";
}
