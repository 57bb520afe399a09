/*
 * Provides a base list screen whose subclasses provide the data and item views. When
 * isSearchEnabled is true, a second search list sits off screen to the right, and toggleSearch
 * slides the two lists sideways to switch between them. Typed header text is trimmed and passed to
 * the subclass's searchable adapter filter. The scroll position of the main list is stored in two
 * fields on pause and on save. It is written to the Bundle and reapplied on restore, but only if
 * the list has an adapter by then.
 */
package pt.fraunhofer.smartcompanion.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.util.SearchableListAdapter;
import pt.fraunhofer.smartcompanion.lib.adapter.ConcatAdapter;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;

public abstract class ScEnhancedListActivity<E> extends FragmentActivity {

	protected ListView list;
	protected ListView searchList;
	
	protected SectionProvider<E> mainSections;
	protected SectionProvider<E> searchSections;

	protected ConcatAdapter adapter;
	protected SearchableListAdapter<E> searchable;
	
	protected ActivityHeader header;
	private FlatButton actionButton;
	
	private int firstVisiblePosition = AdapterView.INVALID_POSITION;
	private int topOffset = 0;
	
	/**
	 * getItems is called once, when a SectionAdapter is built, and later changes to the returned
	 * list show only if that list object itself is mutated.
	 */
	public interface SectionProvider<E> {
		public List<E> getItems();
		public List<TextView> createHeaderViews( ViewGroup parent );
		public View getItemView( Object item, View convertView, ViewGroup parent, boolean active );
	}
	
	/**
	 * Wraps one provider as one section of a larger list. The offset is where the section begins
	 * within the main list's positions.
	 */
	public class SectionAdapter extends BaseAdapter {

		private final SectionProvider<E> provider;
		private final List items;
		private final int offset;
		
		public SectionAdapter( SectionProvider<E> provider, int offset ) {
			this.provider = provider;
			this.items = this.provider.getItems();
			this.offset = offset;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem( int position ) {
			return items.get( position );
		}

		@Override
		public long getItemId( int position ) {
			return position;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			// A section-local position becomes a list position as offset + position + 1. For
			// example, offset 3 and position 0 check list position 4, and the result is passed to
			// the provider as the active flag.
			return provider.getItemView( items.get( position ), convertView, parent, list.isItemChecked( offset + position + 1 ) );
		}
		
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_enhanced_list );
		
		initViews( getIntent() );
		
		if ( isSearchEnabled() ) {
			// This runs after initViews, so the header field is already bound. When search is
			// disabled, the header field stays null and is never touched.
			header.setSearchAction( false );
		}
		
	}

	private void initViews( Intent intent ) {

		list = (ListView) findViewById( R.id.list );
		actionButton = (FlatButton) findViewById( R.id.action_button_1 );

		if ( isSearchEnabled() ) {
			// prepare search
			header = (ActivityHeader) findViewById( R.id.activity_header );
			header.showActionButton( R.drawable.ic_search, new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					toggleSearch();
				}
			} );
			header.setInputDrawable( R.drawable.ic_search );
			header.addSearchTextWatcher( createSearchWatcher() );
			
			searchList = (ListView) findViewById( R.id.search_list );
			
			searchList.addHeaderView( createSectionHeader( R.string.search_results, searchList ) );
			
			// The listener returns false so the list still scrolls and handles clicks after the
			// soft keyboard is hidden.
			searchList.setOnTouchListener( new ListView.OnTouchListener() {
				@Override
				public boolean onTouch( View v, MotionEvent event ) {
					View view = ScEnhancedListActivity.this.getCurrentFocus();
					if ( view != null ) {
						InputMethodManager imm = (InputMethodManager) ScEnhancedListActivity.this.getSystemService( Context.INPUT_METHOD_SERVICE );
						imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
					}
					return false;
				}
			} );

