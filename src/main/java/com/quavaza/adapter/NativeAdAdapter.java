/*
 * Lists app entries from a mixed item list, loading each icon through a shared Glide
 * RequestManager and tagging the row with the app's package name, which a click hands to an
 * AppClickListener. The view type decides the layout: type 2 inflates an app row bound from a
 * MediaItem, any other inflates an ad card that hosts a NativeExpressAdView taken from the same
 * list.
 */
package com.quavaza.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.ads.NativeExpressAdView;
import com.quavaza.R;
import com.quavaza.model.MediaItem;

import java.util.List;

public class NativeAdAdapter
		extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements View.OnClickListener {

	public class AdViewHolder
			extends RecyclerView.ViewHolder {

		AdViewHolder(View view) {
			super(view);
		}
	}

	public static class AppViewHolder
			extends RecyclerView.ViewHolder {

		public ImageView icon;
		public TextView name, description;

		public AppViewHolder(View view) {
			super(view);
			icon = (ImageView) view.findViewById(R.id.imgAppIcon);
			name = (TextView) view.findViewById(R.id.txtAppName);
			description = (TextView) view.findViewById(R.id.txtAppDescription);
		}
	}

	private LayoutInflater inflater;
	private AppClickListener listener;
	/**
	 * Holds MediaItem entries for app rows and NativeExpressAdView entries for ad rows; binding
	 * casts by view type, so an item of the wrong class for its type fails with
	 * ClassCastException.
	 */
	private List<Object> items;
	private RequestManager imageLoader;
	
	public interface AppClickListener {
		void onAppClick(String appPackage);
	}

	public NativeAdAdapter(Context context, List<Object> items) {
		this.items = items;
		imageLoader = Glide.with(context);
		inflater = LayoutInflater.from(context);
	}

	public void setListener(AppClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	// Every row is currently shown as an app row
	@Override
	public int getItemViewType(int position) {
		return 2;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Binding switches on getItemViewType rather than on the holder's class, so it must agree
		// with the layout onCreateViewHolder chose for that type.
		switch (getItemViewType(position)) {
		case 1:
			
			AdViewHolder adViewHolder = (AdViewHolder) holder;
	        NativeExpressAdView adView = (NativeExpressAdView) items.get(position);
	        ViewGroup adCardView = (ViewGroup) adViewHolder.itemView;
	        if (adCardView.getChildCount() > 0) {
	            adCardView.removeAllViews();
	        }
	        // A view can have only one parent, so the ad view is detached from any earlier card
	        // before being added to this one.
	        if (adView.getParent() != null) {
	            ((ViewGroup) adView.getParent()).removeView(adView);
	        }

	        adCardView.addView(adView);
	        break;
	        
		case 2:

			AppViewHolder appViewHolder = (AppViewHolder) holder;
			MediaItem mediaItem = (MediaItem) items.get(position);
			
			// Requests the icon scaled to 200 by 200 pixels through the RequestManager made from
			// the constructor's context.
			imageLoader
					.load(mediaItem.getIcon())
					.override(200, 200)
					.into(appViewHolder.icon);
			
			appViewHolder.name.setText(mediaItem.getName());
			appViewHolder.description.setText(mediaItem.getDescription());
			// onClick reads this tag back as the package name it reports.
			appViewHolder.itemView.setTag(mediaItem.getPackageName());
	        break;
		}
	}

	@Override
	public void onClick(View v) {
		String appPackage = v.getTag().toString();
		if (appPackage != null 
				&& listener != null) {
			listener.onAppClick(appPackage);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		RecyclerView.ViewHolder holder;
		switch (viewType) {
		case 2:
			view = inflater.inflate(R.layout.row_item_more_apps_details, parent, false);
			AppViewHolder appViewHolder = new AppViewHolder(view);
			// Only app rows register the click listener, since onClick expects the package-name
			// tag set on them.
			view.setOnClickListener(this);
			holder = appViewHolder;
			break;
			
		default:
			view = inflater.inflate(R.layout.row_item_native_express_ad, parent, false);
			holder = new AdViewHolder(view);
		}
		return holder;
	}
}
