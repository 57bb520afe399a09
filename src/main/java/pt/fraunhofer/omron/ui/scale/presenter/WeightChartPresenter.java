/*
 * Ties the generic paged list presenter to weight measures. All behaviour comes from
 * PagedListPresenter, given the view, the Omron service manager and the weight repository.
 */
package pt.fraunhofer.omron.ui.scale.presenter;

import pt.fraunhofer.omron.domain.MeasureRepository;
import pt.fraunhofer.omron.domain.OmronServiceManager;
import pt.fraunhofer.omron.domain.pojo.IWeightMeasure;
import pt.fraunhofer.omron.ui.generic.presenter.PagedListPresenter;
import pt.fraunhofer.omron.ui.generic.contract.PagedView;

public class WeightChartPresenter extends PagedListPresenter<IWeightMeasure> {

    public WeightChartPresenter( PagedView<IWeightMeasure> view, OmronServiceManager omron, MeasureRepository<IWeightMeasure> repository) {
        super(view, omron, repository);
    }
}
