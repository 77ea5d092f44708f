/*
 * A ViewGroup that lays out only its first child, centring it inside its own bounds. It sizes
 * itself from that child, or from the ad size kept in the delegate when there is no visible child.
 * Listener, size and unit id are all read and written through the one avi instance in delegate, so
 * onMeasure sees whatever size setAdSize last stored.
 */
package com.google.android.gms.ads.c;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.avi;
import com.google.android.gms.internal.biw;
import com.google.android.gms.internal.jd;

@biw
public final class b extends ViewGroup
{
	private avi delegate = new avi();

	protected b()
	{
		super(null);
	}

	public final AdListener getAdListener()
	{
		return this.delegate.b();
	}

	public final AdSize getAdSize() {
		return this.delegate.c();
     }

	public final String getAdUnitId()
	{
		return this.delegate.e();
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		View child = getChildAt(0);
		// A gone child gets no layout.
		if ((child != null) && (child.getVisibility() != View.GONE)) {
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			// Child offsets are relative to this view: with l=0, r=320 and a 100-pixel-wide child,
			// the left edge is (320-0-100)/2 = 110 and the right edge is 210.
			l = (r - l - width) / 2;
			t = (b - t - height) / 2;
			child.layout(l, t, width + l, height + t);
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View child = getChildAt(0);
		int height = 0;
		int width;
		if ((child != null) && (child.getVisibility() != View.GONE)) {
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			width = child.getMeasuredWidth();
			height = child.getMeasuredHeight();
		} else {
			AdSize adSize;
			// A NullPointerException while reading the size is logged and treated as no size,
			// which gives a 0 by 0 measurement before the minimums apply.
			try
			{
				adSize = getAdSize();
			} catch (NullPointerException e) {
				jd.b("Unable to retrieve ad size.", e);
				adSize = null;
			}
			if (adSize != null) {
				Context context = getContext();
				width = adSize.getWidthInPixels(context);
				height = adSize.getHeightInPixels(context);
			} else {
				width = 0;
			}
		}
		width = Math.max(width, getSuggestedMinimumWidth());
		height = Math.max(height, getSuggestedMinimumHeight());
		// resolveSize keeps the wanted size unless the parent's spec caps it or fixes it.
		setMeasuredDimension(View.resolveSize(width, widthMeasureSpec), View.resolveSize(height, heightMeasureSpec));
	}

	public final void setAdListener(AdListener adListener)
	{
		this.delegate.a(adListener);
	}

	public final void setAdSize(AdSize adSize)
	{
		// The single size is wrapped in a one-element array before it is handed on.
		this.delegate.a(new AdSize[] { adSize });
	}

	public final void setAdUnitId(String adUnitId)
	{
		this.delegate.a(adUnitId);
	}
}
