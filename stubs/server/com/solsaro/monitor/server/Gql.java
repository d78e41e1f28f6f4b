/*
 * Part of the server stand-in for the monitoring back end: reads the GraphQL-like query text the
 * screens send, {root(input: {key: value, ...}) {field nested {field}}}, and keeps only the selected
 * fields of an answer.
 */
package com.solsaro.monitor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses query text in one pass of the cursor i over s: the constructor reads the opening brace,
 * the root name, an optional argument list whose object values are flattened into args, and the
 * nested field selection; pick then trims an answer to that selection. Commas and whitespace only
 * separate items, and unquoted words become booleans, null or BigDecimal numbers. A missing brace,
 * colon or name throws IllegalArgumentException.
 */
final class Gql {
    final String root;
    /** The plain arguments and the entries of every object argument, merged. */
    final JsonObject args = new JsonObject();
    /** Field name to its nested selection, null for a plain field. */
    final Map<String, Object> sel;
    private final String s;
    private int i;

    Gql(String text) {
        s = text;
        expect('{');
        root = name();
        if (peek() == '(') {
            i++;
            while (peek() != ')') {
                String n = name();
                expect(':');
                JsonElement v = value();
                if (v.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : v.getAsJsonObject().entrySet()) {
                        args.add(e.getKey(), e.getValue());
                    }
                } else {
                    args.add(n, v);
                }
            }
            i++;
        }
        sel = peek() == '{' ? selection() : null;
    }

    /** Skips blanks and commas, which only separate items. */
    private char peek() {
        while (i < s.length() && (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == ',')) i++;
        return i < s.length() ? s.charAt(i) : 0;
    }

    private void expect(char c) {
        if (peek() != c) throw new IllegalArgumentException("expected '" + c + "' at " + i + " in " + s);
        i++;
    }

    private String name() {
        peek();
        int b = i;
        while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "_-+.".indexOf(s.charAt(i)) >= 0)) i++;
        if (b == i) throw new IllegalArgumentException("name expected at " + i + " in " + s);
        return s.substring(b, i);
    }

    private JsonElement value() {
        char c = peek();
        if (c == '{') {
            i++;
            JsonObject o = new JsonObject();
            while (peek() != '}') {
                String k = peek() == '"' ? str() : name();
                expect(':');
                o.add(k, value());
            }
            i++;
            return o;
        }
        if (c == '[') {
            i++;
            JsonArray a = new JsonArray();
            while (peek() != ']') a.add(value());
            i++;
            return a;
        }
        if (c == '"') return new JsonPrimitive(str());
        String w = name();
        if (w.equals("true") || w.equals("false")) return new JsonPrimitive(Boolean.valueOf(w));
        if (w.equals("null")) return JsonNull.INSTANCE;
        return new JsonPrimitive(new BigDecimal(w));
    }

    private String str() {
        expect('"');
        StringBuilder b = new StringBuilder();
        char c;
        while ((c = s.charAt(i++)) != '"') {
            if (c == '\\') {
                c = s.charAt(i++);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                    i += 4;
                } else if (c == 'n') {
                    c = '\n';
                } else if (c == 't') {
                    c = '\t';
                } else if (c == 'r') {
                    c = '\r';
                } else if (c == 'b') {
                    c = '\b';
                } else if (c == 'f') {
                    c = '\f';
                }
            }
            b.append(c);
        }
        return b.toString();
    }

    private Map<String, Object> selection() {
        expect('{');
        Map<String, Object> m = new LinkedHashMap<>();
        while (peek() != '}') {
            String n = name();
            m.put(n, peek() == '{' ? selection() : null);
        }
        i++;
        return m;
    }

    /** Keeps the selected fields of e (of each row when e is a list); a missing field is null. */
    @SuppressWarnings("unchecked")
    static JsonElement pick(JsonElement e, Map<String, Object> sel) {
        if (e == null) return JsonNull.INSTANCE;
        if (sel == null || e.isJsonNull() || e.isJsonPrimitive()) return e;
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(pick(x, sel));
            return a;
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, Object> f : sel.entrySet()) {
            o.add(f.getKey(), pick(e.getAsJsonObject().get(f.getKey()), (Map<String, Object>) f.getValue()));
        }
        return o;
    }
}
