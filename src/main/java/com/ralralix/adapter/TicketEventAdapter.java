/*
 * Lists ordered events, one row each with the event name, the start time formatted by
 * DateFormatterHelper, the location and a circular image loaded by Glide. Tapping a row opens
 * TicketProfleActivity with that row's order id.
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
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralralix.R;
import com.ralralix.activity.TicketProfleActivity;
import com.ralralix.helper.DateFormatterHelper;
import com.ralralix.model.OrderTicketModel;

import java.util.ArrayList;

public class TicketEventAdapter extends RecyclerView.Adapter<TicketEventAdapter.EventViewHolder>
{
    Context context;
    private  ArrayList<OrderTicketModel> arrayList;


    public TicketEventAdapter(Context context, ArrayList<OrderTicketModel> arrayList)
    {
        this.context=context;
        this.arrayList=arrayList;
    }

    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ticketevent_cardview, parent, false);
        return new EventViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, final int position)
    {
        // A new formatter is made on each bind and used only for the start time.
        DateFormatterHelper df = new DateFormatterHelper(context);
        holder.txt_eventName.setText(arrayList.get(position).getEvent_name());
        holder.txt_eventDate.setText(df.CommonFormat(arrayList.get(position).getStart_dttime()));
        holder.txt_eventCity.setText(arrayList.get(position).getEvent_location());

        // circleCrop crops the loaded image to a circle before it is shown in the icon view.
        Glide.with(context).load(arrayList.get(position).getEvent_image()).apply(new RequestOptions().circleCrop()).into(holder.iv_eventIcon);
        // A new listener replaces the old one on each bind, so a recycled row opens the order of
        // the position it last showed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(context, TicketProfleActivity.class);
                // The order id is passed under the key orderId.
                intent.putExtra("orderId",arrayList.get(position).getOrder_id());
                context.startActivity(intent);
            }
        });
    }
    @Override
    public int getItemCount()
    {
        return arrayList.size();
    }


    /**
     * Looks up the row's views once per inflated view.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder
    {
        private View likeview;
        private TextView txt_eventName,txt_eventDate,txt_eventCity;
        private ImageView iv_eventIcon,iv_ticketIcon;

        public EventViewHolder(View itemView)
        {
            super(itemView);
            likeview = itemView.findViewById(R.id.likeview);
            txt_eventName = itemView.findViewById(R.id.txt_event_name);
            txt_eventDate = itemView.findViewById(R.id.txt_event_dateTime);
            txt_eventCity = itemView.findViewById(R.id.txt_event_city);
            iv_eventIcon = itemView.findViewById(R.id.iv_event_icon);
            iv_ticketIcon = itemView.findViewById(R.id.iv_ticketIcon);

        }
    }

}
