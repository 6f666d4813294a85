/*
 * Stand-in for LitePal 1.x's ClusterQuery, which no registry serves: select(...).where(...)
 * .order(...).find(Class) as the app chains it.
 */
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {
    private String[] conditions;
    private String order;

    public ClusterQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public ClusterQuery order(String column) {
        this.order = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        String where = conditions == null || conditions.length == 0 ? null : conditions[0];
        return DataSupport.query(modelClass, where, DataSupport.arguments(conditions), order, null);
    }
}
