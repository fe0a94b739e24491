package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.ui.CollapseButton;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang.StringUtils;

/**
 * Builds a card of clickable rows, each an icon row or a person-avatar row that starts its Intent
 * when tapped. Each row is placed with a divider in front of it. Once the main container holds the
 * cutoff number of rows and collapsing is on, further rows go into a second container instead. The
 * collapse button toggles that second container and becomes visible when the first overflow row
 * arrives. The color, bold, collapsable and cutoff settings are read while each row is added, so
 * they must be set before adding rows.
 */
public class CollapsableLinksCardView extends RelativeLayout{

	private Context mContext;
	private LinearLayout mLinksContainer;
	private LinearLayout mCollapsableLinksContainer;
	private CollapseButton mCollapseButton;
	private TextView mTitle;
	/**
	 * Defaults: colored, non-bold names, collapsing on, and a cutoff of 3 rows.
	 */
	private boolean mColorLinkText=true;
	private boolean mBoldLinkText=false;
	private boolean mCollapsable=true;
	private int mCollapseCutoff=3;
	
	public CollapsableLinksCardView(Context context) {
		super(context);
		mContext=context;
		setup();
	}

	public CollapsableLinksCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		setup();
	}

	private void setup(){
		inflate(mContext, R.layout.links_card, this);
		UIUtils.setBaseCardViewAttributes(this,mContext);
		setPadding(0,0,0,0);
		
		mTitle=(TextView)findViewById(R.id.links_card_title);
		mLinksContainer=(LinearLayout)findViewById(R.id.links_card_list_container);
		mCollapsableLinksContainer=(LinearLayout)findViewById(R.id.links_card_collapsable_list_container);
		mCollapseButton=(CollapseButton)findViewById(R.id.links_card_collapse_button);
		
		mCollapseButton.setOnCollapseListener(new CollapseButton.OnCollapseListener() {
			@Override
			public void onExpand() {
				mCollapsableLinksContainer.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onCollapse() {
				mCollapsableLinksContainer.setVisibility(View.GONE);
			}
		});
	}
	
	public void setTitle(String title){
		if (StringUtils.isNotBlank(title)){
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText(title);
		} else {
			mTitle.setVisibility(View.GONE);
		}
	}
	
	public void setColorLinkText(boolean shouldColor){
		mColorLinkText=shouldColor;
	}
	
	public void setBoldLinkText(boolean shouldBold){
		mBoldLinkText=shouldBold;
	}
	
	/**
	 * Only affects rows added afterwards. Rows already placed stay in their container.
	 */
	public void setCollapsable(boolean shouldCollapse){
		mCollapsable=shouldCollapse;
	}
	
	/**
	 * With a cutoff of 0 and collapsing on, every row goes to the collapsible container.
	 */
	public void setCollapseCutoff(int numberOfItems){
		mCollapseCutoff=numberOfItems;
	}
	
	public void addConnectionItem(String name, Intent onClickIntent, Drawable d){
		addConnectionView(name, onClickIntent, d);
	}
	
	public void addConnectionItem(int name, Intent onClickIntent, Drawable d){
		// Resolves the string resource first, then follows the same path as the String overload.
		addConnectionView(mContext.getResources().getString(name), onClickIntent, d);
	}
	
	private void addConnectionView(final String name,final Intent onClickIntent, final Drawable d){
		final View v=inflate(mContext,R.layout.links_card_item, null);
		setupNameView(v, name);
		final ImageView icon=(ImageView)v.findViewById(R.id.links_card_item_image);
		// A null drawable hides the icon instead of leaving an empty slot.
		if(d==null){
			icon.setVisibility(View.GONE);
		} else {
			icon.setVisibility(View.VISIBLE);
			icon.setImageDrawable(d);
		}
		
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started from the card's own context when the row is tapped.
				mContext.startActivity(onClickIntent);
			}
		});
		addViewToCard(v);
	}
	
	public void addPersonView(final String name, final Intent onClickIntent, final String imageUrl){
		final View v=inflate(mContext,R.layout.links_card_person_item, null);
		setupNameView(v, name);
		final CircularPersonView personView=(CircularPersonView)v.findViewById(R.id.links_card_item_person_view);
		
		personView.setData(imageUrl, name);
		
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(onClickIntent);
			}
		});
		addViewToCard(v);
	}
	
	// Each item adds a divider and a view, so the cutoff counts twice the children
	private void addViewToCard(View v){
		// With the default cutoff of 3 and an initially empty container, rows one to three see 0,
		// 2 and 4 children and go to the main list. Row four sees 6, which is at least 6, so it
		// goes to the collapsible list and reveals the button.
		if (mCollapsable && mLinksContainer.getChildCount()>=mCollapseCutoff*2){
			mCollapseButton.setVisibility(View.VISIBLE);
			// The divider is inflated straight into the target container before the row, so each
			// row is preceded by its own divider.
			LayoutInflater.from(mContext).inflate(R.layout.card_divider, mCollapsableLinksContainer);
			mCollapsableLinksContainer.addView(v);
		} else {
			LayoutInflater.from(mContext).inflate(R.layout.card_divider, mLinksContainer);
			mLinksContainer.addView(v);
		}
		
	}
	
	private void setupNameView(View container, String name){
		TextView nameView=(TextView)container.findViewById(R.id.links_card_item_text);
		// The primary color is looked up for every name but only applied when mColorLinkText is
		// set.
		int color=UIUtils.getPrimaryColor(mContext);
		nameView.setText(name);
		
		if (mColorLinkText){
			nameView.setTextColor(color);
		}
		
		if (mBoldLinkText){
			nameView.setTypeface(Typeface.DEFAULT_BOLD);
		}
	}
}
