/*
 * Base class for list screens. After the view is created it calls loadRecords, sends the toolbar
 * add item to onAdd, and turns context menu choices into onEdit, onDuplicate or onDelete calls
 * with the record id. The id is read, under the key in IDField, from the "Record" bundle that
 * BundleRecyclerViewAdapter attaches to each context menu item's intent. Subclasses override these
 * hooks and getRecyclerView; the base versions only log or return null.
 */
package com.zaldanix.clchat.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldanix.clchat.R;
import com.zaldanix.clchat.helpers.Log;

public class BaseListFragment extends BaseFragment {
    public static final String ARG_COLUMN_COUNT = "column-count";

    protected int mColumnCount = 1;

    /**
     * Bundle key that holds the record id in each row; subclasses whose rows use another key
     * change it.
     */
    protected String IDField = "_id";

    @Override
    protected boolean onMenuItem(int menuItem)
    {
        boolean bHandled = super.onMenuItem(menuItem);

        if(bHandled==false){
            if(menuItem == R.id.action_add){
                onAdd();
            }
        }

        return bHandled;
    }

    protected void onAdd() {
        Log.d(TAG, "onAdd()");
    }

    // Called when a context menu item is clicked. The record bundle attached to the item's
    // intent is passed on to handle edit, duplicate, delete, etc.
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean bHandled = super.onContextItemSelected(item);

        if(bHandled==false) {
            // get the context menu information
            item.getMenuInfo();

            Intent intent = item.getIntent();

            // Items with no intent or no Record extra are left unhandled.
            if(intent != null) {
                if(intent.hasExtra("Record")==true) {
                    bHandled = onContextItemSelected(item, intent.getBundleExtra("Record"));
                }
            }
        }

        return bHandled;
    }

    protected boolean onContextItemSelected(MenuItem item, Bundle bundle) {
        boolean bHandled = true;

        if (item.getItemId() == R.id.action_edit) {
            // getLong returns 0 if the bundle lacks IDField, and the hook receives that 0 as the
            // id.
            onEdit(bundle.getLong(IDField));
        } else if(item.getItemId() == R.id.action_duplicate) {
            onDuplicate(bundle.getLong(IDField));
        } else if(item.getItemId() == R.id.action_delete) {
            onDelete(bundle.getLong(IDField));
        } else {
            // Unrecognised items report false so that callers can handle them.
            bHandled = false;
        }

        return bHandled;
    }

    protected void onEdit(long id) {
        Log.d(TAG, "onEdit(" + id + ")");
    }

    protected void onDuplicate(long id) {
        Log.d(TAG, "onDuplicate(" + id + ")");
    }

    protected void onDelete(long id) {
        Log.d(TAG, "onDelete(" + id + ")");
    }

    protected RecyclerView getRecyclerView() {
        return null;
    }

    protected void loadRecords() {
        Log.d(TAG, "loadRecords()");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadRecords();
    }


}
