/*
 * Lists the commands of one category, sorted by name, and routes to the screens that use or change
 * them. onCreate reads the category ("appID") and column count from the arguments. onCreateView
 * picks the layout manager and calls loadRecords, which queries on a worker thread and posts
 * adapter creation to m_handler. Tapping a row opens TopicFragment. Add, edit and duplicate open
 * CommandsEditFragment, always passing "appID" and adding "id" and "duplicate" as needed. Delete
 * runs on a worker thread and reloads the list afterwards.
 */
package com.zaldanix.clchat.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.databinding.FragmentCommandsListBinding;
import com.zaldanix.clchat.helpers.Log;

/**
 * A fragment representing a list of Items.
 */
public class CommandsListFragment extends BaseListFragment {
    private static final String TAG = "CommandsListFragment";

    private long m_lAppID = 0;
    private FragmentCommandsListBinding binding=null;


    public CommandsListFragment() {
        // The options menu resource is set in the constructor, so the base class has it before any
        // view is created.
        MenuID = R.menu.menu_commands;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle cArgs = getArguments();
        if(cArgs != null) {
            // getInt yields 0 when "column-count" is absent; as CategoriesListFragment passes only
            // "appID", the list falls back to a single column.
            mColumnCount = cArgs.getInt("column-count");
            m_lAppID = cArgs.getLong("appID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        binding = FragmentCommandsListBinding.inflate(inflater, container, false);

        // Set the adapter
        RecyclerView recyclerView = getRecyclerView();
        Context context = binding.getRoot().getContext();
        if(recyclerView != null) {
            // A count of 0 or 1 gives a vertical list, while for example 3 gives a three-column
            // grid.
            if(mColumnCount <= 1)
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            else
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

            // Load the data on another thread.
            loadRecords();
        }

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void onItemClicked(Bundle bundle) {
        // The bundle comes from the adapter for the tapped row; its "_id" is the command's record
        // ID.
        Log.d(TAG, "onItemClicked() " + bundle.getString("name") + " [" + bundle.getLong("_id") + "]");

        Bundle args = new Bundle();
        // The command's "_id" is passed on under the key "commandID".
        args.putLong("commandID", bundle.getLong("_id"));
        navigate(R.id.TopicFragment, args);
    }

    @Override
    protected void onAdd() {
        super.onAdd();
        Bundle args = new Bundle();
        args.putLong("appID", m_lAppID);
        navigate(R.id.CommandsEditFragment, args);
    }

    @Override
    protected void onEdit(long lID) {
        super.onEdit(lID);
        Bundle args = new Bundle();
        args.putLong("appID", m_lAppID);
        // "id" selects the record to load in the editor; without it, as in onAdd, the editor
        // starts empty.
        args.putLong("id", lID);
        navigate(R.id.CommandsEditFragment, args);
    }

    @Override
    protected void onDuplicate(long lID) {
        super.onDuplicate(lID);
        Bundle args = new Bundle();
        args.putLong("appID", m_lAppID);
        args.putLong("id", lID);
        // Same arguments as onEdit plus the "duplicate" flag.
        args.putBoolean("duplicate", true);
        navigate(R.id.CommandsEditFragment, args);
    }

    @Override
    protected void onDelete(final long lID) {
        super.onDelete(lID);

        // The delete runs off the main thread, and the reload is posted only after deleteRecord
        // returns, so the refreshed list no longer contains the row.
        new Thread() {
            @Override
            public void run() {
                App.DB.Commands.deleteRecord(lID);

                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadRecords();
                    }
                });
            }
        }.start();
    }

    /**
     * Load the list of records.
     */
    @Override
    protected void loadRecords() {
        super.loadRecords();

        // Read before the thread starts, so the Runnable sets the adapter on the view that existed
        // when loading started. The view may already be gone (binding is null after onDestroyView).
        if(binding == null)
            return;
        final RecyclerView recyclerView = getRecyclerView();

        new Thread() {
            @Override
            public void run() {
                super.run();

                // The category ID is bound as a query argument rather than concatenated into the
                // selection, and rows come back in ascending name order.
                final Cursor cursor = App.DB.Commands.getRecords("appID=?", new String[] { Long.toString(m_lAppID) }, "name ASC");

                // Each row shows only the "name" column, placed in the view with ID R.id.name.
                final String[] sFields = { "name" };
                final int[] iViews = { R.id.name };

                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BundleRecyclerViewAdapter adapter = new BundleRecyclerViewAdapter(cursor,
                            R.layout.fragment_commands_item,
                            sFields,
                            iViews,
                            new BundleRecyclerViewAdapter.OnItemClickedListener() {
                                @Override
                                public void onItemClicked(Bundle cBundle) {
                                    CommandsListFragment.this.onItemClicked(cBundle);
                                }
                            });
                        adapter.setContextMenu(R.menu.menu_commands_listcontext);
                        // The adapter goes to the RecyclerView captured before the thread started,
                        // not to whatever the binding holds at that point.
                        recyclerView.setAdapter(adapter);
                    }
                });
            }
        }.start();
    }

    @Override
    protected RecyclerView getRecyclerView() { return binding.list; }

    private static class CommandItem {
        public long ID;
        public String Name;

        public CommandItem() {
            ID = 0;
            Name = null;
        }

        /**
         * Constructor
         */
        public CommandItem(long lID, String sName) {
            ID = lID;
            Name = sName;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding is what the null check in loadRecords relies on to skip reloads
        // once the view is gone.
        binding = null;
    }

}
