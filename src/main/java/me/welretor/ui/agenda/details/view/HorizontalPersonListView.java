package me.welretor.ui.agenda.details.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import me.welretor.R;
import me.welretor.ui.dialog.PeopleListDialog;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.CircularPersonView;

/**
 * Used to display list of users and/or speakers in a horizontal list. The list uses circle imageviews and
 * will automatically calculate and add padding between the imageviews.
 */
public class HorizontalPersonListView extends LinearLayout {
	/**
	 * Kept so onMeasure can rebuild the icons once the width is known.
	 */
	private List<? extends Person> mPeople = null;
	private int mLayoutWidth = 0;
	private Context mContext;
	
	// use HorizontalPersonListView.Person as a base to support different data classes
	// ex. DDAuthor with limited user data vs UserData with all of the user's data
	// you'd set up your data object to implement HorizontalPersonListView.Person
	public interface Person {
		public enum PersonType {
			USER,
			SPEAKER
		}
		public String getId();
		public String getImageUrl();
		public String getName();
		public Person.PersonType getPersonType();
	}
	
	private final int rightPaddingInPixels;
	private final int iconSizeInPixels;
	private boolean mShowOverflow = true;
	
	public HorizontalPersonListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		// convert padding size to pixels
		
		rightPaddingInPixels = UIUtils.convertDPtoPX(8, mContext);
        iconSizeInPixels = getResources().getDimensionPixelSize(R.dimen.min_touchable_size);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mLayoutWidth = getMeasuredWidth();
		// in case this is a duplicate view, the view might be already populated before onMeasure so we have to re fill the view
		if ( mPeople != null ) {
			fillView();
		}
		// Measured again because fillView may have replaced the children after the first pass.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * The method to bind data in order to fill the list view with circle views.  If the
	 * view hasn't been measured yet, then this method saves the list and waits for onMeasure.
	 * The passed list must be of objects that extends HorizontalPersonListView.Person.
	 * @param peopleList List of objects that extends HorizontalPersonListView.Person
	 */
	public void bindData(List<? extends Person> peopleList) {
		mPeople = peopleList;
		
		// Before the first measure the width is 0, so filling waits for onMeasure.
		if ( mLayoutWidth > 0 && mPeople != null && mPeople.size() > 0 ) {
			fillView();
		}
	}
	
	public void setShowOverflow(boolean showOverflow) {
		mShowOverflow = showOverflow;
	}
	
	/**
	 * Method that does the actual circle view creation and positioning in the list.
	 */
	private void fillView() {
		removeAllViews();
		
		try {		
			// Example: 48px icons with a 16px gap give 64px slots, so a 1000px width fits 15
			// slots.
			int minWidthInPixels = iconSizeInPixels + rightPaddingInPixels;
	        int numButtonsPossible  = mLayoutWidth / minWidthInPixels;
	        
	        // not even one icon fits in the available width
	        if ( numButtonsPossible == 0 ) {
	        	return;
	        }
	        
	        // Also taken when the count equals the slots exactly. Everyone is then shown, spread
	        // across the width instead of left aligned.
	        if ( numButtonsPossible <= mPeople.size() ) {	        
	        	// this is the total width the icons with minimum padding will take up if we tried to fit all the icons in our layout
	        	int minTotalWidth = numButtonsPossible * minWidthInPixels;
	        	
	        	// subtract the minimum from our width and divide it by our number of buttons that can fit to get the extra padding to evenly distribute
	        	// among the icons
	        	int extraPaddingToDistribute = mLayoutWidth - minTotalWidth;
	        	// Continuing the example: 15 slots use 960px, leaving 40px, so each icon gets 2px
	        	// more. Integer division leaves 10px unused.
	        	int extraPaddingPerButton = extraPaddingToDistribute / numButtonsPossible;
	        	
	        	// we are using margins for padding, so each icon has a left and right margin that distributes the extra padding between them
	        	int extraPaddingPerSide = rightPaddingInPixels + extraPaddingPerButton;
	    		// Each icon gets (16 + 2) / 2 = 9px on both sides, making 66px per slot and 990px
	    		// in all, within the width.
	    		int actualPaddingPerSide = extraPaddingPerSide/2;
	        	
	    		for( int currentPosition = 0; currentPosition < numButtonsPossible; currentPosition++ ) {
	    			// the last slot becomes the overflow icon when not everyone fits
	    			if ( numButtonsPossible == mPeople.size() || currentPosition+1 < numButtonsPossible ) {
	    				addPersonIcon(mPeople.get(currentPosition), actualPaddingPerSide);
	    			} else {	    				
	    				// Counts the person this slot would have shown: 20 people in 15 slots
	    				// gives "+6".
	    				int remainingUsers = mPeople.size() - currentPosition;
	    				if (mShowOverflow) {
	    					addOverflowIcon(remainingUsers, actualPaddingPerSide, mPeople);
	    				} else {
	    					// Without overflow the slot shows the next person and the rest stay
	    					// hidden.
	    					addPersonIcon(mPeople.get(currentPosition), actualPaddingPerSide);
	    				}
	    			}
	    		}
	    	} else {
	        	// all icons fit in the row space given so add them in left aligned style
	        	
	        	for ( Person user : mPeople ) {
	        		// Fewer people than slots: each icon gets a fixed right margin only, packed
	        		// from the left.
	        		addLeftAlignedPersonIcon(user);
	        	}
	    	}			
		} catch ( IllegalArgumentException iae ) {
			// Only exceptions thrown while building the icons land here. The one in the click
			// listener is thrown later, when clicked.
			setVisibility(View.GONE);
		}     	
	}
	
