package org.litepal.crud;

import java.util.List;

/**
 * Stand-in for LitePal's ClusterQuery (org.litepal, not served by a registry): a query built from
 * where(), order() and limit(), run by find().
 */
public class ClusterQuery {

    private final String[] conditions;
    private String order;
    private String limit;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public ClusterQuery order(String column) {
        order = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, DataSupport.clause(conditions), DataSupport.args(conditions), order, limit);
    }
}
