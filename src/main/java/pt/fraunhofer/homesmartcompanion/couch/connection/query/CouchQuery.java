/*
 * Describes an all-documents query over a range of document ids, with optional limit, skip and
 * ordering. Queries are made only through the nested Builder, which requires both ends of the
 * range before it will build. The built query keeps its own copy of the values, and
 * CouchQueryOperation reads them back through the getters.
 */
package pt.fraunhofer.homesmartcompanion.couch.connection.query;

public class CouchQuery
{
    /**
     * The Builder starts limit and skip at these values when the caller does not set them, and
     * CouchQueryOperation passes them to the database query unchanged.
     */
    public static final int DEFAULT_LIMIT_VALUE = -1;
    public static final int DEFAULT_SKIP_VALUE = -1;
    public static final boolean DEFAULT_DESCENDING_VALUE = false;

    private String mIdRangeStart;
    private String mIdRangeEnd;
    private int mLimit;
    private int mSkip;
    private boolean mDescending;


    /**
     * Copies each builder field, so calling the builder again after build() does not change a
     * query that was already built.
     */
    private CouchQuery(Builder builder)
    {
        mIdRangeStart = builder.mIdRangeStart;
        mIdRangeEnd = builder.mIdRangeEnd;
        mLimit = builder.mLimit;
        mSkip = builder.mSkip;
        mDescending = builder.mDescending;
    }

    public String getIdRangeStart()
    {
        return mIdRangeStart;
    }

    public String getIdRangeEnd()
    {
        return mIdRangeEnd;
    }

    public int getLimit()
    {
        return mLimit;
    }

    public boolean isDescending()
    {
        return mDescending;
    }

    public int getSkip()
    {
        return mSkip;
    }

    public static class Builder
    {
        private String mIdRangeStart;
        private String mIdRangeEnd;
        private int mLimit = DEFAULT_LIMIT_VALUE;
        private int mSkip = DEFAULT_SKIP_VALUE;
        private boolean mDescending = DEFAULT_DESCENDING_VALUE;

        public Builder idRangeStart(String idRangeStart)
        {
            mIdRangeStart = idRangeStart;
            return this;
        }

        public Builder idRangeEnd(String idRangeEnd)
        {
            mIdRangeEnd = idRangeEnd;
            return this;
        }

        public Builder limit(int limit)
        {
            mLimit = limit;
            return this;
        }

        public Builder skip(int skip)
        {
            mSkip = skip;
            return this;
        }

        public Builder descending(boolean descending)
        {
            mDescending = descending;
            return this;
        }

        /**
         * Start is checked before end, so a builder with neither set reports the missing start.
         * There is no check that start sorts before end, and none on the limit or skip values.
         */
        public CouchQuery build()
        {
            if (mIdRangeStart == null)
            {
                throw new IllegalStateException("The query id range start needs to be defined!");
            }

            if (mIdRangeEnd == null)
            {
                throw new IllegalStateException("The query id range end needs to be defined!");
            }

            return new CouchQuery(this);
        }
    }
}