	private CircularPersonView getBaseCircularPersonView(int padding) {
		return getBaseCircularPersonView(padding, padding);
	}
	
	private CircularPersonView getBaseCircularPersonView(int leftPadding, int rightPadding) {
		CircularPersonView personView = new CircularPersonView(mContext);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSizeInPixels, iconSizeInPixels);
		iconParams.setMargins(leftPadding, 0, rightPadding, 0);
		personView.setLayoutParams(iconParams);
		return personView;
	}
	
	private void addPersonIcon(final Person personData, int padding) throws IllegalArgumentException {
		CircularPersonView personView = getBaseCircularPersonView(padding);
		personView.setData(personData.getImageUrl(), personData.getName());       
		personView.setOnClickListener(getPersonOnClickListener(personData));
		addView(personView);
	}
	
	private void addLeftAlignedPersonIcon(final Person personData) throws IllegalArgumentException {
		CircularPersonView personView = getBaseCircularPersonView(0, rightPaddingInPixels);
		personView.setData(personData.getImageUrl(), personData.getName());
		personView.setOnClickListener(getPersonOnClickListener(personData));
		addView(personView);
	}
	
	private View.OnClickListener getPersonOnClickListener(final Person personData) throws IllegalArgumentException {
		return new View.OnClickListener() {
			@Override
    		public void onClick(View v) {
    			// Users open a profile and speakers open item details, both by getId().
    			switch ( personData.getPersonType() ) {
	    			case USER:
	    				mContext.startActivity(ProfileDisplayFragmentActivity.createProfileActivityIntent(personData.getId(), mContext));
	    				break;
	    				
	    			case SPEAKER:
	    				mContext.startActivity(ItemDetailsFragmentActivity.createItemDetailsIntent(personData.getId(), mContext));
	    				break;

				default:
					Log.e("DD", "HorizontalPersonListView hidden because of invalid PersonType");
					throw new IllegalArgumentException();
				
    			}	    				    			
			}
    	};
	}
	
	private void addOverflowIcon(int numberOfPeopleLeft, int padding, final List<? extends Person> peopleList) throws IllegalArgumentException {
		CircularPersonView personView = getBaseCircularPersonView(padding);
		
		String slabText = mContext.getString(R.string.plus_x, numberOfPeopleLeft);
		personView.setDataSpecificString(slabText);
		personView.updateTextColor(mContext.getResources().getColor(R.color.white_text_color));
		personView.updateTextCircleBackgroundColor(UIUtils.getPrimaryColor(mContext));
		
		final PeopleListDialog dialog = new PeopleListDialog();
		dialog.setDataList(peopleList);
		// Reachable only with more people than slots, so the list is non-empty. The title follows
		// the first person's type alone.
		switch ( peopleList.get(0).getPersonType() ) {
			case USER:
				dialog.setTitle(getResources().getString(R.string.checkins));
				break;
				
			case SPEAKER:
				dialog.setTitle(getResources().getString(R.string.speakers));
				break;

			default:
				Log.e("DD", "HorizontalPersonListView hidden because of invalid PersonType");
				throw new IllegalArgumentException();
		}
		
		personView.setOnClickListener(new View.OnClickListener() {
			@Override
    		public void onClick(View v) {    				
				// getContext() must be a FragmentActivity, or this cast fails on click.
				dialog.show(((FragmentActivity)getContext()).getSupportFragmentManager(), "personlistdialog");				
    		}
    	});
		
		addView(personView);
	}
}
