package com.soldedor.tools;

import java.util.Collection;

public final class SqlListUtils {

    /**
     * Builds the list of an SQL IN clause, every value quoted as a text literal (quotes doubled),
     * e.g. ["11", "A0F"] gives "('11','A0F')". An empty collection gives "()", which matches no row.
     */
    public static String toSqlList(Collection<String> values) {
        StringBuilder list = new StringBuilder("(");
        for (String value : values) {
            if (list.length() > 1) {
                list.append(',');
            }
            list.append('\'').append(value.replace("'", "''")).append('\'');
        }
        return list.append(')').toString();
    }
}
