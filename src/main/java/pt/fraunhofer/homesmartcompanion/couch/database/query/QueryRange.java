/*
 * Holds the key range and paging options for an all-documents query, and DocumentQuery copies each
 * getter straight onto the Couchbase Lite Query. Values are set on QueryRangeBuilder and copied
 * once by build, which rejects a missing start or end key with IllegalStateException.
 */
package pt.fraunhofer.homesmartcompanion.couch.database.query;

/**
 * Wraps query constraints (i.e. id range, descending order)
 */
public class QueryRange {

    private String startKey, endKey;
    private int limit, skip;
    private boolean descending;

    /**
     * Fields are copied, so changing or reusing the builder after build does not affect ranges
     * already built.
     */
    private QueryRange(QueryRangeBuilder builder) {
        this.startKey = builder.startKey;
        this.endKey = builder.endKey;
        this.limit = builder.limit;
        this.skip = builder.skip;
        this.descending = builder.descending;
    }

    public String getStartKey() {
        return startKey;
    }

    public String getEndKey() {
        return endKey;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isDescending() {
        return descending;
    }

    public int getSkip() {
        return skip;
    }

    public static class QueryRangeBuilder {

        private String startKey, endKey;
        /**
         * -1 marks limit and skip as unset and is passed to the query unchanged when the caller
         * never sets them.
         */
        private int limit = -1, skip = -1;
        /**
         * Results are ascending by id unless descending(true) is called.
         */
        private boolean descending = false;

        public QueryRangeBuilder() {
        }

        /**
         * Required field
         */
        public QueryRangeBuilder startKey(String id) {
            this.startKey = id;
            return this;
        }

        /**
         * Required field
         */
        public QueryRangeBuilder endKey(String id) {
            this.endKey = id;
            return this;
        }

        /**
         * Optional field
         */
        public QueryRangeBuilder limit(int limit) {
            this.limit = limit;
            return this;
        }

        /**
         * Optional field
         */
        public QueryRangeBuilder skip(int skip) {
            this.skip = skip;
            return this;
        }

        /**
         * Optional field
         */
        public QueryRangeBuilder descending(boolean descending) {
            this.descending = descending;
            return this;
        }

        public QueryRange build() {
            // Only null is rejected; an empty string passes as a key.
            if (this.startKey == null) {
                throw new IllegalStateException("The query id range start needs to be defined!");
            }

            if (this.endKey == null) {
                throw new IllegalStateException("The query id range end needs to be defined!");
            }

            return new QueryRange(this);
        }
    }
}
