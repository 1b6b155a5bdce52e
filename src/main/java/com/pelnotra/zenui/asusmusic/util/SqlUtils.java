package com.pelnotra.zenui.asusmusic.util;

/**
 * SQL text helpers.
 */
public class SqlUtils {

    /**
     * Returns value as a complete SQL string literal: single quotes doubled and the whole wrapped
     * in single quotes, e.g. it's gives 'it''s'.
     */
    public static String escape(String value) {
        return "'" + value.replace("'", "''") + "'";
    }
}
