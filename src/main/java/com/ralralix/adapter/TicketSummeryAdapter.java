/*
 * Shows order summary rows from four parallel string lists. titleList sets the row count, and each
 * row reads the same index from every list. The price and subtotal are shown as given with a "$"
 * prefix, without reformatting.
 */
package com.ralralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralralix.R;

import java.util.ArrayList;

/**
 * One row per ticket type of an order summary: title, price, quantity and subtotal. The four lists
 * are aligned by index, as OrderSummeryApi hands them on.
 */
public class TicketSummeryAdapter extends RecyclerView.Adapter<TicketSummeryAdapter.SummeryViewHolder> {

    Context context;
    /**
     * Each of the other three lists must hold at least as many entries as titleList, because the
     * row count comes from titleList alone.
     */
    private ArrayList<String> titleList, priceList, qtyList, subtotalList;

    public TicketSummeryAdapter(Context context, ArrayList<String> titleList, ArrayList<String> priceList,
                                ArrayList<String> qtyList, ArrayList<String> subtotalList) {
        this.context = context;
        this.titleList = titleList;
        this.priceList = priceList;
        this.qtyList = qtyList;
        this.subtotalList = subtotalList;
    }

    @NonNull
    @Override
    public SummeryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.summery_cardview, parent, false);
        return new SummeryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SummeryViewHolder holder, int position) {
        holder.txt_title.setText(titleList.get(position));
        // The server string is only prefixed. For example, "12.5" shows as "$12.5", with no
        // rounding or padding.
        holder.txt_price.setText("$" + priceList.get(position));
        holder.txt_qty.setText(qtyList.get(position));
        holder.txt_subtotal.setText("$" + subtotalList.get(position));
    }

    @Override
    public int getItemCount() {
        // An empty titleList gives no rows.
        return titleList.size();
    }

    public class SummeryViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_title, txt_price, txt_qty, txt_subtotal;

        public SummeryViewHolder(View itemView) {
            super(itemView);
            txt_title = itemView.findViewById(R.id.txt_summery_title);
            txt_price = itemView.findViewById(R.id.txt_summery_price);
            txt_qty = itemView.findViewById(R.id.txt_summery_qty);
            txt_subtotal = itemView.findViewById(R.id.txt_summery_subtotal);
        }
    }
}
