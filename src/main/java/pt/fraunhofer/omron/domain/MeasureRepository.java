/*
 * Generic measure store that saves, counts, pages through and creates measures.
 */
package pt.fraunhofer.omron.domain;

import java.util.List;

public interface MeasureRepository<T> {
    void save(T measure);

    int size();

    List<T> getPage(int pageNr);

    T createMeasure();
}
