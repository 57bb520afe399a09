/*
 * Binds the onboarding fragment's title, illustration and content views from an inflated layout
 * into its fields, then clears them on unbind. The constructor must run before unbind, which can
 * succeed only once.
 */
package pt.fraunhofer.activitylevel.ui.onboarding.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;

public class FragmentOnBoarding_ViewBinding implements Unbinder {

	private FragmentOnBoarding target;

	public FragmentOnBoarding_ViewBinding( FragmentOnBoarding target, View source ) {
		this.target = target;

		// Each lookup fails if the layout lacks the id or the view has another type, so the
		// fragment never holds a missing view.
		target.mTitleView = Utils.findRequiredViewAsType( source, R.id.title, "field 'mTitleView'", TextView.class );
		target.mIllustrationView = Utils.findRequiredViewAsType( source, R.id.illustration, "field 'mIllustrationView'", ImageView.class );
		target.mContentView = Utils.findRequiredViewAsType( source, R.id.content, "field 'mContentView'", TextView.class );
	}

	@Override
	public void unbind() {
		FragmentOnBoarding target = this.target;
		// A second call throws because the first call set target to null.
		if( target == null ) throw new IllegalStateException( "Bindings already cleared." );
		this.target = null;

		target.mTitleView = null;
		target.mIllustrationView = null;
		target.mContentView = null;
	}
}
