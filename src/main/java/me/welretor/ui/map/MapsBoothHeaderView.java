/*
 * A header panel for the booth selected on the map, showing its name, level, location and a
 * bookmark toggle. The constructor inflates the layout and prepares two tinted bookmark icons.
 * setData fills in the text and wires up the button, and updateBookmarkIcon shows the favourite
 * state held in UserContextCacheImpl. Until setData provides an item id, updateBookmarkIcon does
 * nothing.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.Bookmarker;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.ui.util.UIUtils;

public class MapsBoothHeaderView extends RelativeLayout
{
	private Context mContext;
	private TextView mName;
	private TextView mLevel;
	private TextView mLocation;
	private ImageButton mBookmarkButton;
	private String mItemId;
	
	private Drawable mAddToBookmarksDrawable;
	private Drawable mRemoveFromBookmarksDrawable;
	
	public MapsBoothHeaderView(Context context)
	{
		this(context, null);
	}
	
	public MapsBoothHeaderView(Context context,AttributeSet attr){
		super(context, attr);
		mContext = context;
		
		// Attaching to this view makes the inflated layout's views its children, which the
		// findViewById calls below depend on.
		LayoutInflater.from(getContext()).inflate(R.layout.maps_booth_header, this, true);
		
		mName = (TextView)findViewById(R.id.maps_booth_header_name);
		mLevel = (TextView)findViewById(R.id.maps_booth_header_level);
		mLocation = (TextView)findViewById(R.id.maps_booth_header_location);
		mBookmarkButton = (ImageButton)findViewById(R.id.maps_booth_header_bookmark_button);
		
		setBackgroundColor(getResources().getColor(R.color.white));
		setClickable(true); // set this so it doesn't pass the click to the map
		
		// Both bookmark icons are tinted with the same primary colour, so only their shape shows
		// the state.
		int primaryColor = UIUtils.getPrimaryColor(context);
		mAddToBookmarksDrawable = UIUtils.colorImageDrawables(R.drawable.map_bookmark_off, context, primaryColor);
		mRemoveFromBookmarksDrawable = UIUtils.colorImageDrawables(R.drawable.map_bookmark_on, context, primaryColor);
	}
	
	public void setData(String exhibitorName, String boothLevel, String boothLocation, String itemId){
		mItemId = itemId;
		
		mName.setText(exhibitorName);
		String boothLevelName;
		try{
			// boothLevel is used as an index into the stored levels, so "1" gives the second
			// level's name. A non-number, an out-of-range index or a missing list all fall back to
			// the formatted raw value.
			boothLevelName = StateManager.getMapLevels(mContext).get(Integer.parseInt(boothLevel)).getName();
		}catch(Exception e){
			boothLevelName = getResources().getString(R.string.booth_level, boothLevel);			
		}
		mLevel.setText(boothLevelName);
		mLocation.setText(getResources().getString(R.string.booth_x, boothLocation));
		
		updateBookmarkIcon();
		
		// A new Bookmarker and click listener are created on every setData call, replacing the
		// previous listener.
		final Bookmarker bookmarker = new Bookmarker(mContext, mItemId);
		
		mBookmarkButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The toggle follows the cache's current favourite state at click time, then
				// redraws the icon from that cache.
				if (UserContextCacheImpl.getInstance().isFavorite(mItemId))
				{
					bookmarker.removeFromBookmarks(null);
				}
				else
				{
					bookmarker.addToBookmarks(null);
				}
				updateBookmarkIcon();
			}
		});
	}
	
	
	public void updateBookmarkIcon(){
		if (mItemId != null && mBookmarkButton != null)
		{
			if (UserContextCacheImpl.getInstance().isFavorite(mItemId))
			{
				mBookmarkButton.setImageDrawable(mRemoveFromBookmarksDrawable);
			}
			else
			{
				mBookmarkButton.setImageDrawable(mAddToBookmarksDrawable);
			}
		}
	}
}
