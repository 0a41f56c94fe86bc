// Stand-in for BaseRecyclerViewAdapterHelper 2.9's BaseQuickAdapter (not served): a RecyclerView
// adapter over the caller's own list, with header views (all in one vertical container at
// position 0, as in the library) and expand/collapse of IExpandable items. Positions include the header.
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.IExpandable;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int HEADER_VIEW = 0x00000111;

    protected List<T> mData;
    private LinearLayout mHeaderLayout;

    public BaseQuickAdapter(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    /** View type of the data item at dataPosition (header not counted). */
    protected abstract int getDefItemViewType(int dataPosition);

    protected abstract int getLayoutId(int viewType);

    public int getHeaderLayoutCount() {
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    /** Adds a header below the earlier ones; returns its index among the headers. */
    public int addHeaderView(View header) {
        if (mHeaderLayout == null) {
            mHeaderLayout = new LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mHeaderLayout.addView(header);
        if (mHeaderLayout.getChildCount() == 1) {
            notifyItemInserted(0);
        }
        return mHeaderLayout.getChildCount() - 1;
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + mData.size();
    }

    /**
     * Only header and data rows exist here; the library also places footer, empty-view and
     * load-more rows, each with its own view type.
     */
    @Override
    public int getItemViewType(int position) {
        int header = getHeaderLayoutCount();
        return position < header ? HEADER_VIEW : getDefItemViewType(position - header);
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_VIEW) {
            // The one header container may still sit in a recycled holder's old parent.
            if (mHeaderLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) mHeaderLayout.getParent()).removeView(mHeaderLayout);
            }
            return (K) new BaseViewHolder(mHeaderLayout);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int dataPosition = position - getHeaderLayoutCount();
        if (dataPosition >= 0) {
            convert(holder, mData.get(dataPosition));
        }
    }

    private IExpandable<?> getExpandableItem(int dataPosition) {
        if (dataPosition < 0 || dataPosition >= mData.size()) {
            return null;
        }
        T item = mData.get(dataPosition);
        return item instanceof IExpandable ? (IExpandable<?>) item : null;
    }

    /** Shows the sub items of the item at position right after it; returns how many were inserted. */
    @SuppressWarnings("unchecked")
    public int expand(int position) {
        int dataPosition = position - getHeaderLayoutCount();
        IExpandable<?> expandable = getExpandableItem(dataPosition);
        if (expandable == null || expandable.isExpanded()) {
            return 0;
        }
        List<?> subItems = expandable.getSubItems();
        int count = subItems == null ? 0 : subItems.size();
        if (count > 0) {
            mData.addAll(dataPosition + 1, (List<T>) subItems);
        }
        expandable.setExpanded(true);
        notifyItemChanged(position);
        notifyItemRangeInserted(position + 1, count);
        return count;
    }

    /** Removes the rows shown under the item at position (those of a deeper level); returns how many. */
    public int collapse(int position) {
        int dataPosition = position - getHeaderLayoutCount();
        IExpandable<?> expandable = getExpandableItem(dataPosition);
        if (expandable == null || !expandable.isExpanded()) {
            return 0;
        }
        // The library collapses by removing the item's own sub items, recursing into expanded
        // ones; this stub instead removes every following row up to the next IExpandable of the
        // same or a shallower level.
        int end = dataPosition + 1;
        while (end < mData.size() && !(mData.get(end) instanceof IExpandable
                && ((IExpandable<?>) mData.get(end)).getLevel() <= expandable.getLevel())) {
            end++;
        }
        int count = end - dataPosition - 1;
        mData.subList(dataPosition + 1, end).clear();
        expandable.setExpanded(false);
        notifyItemChanged(position);
        notifyItemRangeRemoved(position + 1, count);
        return count;
    }
}
