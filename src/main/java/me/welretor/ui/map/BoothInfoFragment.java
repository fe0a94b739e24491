/*
 * Shows a booth's details as two child cards: a web "about" card and a rating card. createInstance
 * packs the item id under "ARGS" and the name under "ARGS2". onCreateView reads both back and
 * places the two cards in a single child transaction.
 */
package me.welretor.ui.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;
import me.welretor.ui.cards.RatingCardFragment;
import me.welretor.ui.cards.WebCardFragment;

public class BoothInfoFragment extends Fragment { 

	public static BoothInfoFragment createInstance(String itemId, String itemName) { 
		BoothInfoFragment infoFragment = new BoothInfoFragment(); 
		
		Bundle bundle = new Bundle(); 
		bundle.putString("ARGS", itemId); 
		bundle.putString("ARGS2", itemName); 
		infoFragment.setArguments(bundle); 
		
		return infoFragment; 
	 } 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.maps_booth_info, container, false);
		
		// Without an "ARGS" entry, the layout is returned with both card containers left empty.
		if (getArguments() != null && getArguments().containsKey("ARGS")) 
	    { 
	        // Uses the child fragment manager, so the two cards belong to this fragment rather
	        // than to the activity.
	        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
	        String itemId = getArguments().getString("ARGS");
	        String itemName = getArguments().getString("ARGS2");

	        WebCardFragment webCardFragment = WebCardFragment.createInstance(itemId);
	        ft.replace(R.id.maps_booth_info_about_card_container, webCardFragment, "AboutFragment");

	        RatingCardFragment ratingCardFragment = RatingCardFragment.createInstance(itemId, itemName);
	        ft.replace(R.id.maps_booth_info_rating_card_container, ratingCardFragment, "RatingFragment");
	        
	        // One commit adds both cards together.
	        ft.commit(); 
	    } 
		
		return view;
	}
}
