/*
 * Builds a vertical card from the agenda_card layout followed by one agenda row and one divider
 * per cursor row. setup tints the add and added drawables with the primary color once, and every
 * row reuses those two drawables.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import me.welretor.R;
import me.welretor.api.model.v2.Item;
import me.welretor.ui.agenda.AgendaCursorAdapter;
import me.welretor.ui.util.UIUtils;

public class AgendaCardView extends LinearLayout{

	private Context mContext;
	private Drawable mAddDrawable;
	private Drawable mAddedDrawable;
	
	public AgendaCardView(Context context) {
		super(context);
		mContext=context;
		setup();
	}

	public AgendaCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		setup();
	}

	private void setup(){
		inflate();
		UIUtils.setBaseCardViewAttributes(this,mContext);
		setOrientation(LinearLayout.VERTICAL);
		// Padding is cleared after the base card attributes are applied, so any padding those
		// attributes set is overridden.
		setPadding(0,0,0,0);
		int primaryColor=UIUtils.getPrimaryColor(mContext);
		// Tinted and mutated once per card and shared by all rows, not created per row.
		mAddDrawable=UIUtils.colorImageDrawablesAndMutate(R.drawable.add_to_agenda, mContext, primaryColor);
		mAddedDrawable=UIUtils.colorImageDrawablesAndMutate(R.drawable.added_to_agenda, mContext, primaryColor);
	}
	
	public void setAgendaItemsFromCursor(Cursor agendaItemsCursor){
		// removeAllViews also drops the layout added in setup, so it is inflated again first and
		// the rows always follow it.
		this.removeAllViews();
		inflate();
		// An empty cursor leaves only the inflated layout, with no rows.
		if(agendaItemsCursor.moveToFirst()){
			do {
			View v=AgendaCursorAdapter.newView(mContext, null);
			AgendaCursorAdapter.bindView(mContext, v, new Item(agendaItemsCursor, true), true, mAddDrawable, mAddedDrawable);
			addView(v);
			// A divider follows every row, including the last.
			addView(UIUtils.createDivider(mContext));
			} while (agendaItemsCursor.moveToNext());
		}
	}
	
	private void inflate(){
		inflate(mContext, R.layout.agenda_card, this);
	}
}