			initSearchLayout();

		}
		
	}
	
	protected TextView createSectionHeader( int titleId, ViewGroup parent ) {
		TextView header = (TextView) getLayoutInflater().inflate( R.layout.enhanced_list_section_header, parent, false );
		header.setText( titleId );
		return header;
	}

	public void onBackButtonClick( View view ) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		// While search is showing, back first slides back to the main list instead of leaving the
		// screen.
		if ( isSearchEnabled() && header.isSearchActive() ) {
			toggleSearch();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The position is kept in fields here; onSaveInstanceState also writes it to the Bundle.
		saveScrollPosition();

		if ( isSearchEnabled() ) {

			if ( this.getCurrentFocus() != null ) {
				InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
				imm.hideSoftInputFromWindow( this.getCurrentFocus().getWindowToken(), 0 );
			}

		}
	}

	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		saveScrollPosition();
		outState.putInt( "firstVisiblePosition", firstVisiblePosition );
		outState.putInt( "topOffset", topOffset );
	}

	@Override
	protected void onRestoreInstanceState( Bundle savedState ) {
		super.onRestoreInstanceState( savedState );
		firstVisiblePosition = savedState.getInt( "firstVisiblePosition", AdapterView.INVALID_POSITION );
		topOffset = savedState.getInt( "topOffset", 0 );
		restoreScrollPosition();
	}

	/**
	 * The offset is measured from the list padding, so a first row at top -30 with padding 10
	 * saves -40. setSelectionFromTop then restores the row partly scrolled. With no children the
	 * offset is 0.
	 */
	private void saveScrollPosition() {
		firstVisiblePosition = list.getFirstVisiblePosition();
		View topView = list.getChildAt( 0 );
		topOffset = topView != null ? topView.getTop() - list.getPaddingTop() : 0;
	}

	/**
	 * This does nothing until a subclass has set an adapter on the list, so a restore that happens
	 * earlier is skipped.
	 */
	protected void restoreScrollPosition() {
		if ( list != null && list.getAdapter() != null ) {
			// only restore a saved position that is still inside the adapter
			if ( firstVisiblePosition > AdapterView.INVALID_POSITION && firstVisiblePosition < list.getAdapter().getCount() ) {
				list.setSelectionFromTop( firstVisiblePosition, topOffset );
			}
		}
	}
	
	private void initSearchLayout() {
		if ( !isSearchEnabled() ) {
			return;
		}
		
		header.closeSearch( false );
		actionButton.setVisibility( View.VISIBLE );
		
		list.setVisibility( View.VISIBLE );
		list.setTranslationX( 0 );
		
		searchList.setVisibility( View.VISIBLE );
		// Posting defers the shift until after layout. Before layout, getWidth returns 0 and the
		// search list would cover the main list.
		searchList.post( new Runnable() {
			@Override
			public void run() {
				searchList.setTranslationX( searchList.getWidth() );
			}
		} );
	}
	
	private void toggleSearch() {
		
		if ( !isSearchEnabled() ) {
			return;
		}
		
		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		
		// The two lists move together over 600 ms, so one list leaves by its full width while the
		// other enters at 0. The action button is hidden only while the search list is shown.
		if ( header.isSearchActive() ) {
			actionButton.setVisibility( View.VISIBLE );
			list.animate().translationX( 0 ).setInterpolator( interpolator ).setDuration( 600 );
			searchList.animate().translationX( searchList.getWidth() ).setInterpolator( interpolator ).setDuration( 600 );
		} else {
			actionButton.setVisibility( View.GONE );
			list.animate().translationX( -list.getWidth() ).setInterpolator( interpolator ).setDuration( 600 );
			searchList.animate().translationX( 0 ).setInterpolator( interpolator ).setDuration( 600 );
		}
		
		header.openSearch();
		
	}
	
	private TextWatcher createSearchWatcher() {
		return new TextWatcher() {
			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ) {
				// Typing has no effect until a subclass assigns searchable. The filter text is
				// stored trimmed, so a query of only spaces becomes an empty filter.
				if ( searchable != null ) {
					String filterText = s.toString().trim();
					searchable.getFilter().filter( filterText );
					searchable.setFilterText( filterText );
				}
			}
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}
			@Override
			public void afterTextChanged( Editable s ) {}
		};
	}
	
	/**
	 * Subclasses that return false get no header or search list bound, and the search methods and
	 * back handling fall through untouched.
	 */
	protected boolean isSearchEnabled() {
		return true;
	}
	
}
