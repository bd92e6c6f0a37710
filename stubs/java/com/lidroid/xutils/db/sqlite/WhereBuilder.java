// Stand-in for the xUtils 2 library, written for this project from the calls its code makes.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A WHERE clause of "column op ?" terms joined by AND; values stay bound parameters. */
public class WhereBuilder {
    private static final List<String> OPERATORS = Arrays.asList("=", "<", "<=", ">=", "like");

    private final StringBuilder clause = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        if (!OPERATORS.contains(op)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        if (clause.length() > 0) {
            clause.append(" AND ");
        }
        clause.append('"').append(columnName).append('"');
        if (value == null) {
            // NULL cannot be bound; "=" means IS NULL, other comparisons with NULL match nothing.
            clause.append("=".equals(op) ? " IS NULL" : " " + op + " NULL");
        } else {
            clause.append(' ').append(op).append(" ?");
            args.add(String.valueOf(value));
        }
        return this;
    }

    public String getClause() {
        return clause.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
