/*
 * Turns text that mixes legacy & or § codes, Spigot-style hex colors and a custom <s=...> tag into
 * MiniMessage markup, then deserializes it into an Adventure Component. prepareString rewrites the
 * text in a fixed order: hex colors, custom styles, the closing </s> tag, then legacy codes.
 * parseWithNewLine splits the input on <br> or a newline and parses each line on its own.
 */
package de.galnono.api.util.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.jspecify.annotations.NonNull;

public class StringParser {

    /**
     * Matches &#RRGGBB or §#RRGGBB and captures the six hex digits, e.g. "&#FF8800Hi" becomes
     * "<#FF8800>Hi".
     */
    private static final Pattern SPIGOT_HEX_PATTERN = Pattern.compile("[&§]#([0-9a-fA-F]{6})");
    /**
     * One code character after & or §: 0-9 and a-f for colors, k-o for formats, r for reset, in
     * either case.
     */
    private static final Pattern LEGACY_PATTERN = Pattern.compile("[&§]([0-9a-fA-Fk-oK-OrR])");
    /**
     * Letters only, with styles separated by |, e.g. "<s=bold|italic>".
     */
    private static final Pattern CUSTOM_STYLE_PATTERN = Pattern.compile("<s=([a-zA-Z|]+)>");

    public static Component parse(String input) {
        if (input == null || input.isEmpty()) return Component.empty();
        return MiniMessage.miniMessage().deserialize(prepareString(input));
    }

    public static Component[] parseWithNewLine(String input) {
        if (input == null || input.isEmpty()) return new Component[0];
        // Styles opened on one line do not carry over to the next. String.split drops trailing
        // empty strings, so "a<br>b\n" gives two components.
        String[] lines = input.split("<br>|\n");
        Component[] result = new Component[lines.length];
        for (int i = 0; i < lines.length; i++) {
            result[i] = parse(lines[i]);
        }
        return result;
    }

    private static String prepareString(String input) {
        String processed = input;

        // hex colors for spigot default
        processed = SPIGOT_HEX_PATTERN.matcher(processed).replaceAll("<#$1>");

        // custom style codes for spigot default
        processed = translateCustomStyles(processed);

        // closing "<s=...>"-styles for spigot default
        processed = processed.replace("</s>", "<!bold><!italic><!underlined><!strikethrough><!obfuscated>");

        // normal color codes for spigot default
        processed = translateLegacyCodes(processed);

        return processed;
    }

    private static String translateCustomStyles(String input) {
        Matcher matcher = CUSTOM_STYLE_PATTERN.matcher(input);
        StringBuilder result = new StringBuilder();

        while (matcher.find()) {
            // Lowercased, so "<s=Bold|ITALIC>" resolves the same as "<s=bold|italic>".
            String[] styles = matcher.group(1).toLowerCase().split("\\|");
            StringBuilder mmTags = resolveStyle(styles);
            matcher.appendReplacement(result, mmTags.toString());
        }

        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Unknown names add nothing, e.g. ["bold","cursive","foo"] gives "<bold><italic>". A repeated
     * name appends its tag again.
     */
    private static @NonNull  StringBuilder resolveStyle(String[] styles) {
        StringBuilder mmTags = new StringBuilder();
        for (String style : styles) {
            switch (style) {
                case "bold" -> mmTags.append("<bold>");
                case "italic", "cursive" -> mmTags.append("<italic>");
                case "underline" -> mmTags.append("<underlined>");
                case "strikethrough" -> mmTags.append("<strikethrough>");
                case "obfuscated" -> mmTags.append("<obfuscated>");
            }
        }
        return mmTags;
    }

    private static String translateLegacyCodes(String input) {
        Matcher matcher = LEGACY_PATTERN.matcher(input);
        StringBuilder result = new StringBuilder();

        while (matcher.find()) {
            // Lowercased so &A and &a both map to <green>.
            char code = Character.toLowerCase(matcher.group(1).charAt(0));
            String mmTag = switch (code) {
                case '0' -> "<black>";
                case '1' -> "<dark_blue>";
                case '2' -> "<dark_green>";
                case '3' -> "<dark_aqua>";
                case '4' -> "<dark_red>";
                case '5' -> "<dark_purple>";
                case '6' -> "<gold>";
                case '8' -> "<dark_gray>";
                case '7' -> "<gray>";
                case '9' -> "<blue>";
                case 'a' -> "<green>";
                case 'b' -> "<aqua>";
                case 'c' -> "<red>";
                case 'd' -> "<light_purple>";
                case 'e' -> "<yellow>";
                case 'f' -> "<white>";
                case 'k' -> "<obfuscated>";
                case 'l' -> "<bold>";
                case 'm' -> "<strikethrough>";
                case 'n' -> "<underlined>";
                case 'o' -> "<italic>";
                // Reset is emitted as white plus the negation of every decoration, not as a
                // MiniMessage reset tag.
                case 'r' -> "<white><!bold><!italic><!underlined><!strikethrough><!obfuscated>";
                default -> "";
            };
            matcher.appendReplacement(result, mmTag);
        }

        matcher.appendTail(result);
        return result.toString();
    }
}
