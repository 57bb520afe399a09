/*
 * Walks the user through six pages that must be passed in order: three mandatory clauses
 * interleaved with the EULA and privacy policy pages, then an optional marketing clause. Swiping
 * is turned off, so pages change only through the accept, decline and previous/next buttons, and
 * onPageSelected switches which of those buttons are shown. Declining any page before the last
 * cancels the activity and brings up the home launcher. On the last page both choices save the
 * agreement with EULA and policy accepted and the marketing answer recorded, then finish with
 * RESULT_OK.
 */
package pt.fraunhofer.homesmartcompanion.privacy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import pt.fraunhofer.camera.SwipeControlViewPager;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.couch.IAgreementsDocument;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;

/**
 * Presents the EULA and Privacy policy to the user.
 */
public class AgreementsDialogActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

  /**
   * Supplies the pages by position: clause text at 0, 2, 4 and 5, the EULA at 1 and the privacy
   * policy at 3. The page numbers used by the button handlers and onPageSelected depend on this
   * order.
   */
  private class ClausePagerAdapter extends FragmentStatePagerAdapter {

    public ClausePagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      switch (position) {
        case 0:
          return createClauseFragment(R.string.clause_mandatory_data);
        case 1:
          return new AgreementsEulaDisplayFragment();
        case 2:
          return createClauseFragment(R.string.clause_mandatory_1);
        case 3:
          return new AgreementsPrivacyDisplayFragment();
        case 4:
          return createClauseFragment(R.string.clause_mandatory_2);
        case 5:
          return createClauseFragment(R.string.clause_marketing);
      }
      return null;
    }

    /**
     * The resource id travels in the fragment's arguments rather than through a constructor, so
     * the fragment can still read it if the system recreates it.
     */
    private Fragment createClauseFragment(int textId) {
      ClauseFragment clauseFragment = new ClauseFragment();
      Bundle args = new Bundle();
      args.putInt(ClauseFragment.FRAGMENT_CLAUSE_RESOURCE_KEY, textId);
      clauseFragment.setArguments(args);
      return clauseFragment;
    }

    @Override
    public int getCount() {
      // Must match the cases in getItem; a position without a case yields null.
      return 6;
    }

  }

  public static class AgreementsEulaDisplayFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.dialog_eula_page_0, container, false);

      // Loads an HTML file from the app's assets folder, with the file name taken from a string
      // resource.
      WebView webViewEula = ButterKnife.findById(rootView, R.id.webViewEula);
      webViewEula.loadUrl("file:///android_asset/" + getString(R.string.eula_policy_html));

      return rootView;
    }
  }

  public static class AgreementsPrivacyDisplayFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.dialog_eula_page_0, container, false);

      WebView webViewEula = ButterKnife.findById(rootView, R.id.webViewEula);
      webViewEula.loadUrl("file:///android_asset/" + getString(R.string.privacy_policy_html));

      return rootView;
    }
  }

  /**
   * Shows the text of one clause; the string resource id arrives in the arguments under
   * FRAGMENT_CLAUSE_RESOURCE_KEY.
   */
  public static class ClauseFragment extends Fragment {

    public static final String FRAGMENT_CLAUSE_RESOURCE_KEY = "fragment_clause_resource";

    @Override
    public void setArguments(Bundle args) {
      super.setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
      // Arguments must already be set when the fragment attaches, as createClauseFragment does.
      // The id is read here, before the view is built, and defaults to -1 when the key is absent,
      // which leaves the text empty.
      final int clauseResourceToDisplay = getArguments().getInt(FRAGMENT_CLAUSE_RESOURCE_KEY, -1);
      this.clauseResource = clauseResourceToDisplay;
      super.onAttach(context);
    }

    int clauseResource;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.dialog_eula_page_subsequent, container, false);

      // The inflated root is cast straight to TextView, so dialog_eula_page_subsequent must have a
      // TextView as its root. The scrolling movement method lets long clause text scroll inside
      // it.
      if (clauseResource > -1) {
        TextView tvTemp = (TextView) rootView;
        tvTemp.setText(clauseResource);
        tvTemp.setMovementMethod(new ScrollingMovementMethod());
      }

      return rootView;
    }
  }

  /**
   * Filled in by ButterKnife.bind in onCreate; none of these may be used before that call.
   */
  @BindView(R.id.pager)                    protected SwipeControlViewPager mViewPager;
  @BindView(R.id.actionButtonPreviousNext) protected FlatButton            mActionButtonPrevNext;
  @BindView(R.id.layoutAcceptDecline)      protected LinearLayout          mLayoutAcceptDecline;

  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.setContentView(R.layout.dialog_eula_paged);
    // Dims the screen behind this window by 80 percent so the pages stand out over it.
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.dimAmount = 0.8f;
    Window w = getWindow();
    w.setAttributes(params);
    w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    // Binding must follow setContentView, because the views are looked up in the inflated layout.
    // It must also precede startupAgreement, which uses the bound fields.
    ButterKnife.bind(this);

    startupAgreement();
  }

  /**
   * Shared click handler for the accept, decline and previous/next buttons. It dispatches on the
   * view id and acts on whichever page is shown at the moment of the click.
   */
  public void onActionButtonClick(View v) {
    Log.d("AgreementsDialogActivit", "onActionButtonClick() called with: v = [" + v + "]");
    int currentPage = mViewPager.getCurrentItem();
    switch (v.getId()) {
      case R.id.actionButtonAccept: {
        onAcceptClick(currentPage);
        break;
      }
      case R.id.actionButtonDecline: {
        onDeclineClick(currentPage);
        break;
      }
      case R.id.actionButtonPreviousNext: {
        // On pages 0, 1 and 3 the button moves forward. On the other clause pages it steps back
        // one page, for example from clause 4 to the policy at 3 so it can be read again.
        if ((currentPage == 0) || (currentPage == 1) || (currentPage == 3)) {
          mViewPager.setCurrentItem(currentPage + 1);
        } else {
          mViewPager.setCurrentItem(currentPage - 1);
        }
        break;
      }
    }
  }

  private void onAcceptClick(int currentPage) {
    Log.d("AgreementsDialogActivit", "onAcceptClick() called with: currentPage = [" + currentPage + "]");

    // Accepting pages 0 to 4 only advances; for example, accepting clause 2 opens the privacy
    // policy at 3. Only page 5 stores anything.
    switch (currentPage) {
      case 5: {
        saveAgreement(true);
        break;
      }
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
        mViewPager.setCurrentItem(currentPage + 1);
        break;
    }
  }

  private void onDeclineClick(int currentPage) {
    Log.d("AgreementsDialogActivit", "onDeclineClick() called with: currentPage = [" + currentPage + "]");

    // Declining any mandatory page (0 to 4) rejects the whole agreement. Nothing is saved, the
    // result is RESULT_CANCELED, and the home launcher is brought up.
    if (currentPage < 5) {
      setResult(RESULT_CANCELED);
      finish();

      Intent homeLauncherIntent = DeviceInfo.getHomeLauncherIntent(AgreementsDialogActivity.this);
      startActivity(homeLauncherIntent);
      SmartCompanionApplication.sendHomeIntent(this);
    } else if (currentPage == 5) {
      // On the marketing page, declining still counts the mandatory terms as accepted and records
      // only marketing as refused.
      saveAgreement(false);
    }
  }

  /**
   * Both mandatory flags are set to true without checks. Page 5 is reached only by accepting page
   * 4, and page 4 only by accepting page 2 and passing page 3, so the mandatory clauses have
   * already been accepted; only the marketing flag varies.
   */
  private void saveAgreement(boolean marketingApproved) {
    IAgreementsDocument document = SettingsManager.getInstance().getRepository().getAgreementsDocument();
    document.setEulaAccepted(true);
    document.setPolicyAccepted(true);
    document.setMarketingAccepted(marketingApproved);
    // The save runs asynchronously, so the activity finishes without waiting for it to complete.
    document.saveAsync();

    setResult(RESULT_OK);
    finish();
  }

  /**
   * Ignoring Back leaves accept and decline as the only ways to leave.
   */
  @Override
  public void onBackPressed() {
    // Intentionally left blank.
  }

  private void startupAgreement() {
    Log.d("AgreementsDialogActivit", "startupAgreement() called");

    // Swiping is disabled so that page changes go only through the button handlers, which enforce
    // the accept order.
    mViewPager.setAdapter(new ClausePagerAdapter(getSupportFragmentManager()));
    mViewPager.setEnableSwipe(false);
    mViewPager.setCurrentItem(0);

    // The listener is added after setCurrentItem(0), so onPageSelected does not run for the first
    // page; the visibility settings below prepare page 0 instead.
    mViewPager.addOnPageChangeListener(this);

    mActionButtonPrevNext.setVisibility(View.GONE);
    mLayoutAcceptDecline.setVisibility(View.VISIBLE);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    Log.d("AgreementsDialogActivit", "onPageSelected() called with: position = [" + position + "]");

    // Document pages 1 and 3 offer only Next. Clause pages show Accept/Decline together with
    // Previous, which steps back one page.
    if ((position == 1) || (position == 3)) {
      mActionButtonPrevNext.setVisibility(View.VISIBLE);
      mActionButtonPrevNext.setText(R.string.next);
      mActionButtonPrevNext.setDrawable(ContextCompat.getDrawable(this, R.drawable.ic_next));
      mLayoutAcceptDecline.setVisibility(View.GONE);
    } else {
      mActionButtonPrevNext.setVisibility(View.VISIBLE);
      mActionButtonPrevNext.setText(R.string.previous);
      mActionButtonPrevNext.setDrawable(ContextCompat.getDrawable(this, R.drawable.ic_previous));
      mLayoutAcceptDecline.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }
}
