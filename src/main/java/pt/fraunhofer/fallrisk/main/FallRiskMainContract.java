/*
 * Declares the roles on the fall-risk screen: a view that displays state, a source that yields the
 * score, and a presenter that the view asks to refresh.
 */
package pt.fraunhofer.fallrisk.main;

public class FallRiskMainContract {
            interface FallRiskView {
                void showScore(float score);
                void openOnBoarding();
                void showLoading();
            }
            public interface ScoreSource {
                float getScore();
            }
            interface MainPresenter {
                void refresh();
            }
}
