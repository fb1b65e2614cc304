/*
 * Shows a searchable list of categories. Each row opens CategoryDetailsActivity when its cv layout
 * is tapped, and has an arrow that expands or collapses a nested list of the category's
 * subcategories. arrayList keeps every category, while mData is the list the RecyclerView reads,
 * and getFilter swaps mData for a name-filtered list. Every bind resets the row to collapsed. The
 * nested SubCategoryAdapter is only created when the arrow opens it.
 */
package com.ralralix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralralix.R;
import com.ralralix.activity.CategoryDetailsActivity;
import com.ralralix.model.MainCategoryModel;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.SearchViewHolder> implements Filterable {

    Context context;
    /**
     * Every category given to the constructor. Filtering always scans this full list.
     */
    ArrayList<MainCategoryModel> arrayList;

    /**
     * Rows currently shown. This field is public and is replaced by publishResults; it starts as
     * the same object as arrayList.
     */
    public ArrayList<MainCategoryModel> mData = null;

    public CategoryAdapter(Context context, ArrayList<MainCategoryModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        this.mData = arrayList;
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.searchcategory_cardview, parent, false);
        return new SearchViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SearchViewHolder holder, final int position) {
        // Each bind gives the nested list a fresh LinearLayoutManager, which lays subcategories
        // out vertically by default.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        holder.sub_categoryList.setLayoutManager(linearLayoutManager);
        // A reused row starts collapsed, so that it shows no other row's subcategories.
        holder.drop_down.setImageResource(R.drawable.ic_action_arrow_down);
        holder.sub_categoryList.setVisibility(View.GONE);

        holder.drop_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row's arrow toggles its own list, so the list's visibility is its state.
                if (holder.sub_categoryList.getVisibility() == View.VISIBLE){
                    holder.drop_down.setImageResource(R.drawable.ic_action_arrow_down);
                    holder.sub_categoryList.setVisibility(View.GONE);


                } else {
                    // Each time the list opens, removeAllViews first clears child views left in
                    // the nested list, then a new SubCategoryAdapter is built over this category's
                    // subcategories. Closing only hides the list and keeps its adapter.
                    holder.drop_down.setImageResource(R.drawable.ic_action_arrow_top);
                    holder.sub_categoryList.removeAllViews();
                    SubCategoryAdapter subCategoryAdapter = new SubCategoryAdapter(context,mData.get(position).getSubcategroyList());
                    holder.sub_categoryList.setAdapter(subCategoryAdapter);
                    holder.sub_categoryList.setVisibility(View.VISIBLE);

                }

            }
        });


        holder.txt_categroy.setText(mData.get(position).getCategroy_name());

        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id goes through Integer.valueOf, so the "eventid" extra holds an Integer.
                // "subtitle" carries the category name.
                Intent intent = new Intent(context, CategoryDetailsActivity.class);
                intent.putExtra("eventid", Integer.valueOf(mData.get(position).getId()));
                intent.putExtra("subtitle", mData.get(position).getCategroy_name());
                context.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts mData, so only categories matching the current filter become rows.
        return mData.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Case-insensitive substring match on the category name: "mus" keeps "Music" and
                // "Musicals". A null or empty query hands back arrayList itself.
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<MainCategoryModel> filterList = new ArrayList<MainCategoryModel>();

                    for (int i = 0; i < arrayList.size(); i++) {
                        if ((arrayList.get(i).getCategroy_name().toLowerCase())
                                .contains(constraint.toString().toLowerCase())) {
                            filterList.add(arrayList.get(i));
                        }
                    }
                    filterResults.count = filterList.size();
                    filterResults.values = filterList;
                } else {
                    filterResults.count = arrayList.size();
                    filterResults.values = arrayList;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the result on the main thread and redraws all rows, which rebinds them
                // collapsed.
                mData = (ArrayList<MainCategoryModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds the row's name, arrow and nested subcategory list, found once when the row is
     * inflated.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_categroy;
        private LinearLayout cv;

        private ImageView drop_down;
        private final RecyclerView sub_categoryList;

        public SearchViewHolder(View itemView) {
            super(itemView);

            cv = (LinearLayout) itemView.findViewById(R.id.cv_searchCategory);
            txt_categroy = (TextView) itemView.findViewById(R.id.txt_searchcetegory);
            drop_down = (ImageView) itemView.findViewById(R.id.drop_down);
            sub_categoryList = (RecyclerView)itemView.findViewById(R.id.sub_categoryList);
        }
    }
}
