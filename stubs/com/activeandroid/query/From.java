// Stands in for ActiveAndroid's From (com.activeandroid.query): the rest of a SELECT, DELETE or
// UPDATE statement, its arguments bound as parameters (booleans as 1/0, models as their Id).
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final boolean mSelect;
    private final StringBuilder mSql;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mArguments = new ArrayList<>();
    private String mGroupBy;
    private String mOrderBy;
    private Integer mLimit;

    From(Class<? extends Model> type, String head, boolean select) {
        mType = type;
        mSql = new StringBuilder(head);
        mSelect = select;
    }

    public From innerJoin(Class<? extends Model> table) {
        mSql.append(" INNER JOIN ").append(Model.tableName(table));
        return this;
    }

    public From on(String on) {
        mSql.append(" ON ").append(on);
        return this;
    }

    /** Conditions of several calls must all hold. */
    public From where(String clause, Object... args) {
        mWhere.append(mWhere.length() > 0 ? " AND " : " WHERE ").append(clause);
        for (Object arg : args) {
            if (arg instanceof Boolean) {
                arg = (Boolean) arg ? 1 : 0;
            } else if (arg instanceof Model) {
                arg = ((Model) arg).getId();
            }
            mArguments.add(String.valueOf(arg));
        }
        return this;
    }

    public From groupBy(String groupBy) {
        mGroupBy = groupBy;
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        mLimit = limit;
        return this;
    }

    public String toSql() {
        return mSql.toString() + mWhere
                + (mGroupBy == null ? "" : " GROUP BY " + mGroupBy)
                + (mOrderBy == null ? "" : " ORDER BY " + mOrderBy)
                + (mLimit == null ? "" : " LIMIT " + mLimit);
    }

    /** The rows as models for a SELECT; runs a DELETE or UPDATE and gives null. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        String[] args = mArguments.toArray(new String[0]);
        if (!mSelect) {
            ActiveAndroid.getDatabase().execSQL(toSql(), args);
            return null;
        }
        List<T> result = new ArrayList<>();
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(toSql(), args);
        try {
            while (cursor.moveToNext()) {
                T model = (T) mType.newInstance();
                model.loadFromCursor(cursor);
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    public <T extends Model> T executeSingle() {
        List<T> result = limit(1).execute();
        return result == null || result.isEmpty() ? null : result.get(0);
    }
}
