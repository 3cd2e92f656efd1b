package com.selnozo.library.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter that lays sections of rows out as list positions. A section whose hasSectionHeaderView
 * is true starts with its header, followed by its rows.
 * <p/>
 * Row view types come first (0 to getRowViewTypeCount() - 1) and the header type follows them, so
 * a recycled view is only handed back to its own kind.
 */
public abstract class SectionAdapter extends BaseAdapter {

    /**
     * Row index that locate() gives for a section header.
     */
    private static final int HEADER = -1;

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract Object getRowItem(int section, int row);

    public abstract boolean hasSectionHeaderView(int section);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    public abstract Object getSectionHeaderItem(int section);

    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    public int getRowViewTypeCount() {
        return 1;
    }

    public int getRowItemViewType(int section, int row) {
        return 0;
    }

    /**
     * Gives { section, row } for a list position, with row HEADER for a section header.
     */
    private int[] locate(int position) {
        int first = 0;
        for (int section = 0; section < numberOfSections(); section++) {
            if (hasSectionHeaderView(section)) {
                if (position == first) {
                    return new int[] { section, HEADER };
                }
                first++;
            }
            int rows = numberOfRows(section);
            if (position < first + rows) {
                return new int[] { section, position - first };
            }
            first += rows;
        }
        throw new IndexOutOfBoundsException("No item at position " + position);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < numberOfSections(); section++) {
            count += (hasSectionHeaderView(section) ? 1 : 0) + numberOfRows(section);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] place = locate(position);
        return place[1] == HEADER ? getSectionHeaderItem(place[0]) : getRowItem(place[0], place[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] place = locate(position);
        if (place[1] == HEADER) {
            return getSectionHeaderView(place[0], convertView, parent);
        }
        return getRowView(place[0], place[1], convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return getRowViewTypeCount() + getSectionHeaderViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        int[] place = locate(position);
        return place[1] == HEADER ? getRowViewTypeCount() : getRowItemViewType(place[0], place[1]);
    }
}
