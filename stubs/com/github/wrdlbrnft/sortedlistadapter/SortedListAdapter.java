// Stands in for com.github.wrdlbrnft:sorted-list-adapter (not served here): a RecyclerView adapter
// that keeps its items sorted by a Comparator and tells its holders when they attach and detach.
package com.github.wrdlbrnft.sortedlistadapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Copies each list given to setItems and sorts it by the comparator, binds every holder to the
 * item at its position, and passes window attach and detach to holder hooks that do nothing unless
 * overridden.
 */
public abstract class SortedListAdapter<T extends SortedListAdapter.ViewModel>
        extends RecyclerView.Adapter<SortedListAdapter.ViewHolder<? extends T>> {

    public interface ViewModel {
    }

    private final Comparator<T> comparator;
    private final List<T> items = new ArrayList<>();

    protected SortedListAdapter(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    public void setItems(List<T> newItems) {
        items.clear();
        items.addAll(newItems);
        items.sort(comparator);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder<? extends T> holder, int position) {
        ((ViewHolder<T>) holder).bind(items.get(position));
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder<? extends T> holder) {
        holder.onAttach();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder<? extends T> holder) {
        holder.onDetach();
    }

    public abstract static class ViewHolder<T> extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public final void bind(T item) {
            performBind(item);
        }

        protected abstract void performBind(T item);

        protected void onAttach() {
        }

        protected void onDetach() {
        }
    }
}
