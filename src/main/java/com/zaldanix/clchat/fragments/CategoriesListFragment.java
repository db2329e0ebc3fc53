/*
 * Shows a fixed two-column grid of command categories. Tapping a tile opens the commands list for
 * that category. getCategoryItems builds the tiles in display order, each pairing a Commands
 * category ID with its label and drawable. CategoryListAdapter binds those items to tiles and
 * forwards taps through OnItemClickedListener to onItemClicked, which passes the category ID on as
 * "appID". The view binding exists only between onCreateView and onDestroyView, and
 * getRecyclerView reads it, so the grid is wired up in onViewCreated rather than earlier.
 */
package com.zaldanix.clchat.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldanix.clchat.R;
import com.zaldanix.clchat.database.Commands;
import com.zaldanix.clchat.databinding.FragmentCategoriesListBinding;
import com.zaldanix.clchat.helpers.Log;
import com.zaldanix.clchat.helpers.Utility;

import java.util.ArrayList;
import java.util.List;

public class CategoriesListFragment extends BaseListFragment {
    private static final String TAG = "CategoriesListFragment";
    private FragmentCategoriesListBinding binding=null;

    private static final String URL_HOW_TO_MAKE_COMMANDS = "https://help.example/guides/";

    /**
     * The adapter is a static nested class with no reference to the fragment, so this callback is
     * how it reports taps back to the fragment.
     */
    private interface OnItemClickedListener {
        void onItemClicked(CategoryItem cItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        binding = FragmentCategoriesListBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Two fixed columns; with the eight items from getCategoryItems this gives four rows.
        getRecyclerView().setLayoutManager(new GridLayoutManager(getContext(), 2));

        // The adapter gets its full item list up front; the anonymous listener forwards to the
        // fragment's private onItemClicked.
        getRecyclerView().setAdapter(new CategoryListAdapter(getContext(), getCategoryItems(), new OnItemClickedListener() {
            @Override
            public void onItemClicked(CategoryItem cItem) {
                CategoriesListFragment.this.onItemClicked(cItem);
            }
        }));

        // Make URL clickable.
        Utility.makeURL(binding.textInstructions, URL_HOW_TO_MAKE_COMMANDS);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, getRecyclerView would dereference null, so nothing may touch the grid once
        // the view is destroyed.
        binding = null;
    }

    /**
     * List order is grid order, filled left to right and then top to bottom. Each label is looked
     * up through Commands.getCommandLabel, so getContext must be non-null when this runs.
     */
    private List<CategoryItem> getCategoryItems() {
        List<CategoryItem> listResult = new ArrayList<>();

        listResult.add(new CategoryItem(Commands.CATEGORY_ID_ANSWER_QUESTION, Commands.getCommandLabel(getContext(), Commands.CATEGORY_ID_ANSWER_QUESTION), R.drawable.answer_question));
        listResult.add(new CategoryItem(Commands.CATEGORY_ID_WRITE_ARTICLE, Commands.getCommandLabel(getContext(), Commands.CATEGORY_ID_WRITE_ARTICLE), R.drawable.write_article));
        listResult.add(new CategoryItem(Commands.CATEGORY_ID_STORY, Commands.getCommandLabel(getContext(), Commands.CATEGORY_ID_STORY), R.drawable.tell_story));
        listResult.add(new CategoryItem(Commands.CATEGORY_ID_TRANSLATE, Commands.getCommandLabel(getContext(), Commands.CATEGORY_ID_TRANSLATE), R.drawable.translation));
        listResult.add(new CategoryItem(Commands.CATEGORY_ID_COMPOSE_LETTER, Commands.getCommandLabel(getContext(), Commands.CATEGORY_ID_COMPOSE_LETTER), R.drawable.letter));
        listResult.add(new CategoryItem(Commands.CATEGORY_ID_PLAY_GAME, Commands.getCommandLabel(getContext(), Commands.CATEGORY_ID_PLAY_GAME), R.drawable.game));
        // CATEGORY_ID_OTHER is listed last
        listResult.add(new CategoryItem(Commands.CATEGORY_ID_CUSTOM, Commands.getCommandLabel(getContext(), Commands.CATEGORY_ID_CUSTOM), R.drawable.tbd));
        listResult.add(new CategoryItem(Commands.CATEGORY_ID_OTHER, Commands.getCommandLabel(getContext(), Commands.CATEGORY_ID_OTHER), R.drawable.custom));

        return listResult;
    }

