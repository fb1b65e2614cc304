/*
 * Shows each subcategory's name in a row. A tap starts CategoryDetailsActivity with the
 * subcategory id under "eventid" and its name under "subtitle". The row count always follows the
 * list size.
 */
package com.ralralix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralralix.R;
import com.ralralix.activity.CategoryDetailsActivity;
import com.ralralix.model.SubCategroyModel;

import java.util.ArrayList;

/**
 * The subcategories under one category row. Tapping one opens its events, as CategoryAdapter does
 * for a main category.
 */
public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.SubCategoryViewHolder> {

    Context context;
    private ArrayList<SubCategroyModel> arrayList;

    public SubCategoryAdapter(Context context, ArrayList<SubCategroyModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public SubCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subcategory_cardview, parent, false);
        return new SubCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SubCategoryViewHolder holder, final int position) {
        holder.txt_subcategory.setText(arrayList.get(position).getSubCategroy_name());
        // The listener captures the bound position and reads the list only when the row is tapped.
        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id must be a decimal integer string, as for the main categories.
                Intent intent = new Intent(context, CategoryDetailsActivity.class);
                // The parsed value is stored as an Integer, not a String. For example, "12" is
                // sent as 12.
                intent.putExtra("eventid", Integer.valueOf(arrayList.get(position).getId()));
                // The name goes along as "subtitle" so the next screen can show it.
                intent.putExtra("subtitle", arrayList.get(position).getSubCategroy_name());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Holds the clickable row layout and the name label, both looked up once per inflated row.
     */
    public class SubCategoryViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout cv;
        private TextView txt_subcategory;

        public SubCategoryViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.cv_subcategory);
            txt_subcategory = itemView.findViewById(R.id.txt_subcategory);
        }
    }
}
