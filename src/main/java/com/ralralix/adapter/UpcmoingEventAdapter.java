/*
 * Shows upcoming events that have an order behind them. Each row gets the name, the date formatted
 * by DateFormatterHelper, the location, and an image loaded by Glide. A tap starts
 * TicketProfleActivity with the row's order id under "orderId".
 */
package com.ralralix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralralix.R;
import com.ralralix.activity.TicketProfleActivity;
import com.ralralix.helper.DateFormatterHelper;
import com.ralralix.model.UpcomingModel;

import java.util.ArrayList;

/**
 * Upcoming events the user holds tickets for. Tapping a row opens its tickets in
 * TicketProfleActivity.
 */
public class UpcmoingEventAdapter extends RecyclerView.Adapter<UpcmoingEventAdapter.UpcomingViewHolder> {

    Context context;
    private ArrayList<UpcomingModel> arrayList;

    public UpcmoingEventAdapter(Context context, ArrayList<UpcomingModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public UpcomingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.upcoming_cardview, parent, false);
        return new UpcomingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UpcomingViewHolder holder, final int position) {
        // A helper is created on each bind. CommonFormat turns the stored datetime string into the
        // displayed date.
        DateFormatterHelper df = new DateFormatterHelper(context);
        holder.txt_name.setText(arrayList.get(position).getEvent_name());
        holder.txt_date.setText(df.CommonFormat(arrayList.get(position).getEvent_datetime()));
        holder.txt_location.setText(arrayList.get(position).getEvent_location());
        // Glide shows the gray placeholder until the image loads. Binding a recycled row to a new
        // URL replaces that row's earlier request.
        Glide.with(context).load(arrayList.get(position).getEvent_image())
                .apply(new RequestOptions().placeholder(android.R.color.darker_gray))
                .into(holder.iv_image);

        // The listener captures the bound position and reads the list when the row is tapped.
        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TicketProfleActivity.class);
                // The order id, not the event id, is passed, so the next screen is keyed by the
                // order.
                intent.putExtra("orderId", arrayList.get(position).getOrder_id());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Holds the card, image and three labels of one row.
     */
    public class UpcomingViewHolder extends RecyclerView.ViewHolder {
        private CardView cv;
        private ImageView iv_image;
        private TextView txt_name, txt_date, txt_location;

        public UpcomingViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.cv_upcoming);
            iv_image = itemView.findViewById(R.id.iv_upcoming_image);
            txt_name = itemView.findViewById(R.id.txt_upcoming_name);
            txt_date = itemView.findViewById(R.id.txt_upcoming_date);
            txt_location = itemView.findViewById(R.id.txt_upcoming_location);
        }
    }
}
