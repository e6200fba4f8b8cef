// Stand-in for LitePal (org.litepal.crud.ClusterQuery): chained order/limit/offset query.
package org.litepal.crud;

import java.util.List;

/**
 * Unlike LitePal's ClusterQuery, no where or select clause can be chained here.
 */
public class ClusterQuery {

    String mOrderBy;
    int mLimit = -1;
    int mOffset = -1;

    ClusterQuery() {
    }

    public ClusterQuery order(String column) {
        mOrderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        mLimit = value;
        return this;
    }

    public ClusterQuery offset(int value) {
        mOffset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, this);
    }
}
