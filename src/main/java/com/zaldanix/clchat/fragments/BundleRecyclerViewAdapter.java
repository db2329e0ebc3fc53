/*
 * RecyclerView adapter whose rows are Bundles, built either from a list or by copying every row of
 * a Cursor. Each row puts columnNames[i] into the TextView with id viewIds[i], asking an optional
 * FieldAdapter first and using the bundle's string value otherwise, and stores the bundle as the
 * row view's tag. Clicks pass that tag to the item listener, and every context menu item gets an
 * intent whose "Record" extra is the same bundle, which BaseListFragment reads back. Each holder
 * copies the context menu id and the prepare listener when it is created, while the field adapter
 * is read at bind time.
 */
package com.zaldanix.clchat.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BundleRecyclerViewAdapter extends RecyclerView.Adapter<BundleRecyclerViewAdapter.ViewHolder> {
    private static final String TAG = "BundleRecyclerViewAdapter";

    public interface OnItemClickedListener {
        void onItemClicked(Bundle item);
    }

    public interface OnPrepareContextMenuListener {
        void onPrepareContextMenu(ContextMenu menu);
    }

    public interface FieldAdapter {
        String getValue(Bundle bundle, String column);
    }

    private List<Bundle> Items = null;
    private int LayoutID = 0;
    private String[] ColumnNames = null;
    private int[] ViewIds = null;
    private OnItemClickedListener ItemClickedListener = null;
    private int ContextMenuID = 0;
    private FieldAdapter FieldAdapter = null;
    private OnPrepareContextMenuListener PrepareContextMenuListener = null;

    /**
     * Reads the cursor eagerly from the first row to the last and keeps no reference to it. Values
     * keep their SQLite type, so an integer column becomes a long, for which bundle.getString in
     * updateView returns null unless a FieldAdapter formats it.
     */
    public BundleRecyclerViewAdapter(Cursor cursor, int layout_id, String[] columnNames, int[] viewIds, OnItemClickedListener listener){
        int index = 0;
        int number_of_columns = cursor.getColumnCount();

        Items = new ArrayList<Bundle>();

        LayoutID        = layout_id;
        ColumnNames     = columnNames;
        ViewIds         = viewIds;
        ItemClickedListener = listener;

        // moveToFirst is false for an empty cursor, which leaves Items empty.
        boolean MoreRows = cursor.moveToFirst();
        while( MoreRows ) {
            Bundle item = new Bundle();

            for(index=0; index<number_of_columns; index++){
                String name = cursor.getColumnName(index);

                int type = cursor.getType(index);
                switch(type) {
                    case Cursor.FIELD_TYPE_NULL:
                        // NULL columns are stored as a null string, so the key still exists in the
                        // row.
                        item.putString(name, null);
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        item.putLong(name, cursor.getLong(index));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        item.putByteArray(name, cursor.getBlob(index));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        item.putDouble(name, cursor.getDouble(index));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        item.putString(name, cursor.getString(index));
                        break;
                    default:
                        break;
                }
            }

            Items.add(item);

            MoreRows = cursor.moveToNext();
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy of it.
     */
    public BundleRecyclerViewAdapter(List<Bundle> items, int layout_id, String[] columnNames, int[] viewIds, OnItemClickedListener listener){
        Items       = items;
        LayoutID    = layout_id;
        ColumnNames = columnNames;
        ViewIds     = viewIds;
        ItemClickedListener = listener;
    }

    public void setContextMenu(int menuID) {
        ContextMenuID = menuID;
    }

    public void setFieldAdapter(FieldAdapter adapter) {
        FieldAdapter = adapter;
    }

    public void setOnPrepareContextMenu(OnPrepareContextMenuListener listener) {
        PrepareContextMenuListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The click listener reads the bundle from the view's tag, which updateView sets, so a
        // recycled view reports the row it currently shows.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutID, parent, false);

        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(ItemClickedListener  != null ) {
                    ItemClickedListener.onItemClicked((Bundle)view.getTag());
                }
            }
        });

        return new ViewHolder(view, ContextMenuID, PrepareContextMenuListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.updateView(Items.get(position), ColumnNames, ViewIds);
    }

    @Override
    public int getItemCount() {
        return Items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        private int ContextMenuID = 0;
        private OnPrepareContextMenuListener PrepareContextMenuListener = null;

        public ViewHolder(View view, int contextMenuID, OnPrepareContextMenuListener prepareListener) {
            super(view);

            view.setOnCreateContextMenuListener(this);

            ContextMenuID = contextMenuID;
            PrepareContextMenuListener = prepareListener;
        }

        /**
         * columnNames and viewIds are parallel arrays, and viewIds must be at least as long as
         * columnNames. Views that are missing or are not TextViews are skipped.
         */
        public void updateView(Bundle bundle, String[] columnNames, int[] viewIds){
            int index = 0;
            int number_of_columns = columnNames.length;

            for(index=0; index<number_of_columns; index++){
                View view = itemView.findViewById(viewIds[index]);
                if(view instanceof  TextView){
                    String text = null;

                    if(FieldAdapter != null)
                        text = FieldAdapter.getValue(bundle, columnNames[index]);

                    // A null from the FieldAdapter falls back to the raw string value.
                    if(text==null)
                        text = bundle.getString(columnNames[index]);

                    ((TextView)view).setText(text);
                }
            }

            itemView.setTag(bundle);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            MenuInflater inflater = new MenuInflater(view.getContext());
            // 0 means no context menu was set for this list
            if(ContextMenuID != 0)
                inflater.inflate(ContextMenuID, menu);

            if(PrepareContextMenuListener != null)
                PrepareContextMenuListener.onPrepareContextMenu(menu);

            // Runs after the prepare listener, so items the listener added also get the Record
            // intent.
            int size = menu.size();
            for(int i=0; i<size; i++) {
                MenuItem menuItem = menu.getItem(i);

                Intent intent = new Intent();
                intent.putExtra("Record", (Bundle)itemView.getTag());
                menuItem.setIntent(intent);
            }
        }
    }
}
