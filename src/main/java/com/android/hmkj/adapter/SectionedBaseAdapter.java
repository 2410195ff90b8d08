/*
 * Every BaseAdapter call comes in with a flat position. The final methods map it to a section and
 * an index inside that section by walking the sections from the start, counting one header row for
 * each. Subclasses answer only per-section questions. isSectionHeader and getSectionForPosition
 * also serve the PinnedSectionedHeaderAdapter interface.
 */
package com.android.hmkj.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.hmkj.view.PinnedHeaderListView;

/**
 * List adapter of sections, each a header row followed by its item rows, for
 * PinnedHeaderListView. Subclasses give the sections and their rows; the flat list positions are
 * worked out here: section 0's header is position 0, its items follow, then section 1's header…
 */
public abstract class SectionedBaseAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {

	private static final int ITEM_VIEW_TYPE = 0;
	private static final int HEADER_VIEW_TYPE = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public final int getCount() {
		// Each section counts its items plus one header row: sections of 2 and 3 items give 3 + 4
		// = 7 positions.
		int count = 0;
		int sections = getSectionCount();
		for (int i = 0; i < sections; i++) {
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	/** The item at a flat position, or null for a section header. */
	@Override
	public final Object getItem(int position) {
		int section = getSectionForPosition(position);
		int inSection = getPositionInSectionForPosition(position);
		return inSection < 0 ? null : getItem(section, inSection);
	}

	@Override
	public final long getItemId(int position) {
		int section = getSectionForPosition(position);
		int inSection = getPositionInSectionForPosition(position);
		// Headers get distinct negative ids: -1 for section 0, -2 for section 1.
		return inSection < 0 ? -1 - section : getItemId(section, inSection);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		int inSection = getPositionInSectionForPosition(position);
		if (inSection < 0) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, inSection, convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		// Two view types let the ListView recycle header rows and item rows apart, so the
		// convertView each getter receives is of its own kind.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
	}

	/** Headers are not clickable rows. */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isSectionHeader(position);
	}

	/** The section a flat position belongs to (the last section for a position past the end). */
	@Override
	public final int getSectionForPosition(int position) {
		int start = 0;
		int sections = getSectionCount();
		for (int i = 0; i < sections; i++) {
			// With sections of 2 and 3 items, section 0 covers positions 0 to 2 and section 1
			// covers 3 to 6, so position 4 gives section 1. With no sections the result is 0.
			int end = start + getCountForSection(i) + 1;
			if (position >= start && position < end) {
				return i;
			}
			start = end;
		}
		return Math.max(0, sections - 1);
	}

	/** The position inside its section, or -1 for the section's header. */
	private int getPositionInSectionForPosition(int position) {
		int start = 0;
		int sections = getSectionCount();
		for (int i = 0; i < sections; i++) {
			int end = start + getCountForSection(i) + 1;
			if (position >= start && position < end) {
				// The header sits at start, so it gives -1 and the first item gives 0. With the
				// sections above, position 3 gives -1 and position 4 gives 0.
				return position - start - 1;
			}
			start = end;
		}
		// A position past the end gives 0.
		return 0;
	}

	@Override
	public final boolean isSectionHeader(int position) {
		int start = 0;
		int sections = getSectionCount();
		for (int i = 0; i < sections; i++) {
			// The walk stops once start has passed the position, because that position can then
			// not be a header.
			if (position == start) {
				return true;
			}
			if (position < start) {
				return false;
			}
			start += getCountForSection(i) + 1;
		}
		return false;
	}
}
