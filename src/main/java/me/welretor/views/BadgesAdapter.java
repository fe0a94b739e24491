/*
 * Backs a list of stickers shown as badges, one row per sticker. Each row shows the sticker's name
 * and description and an image loaded with Picasso. The image URL is picked by the screen density
 * bucket, which is read once in the constructor. Each position is its own view type, so a recycled
 * row is handed back only for the same position. The inflated row is stored in a ViewCache tag.
 */
package me.welretor.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.welretor.R;
import me.welretor.api.model.Sticker;
import me.welretor.image.ImageFetcher;
import me.welretor.image.Utils;

import org.apache.commons.lang.StringUtils;

public class BadgesAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Density bucket from Utils, read once. It decides between the normal and the 2x image URL.
	 */
	private int mDensityBucket;

	private List<Sticker> listStickers;
	
	/**
	 * Stored as the row's tag. It holds the inflated row and the sticker id it was created for.
	 */
	public class ViewCache{
		private int stickerId;
		private View view;
		
		public ViewCache(View view, int stickerId){
			this.stickerId = stickerId;
			this.view = view;
		}

		public View getView() {
			return view;
		}
		
		public int getStickerId(){
			return stickerId;
		}

		public void setStickerId(int stickerId) {
			this.stickerId = stickerId;
		}
		
	}

	
	
	public BadgesAdapter(Context context, List<Sticker> listStickers, ImageFetcher imageFetcher) {
		this.context = context;
		this.listStickers = listStickers;
		mDensityBucket = Utils.getDensityBucket(context);
	}

	@Override
	public int getCount() {
		return listStickers.size();
	}

	@Override
	public Object getItem(int position) {
		return listStickers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the sticker.
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Every position gets its own type. For example, 10 stickers give 10 types, and a row
		// inflated for position 3 only comes back for position 3.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Never below 1, so an empty list still reports one view type.
		return Math.max(getCount(), 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Sticker sticker = (Sticker) getItem(position);
		int stickerId = sticker.getStickerId();
		ViewCache viewCache;

		if(convertView == null){
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.badge_single, parent, false);
			viewCache = new ViewCache(convertView, stickerId);
			convertView.setTag(viewCache);
		}else{
			// A recycled row always carries the ViewCache set when it was inflated.
			viewCache = (ViewCache) convertView.getTag();
		}

		ImageView imageView = (ImageView) viewCache.getView().findViewById(R.id.badge_image);
		TextView badgeName = (TextView) viewCache.getView().findViewById(R.id.badge_name);
		TextView badgeDescription = (TextView) viewCache.getView().findViewById(R.id.badge_description);

		badgeName.setText(sticker.getName());
		badgeDescription.setText(sticker.getDescription());
		String imageUrl;
		// Only the xhigh and xxhigh buckets use the 2x URL, and every other bucket falls to the
		// default URL.
		switch(mDensityBucket) {

		case DisplayMetrics.DENSITY_XHIGH:
		case DisplayMetrics.DENSITY_XXHIGH:
			imageUrl = sticker.getImageUrl2x();
			break;
		default:
			imageUrl = sticker.getImageUrl();
		}

		// A null or empty URL skips the load and leaves the ImageView unchanged.
		if(!StringUtils.isEmpty(imageUrl)){
			Picasso.with(context).load(imageUrl).fit().into(imageView);
		}

		return convertView;
	}
}