    private void onItemClicked(CategoryItem cItem) {
        Log.d(TAG, "onItemClicked() " + cItem.Name + " [" + cItem.ID + "]");

        Bundle args = new Bundle();
        // CommandsListFragment reads "appID" in onCreate and uses it to filter its database query,
        // so this key must match there.
        args.putLong("appID", cItem.ID);
        navigate(R.id.CommandsListFragment, args);
    }

    /**
     * Mutable value holder for one tile; the ID doubles as the adapter's item ID and the
     * navigation argument.
     */
    private static class CategoryItem {
        public long ID;
        public String Name;
        public int IconResource;

        /**
         * Empty item: ID 0, no name and no icon resource.
         */
        public CategoryItem() {
            ID = 0;
            Name = null;
            IconResource = 0;
        }

        /**
         * Constructor
         * @param iconResource  If 0 the icon is not set.
         */
        public CategoryItem(long lID, String sName, int iconResource) {
            ID = lID;
            Name = sName;
            IconResource = iconResource;
        }

        @Override
        public String toString() {
            return Name + " [" + ID + "]";
        }
    }

    /**
     * Valid only while binding is set, i.e. between onCreateView and onDestroyView.
     */
    @Override
    protected RecyclerView getRecyclerView() { return binding.gridViewCategories; }

    private static class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {
        public List<CategoryItem> Items;
        private Context m_cContext;
        private OnItemClickedListener m_cCallback;

        public static class ViewHolder extends RecyclerView.ViewHolder {
            private TextView m_textItem = null;
            private ImageView m_imageItem = null;

            public ViewHolder(View itemView) {
                super(itemView);

                m_textItem = itemView.findViewById(R.id.textItem);
                m_imageItem = itemView.findViewById(R.id.imageItem);
            }

            public TextView getTextItem() { return m_textItem; }
            public ImageView getImageItem() { return m_imageItem; }
        }

        /**
         * Constructor
         */
        public CategoryListAdapter(Context cContext, List<CategoryItem> listItems, OnItemClickedListener cCallback) {
            m_cContext = cContext;
            Items = listItems;
            m_cCallback = cCallback;
        }

        /**
         * Purpose: Called when RecyclerView needs a new ViewHolder
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.category_grid_item, parent, false);
            // One listener is attached per created view, not per bind. It reads the item from the
            // view tag, so a recycled view reports whatever item was bound to it last. With no
            // callback, taps are ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_cCallback != null)
                        m_cCallback.onItemClicked((CategoryItem) v.getTag());
                }
            });

            return new ViewHolder(itemView);
        }

        /**
         *
         * @param holder The ViewHolder which should be updated to represent the contents of the
         *        item at the given position in the data set.
         * @param position The position of the item within the adapter's data set.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            CategoryItem cItem = Items.get(position);

            // The tag must be refreshed on every bind, because the click listener set in
            // onCreateViewHolder relies on it.
            holder.itemView.setTag(Items.get(position));
            holder.getTextItem().setText(cItem.Name);
            holder.getImageItem().setImageResource(cItem.IconResource);
        }

        @Override
        public long getItemId(int iPosition) {
            CategoryItem cItem = Items.get(iPosition);
            // The category ID serves as the item ID; a null entry in the list maps to 0.
            return cItem == null ? 0L : cItem.ID;
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty, giving zero tiles.
            return Items != null ? Items.size() : 0;
        }

        private Context getContext() { return m_cContext; }
    }
}
