package com.quavorio.hkremotepad.bds3.function.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Endless pages: page n shows view n modulo the list's size. The same view stands at several
 * pages, so a page takes its view from wherever it is and destroying a page leaves it in place.
 */
public class LimitlessPagerAdapter extends PagerAdapter {

	private List<View> mViews;

	public LimitlessPagerAdapter(Context context, List<View> views) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position % mViews.size());
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
