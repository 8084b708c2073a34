// Stand-in for NeoForge's ModConfigSpec (NeoForge isn't available here): typed values kept in a small TOML file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * A config spec: ordered values with defaults and validators. Loading reads
 * {@code key = value} lines under {@code [section]} headers (booleans, numbers, strings,
 * string arrays); a missing or invalid value takes its default and the file is rewritten.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<String, String> sectionComments;
    private Path file;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<String, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        values.forEach(v -> v.spec = this);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** The values in definition order. */
    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /** Reads the file (if any) into the values, then writes it back when it was missing or corrected. */
    public void load(Path file) {
        this.file = file;
        Map<String, Object> data = new HashMap<>();
        boolean dirty = !Files.exists(file);
        try {
            if (!dirty) data = parse(Files.readAllLines(file));
        } catch (IOException | RuntimeException e) {
            dirty = true;
        }
        for (ConfigValue<?> value : values) {
            Object raw = data.get(String.join(".", value.path));
            if (raw == null || !value.accept(raw)) {
                value.reset();
                dirty = true;
            }
        }
        loaded = true;
        if (dirty) save();
    }

    /** Writes every value to the loaded file; top-level entries first, as TOML requires. */
    public void save() {
        if (file == null) return;
        StringBuilder out = new StringBuilder();
        List<String> sections = new ArrayList<>();
        sections.add("");
        for (ConfigValue<?> v : values) {
            String section = String.join(".", v.path.subList(0, v.path.size() - 1));
            if (!sections.contains(section)) sections.add(section);
        }
        for (String section : sections) {
            if (!section.isEmpty()) {
                comment(out, sectionComments.get(section));
                out.append('[').append(section).append("]\n");
            }
            for (ConfigValue<?> v : values) {
                if (!String.join(".", v.path.subList(0, v.path.size() - 1)).equals(section)) continue;
                comment(out, v.comment);
                comment(out, v.hint);
                out.append(v.path.get(v.path.size() - 1)).append(" = ").append(format(v.value)).append("\n\n");
            }
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void comment(StringBuilder out, String text) {
        if (text == null || text.isEmpty()) return;
        for (String line : text.split("\n")) out.append("# ").append(line).append('\n');
    }

    static String format(Object value) {
        if (value instanceof List<?> list) {
            List<String> parts = new ArrayList<>();
            list.forEach(e -> parts.add(format(e)));
            return "[" + String.join(", ", parts) + "]";
        }
        if (value instanceof String || value instanceof Enum<?>) {
            return '"' + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        }
        return String.valueOf(value);
    }

    /** Flat map of dotted keys to Boolean, Long, Double, String or List values. */
    static Map<String, Object> parse(List<String> lines) {
        Map<String, Object> data = new HashMap<>();
        String table = "";
        StringBuilder pending = new StringBuilder();
        for (String line : lines) {
            pending.append(stripComment(line).trim()).append(' ');
            String text = pending.toString().trim();
            // An array may span lines: keep reading until its brackets close.
            if (text.isEmpty() || depth(text) > 0) continue;
            pending.setLength(0);
            if (text.startsWith("[")) {
                table = text.substring(1, text.length() - 1).trim() + ".";
                continue;
            }
            int eq = text.indexOf('=');
            if (eq < 0) throw new IllegalArgumentException("Not a TOML line: " + text);
            String key = text.substring(0, eq).trim().replace("\"", "");
            data.put(table + key, parseValue(text.substring(eq + 1).trim()));
        }
        return data;
    }

    private static int depth(String text) {
        int depth = 0;
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && quoted) i++;
            else if (c == '"') quoted = !quoted;
            else if (!quoted && c == '[') depth++;
            else if (!quoted && c == ']') depth--;
        }
        return depth;
    }

    private static String stripComment(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\' && quoted) i++;
            else if (c == '"') quoted = !quoted;
            else if (c == '#' && !quoted) return line.substring(0, i);
        }
        return line;
    }

    /** One TOML value: true/false, a number, a quoted string or an array of those. */
    static Object parseValue(String text) {
        text = text.trim();
        if (text.equals("true") || text.equals("false")) return Boolean.parseBoolean(text);
        if (text.startsWith("\"")) {
            StringBuilder s = new StringBuilder();
            for (int i = 1; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '"') return s.toString();
                if (c == '\\' && ++i < text.length()) c = text.charAt(i) == 'n' ? '\n' : text.charAt(i);
                s.append(c);
            }
            throw new IllegalArgumentException("Unclosed string: " + text);
        }
        if (text.startsWith("[") && text.endsWith("]")) {
            List<Object> list = new ArrayList<>();
            String inner = text.substring(1, text.length() - 1);
            int start = 0;
            boolean quoted = false;
            for (int i = 0; i <= inner.length(); i++) {
                char c = i < inner.length() ? inner.charAt(i) : ',';
                if (c == '\\' && quoted) i++;
                else if (c == '"') quoted = !quoted;
                else if (c == ',' && !quoted) {
                    String part = inner.substring(start, i).trim();
                    if (!part.isEmpty()) list.add(parseValue(part));
                    start = i + 1;
                }
            }
            return list;
        }
        String number = text.replace("_", "");
        return number.matches("[+-]?\\d+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
    }

    /** Builds a spec; comment and translation apply to the next value or section. */
    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<String, String> sections = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /**
         * The key is ignored in this stub, unlike NeoForge, where it becomes the translation key
         * that names the next value or section on the config screen.
         */
        public Builder translation(String key) {
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            sections.put(String.join(".", path), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean def) {
            return add(new BooleanValue(), name, def, v -> v instanceof Boolean, null);
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(), name, def, v -> v instanceof Integer i && i >= min && i <= max,
                    "Range: " + min + " ~ " + max);
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(), name, def, v -> v instanceof Double d && d >= min && d <= max,
                    "Range: " + min + " ~ " + max);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> def,
                                                                       Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(), name, def,
                    v -> v instanceof List<?> list && list.stream().allMatch(elementValidator), null);
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E def) {
            return add(new EnumValue<>(), name, def, v -> def.getDeclaringClass().isInstance(v),
                    "Allowed Values: " + Arrays.toString(def.getDeclaringClass().getEnumConstants()));
        }

        private <T, V extends ConfigValue<T>> V add(V made, String name, T def, Predicate<Object> test, String hint) {
            ConfigValue<T> value = made;
            value.path = new ArrayList<>(path);
            value.path.add(name);
            value.def = def;
            value.value = def;
            value.test = test;
            value.hint = hint;
            value.comment = comment;
            comment = null;
            values.add(value);
            return made;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values), sections);
        }
    }

    /** One value; get() gives the default until the spec is loaded. */
    public static class ConfigValue<T> implements Supplier<T> {
        private ModConfigSpec spec;
        private List<String> path;
        private T def;
        private T value;
        private Predicate<Object> test;
        private String hint;
        private String comment;

        /**
         * This stub returns the current value, or the default, even before load has run, unlike
         * NeoForge, which throws an IllegalStateException when a value is read before its config
         * is loaded.
         */
        @Override
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        public T getDefault() {
            return def;
        }

        private void reset() {
            value = def;
        }

        public List<String> getPath() {
            return path;
        }

        /** The value as TOML text, for editing. */
        public String getText() {
            return format(value);
        }

        /** Parses TOML text and keeps it if valid; returns whether it was kept. */
        public boolean setText(String text) {
            try {
                return accept(parseValue(text));
            } catch (RuntimeException e) {
                return false;
            }
        }

        // Converts a parsed value to this value's type and keeps it if the validator agrees.
        @SuppressWarnings("unchecked")
        private boolean accept(Object raw) {
            Object v = raw;
            if (def instanceof Integer && raw instanceof Long l && l == l.intValue()) v = l.intValue();
            else if (def instanceof Double && raw instanceof Number n) v = n.doubleValue();
            else if (def instanceof Enum<?> e && raw instanceof String s) {
                v = Arrays.stream(e.getDeclaringClass().getEnumConstants())
                        .filter(c -> c.name().equalsIgnoreCase(s)).findFirst().orElse(null);
            }
            if (v == null || !test.test(v)) return false;
            value = (T) v;
            return true;
        }
    }

    /** A true/false value. */
    public static class BooleanValue extends ConfigValue<Boolean> {
    }

    /** A whole number in a range. */
    public static class IntValue extends ConfigValue<Integer> {
    }

    /** A decimal number in a range. */
    public static class DoubleValue extends ConfigValue<Double> {
    }

    /** One constant of an enum. */
    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
    }
}
