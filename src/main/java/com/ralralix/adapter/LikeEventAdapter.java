/*
 * Shows an unfiltered list of event cards built from LikeModel items, each with name, formatted
 * start date, location and image. A tap on the like icon sends the event's unique id and the
 * stored token to EventLikeApi. A success answer removes that event from arrayList and animates
 * its row out, and a tap on the card opens EventDetailsActivity. Both click handlers find their
 * event through holder.getAdapterPosition(), so they follow the row as removals shift positions.
 */
package com.ralralix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralralix.R;
import com.ralralix.activity.EventDetailsActivity;
import com.ralralix.activity.LoginActivity;
import com.ralralix.helper.DateFormatterHelper;
import com.ralralix.helper.SessionManager;
import com.ralralix.model.LikeModel;
import com.ralralix.volleyHelper.EventLikeApi;

import java.util.ArrayList;

public class LikeEventAdapter extends RecyclerView.Adapter<LikeEventAdapter.EventViewHolder> {

    Context context;
    /**
     * Held by reference, so each successful like request also removes the event from the caller's
     * list.
     */
    ArrayList<LikeModel> arrayList;
    SessionManager sessionManager;

    /**
     * One list serves both as what is shown and what is removed from; there is no filter.
     */
    public LikeEventAdapter(Context context, ArrayList<LikeModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        sessionManager = new SessionManager(context);
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.like_cardview, parent, false);
        return new EventViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final EventViewHolder holder, final int position) {

        // Fills name, start date formatted by CommonFormat, location and image. No like state is
        // bound here.
        DateFormatterHelper dateFormatterHelper = new DateFormatterHelper(context);
        holder.txt_eventName.setText(arrayList.get(position).getEvent_name());
        holder.txt_eventDate.setText(dateFormatterHelper.CommonFormat(arrayList.get(position).getEvent_startingdate()));
        holder.txt_eventCity.setText(arrayList.get(position).getEvent_location());
        Glide.with(context).load(arrayList.get(position).getEvent_image()).into(holder.iv_eventIcon);
        
        // The position is read at tap time with getAdapterPosition, so after earlier removals the
        // tap still picks the event this holder shows.
        holder.iv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LikeModel item = arrayList.get(holder.getAdapterPosition());
                new EventLikeApi(context, new EventLikeApi.onLikeListener() {
                    @Override
                    public void onLikeSuccess(String msg, String isliked) {
                        // Removes the tapped event where it stands now: an earlier removal may
                        // have shifted it, and its view may show another row by then. A second
                        // answer for a row already removed changes nothing. notifyItemRemoved
                        // keeps every other holder's current position.
                        int current = arrayList.indexOf(item);
                        if (current >= 0) {
                            arrayList.remove(current);
                            notifyItemRemoved(current);
                        }

                    }

                    @Override
                    public void onLikeFailed(String error) {
                        // On failure the row stays in the list and the error shows as a short
                        // toast.
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onLogoutServerError() {
                        // On a logout error, the saved token, remember flag and stored card
                        // number, month/year, CVC and zip code are blanked. LoginActivity then
                        // starts in a new task that clears the old one.
                        sessionManager.setToken("");
                        sessionManager.setBoolenRemeder(String.valueOf(false));
                        sessionManager.setCardNumber("");
                        sessionManager.setMonthyear("");
                        sessionManager.setCvc("");
                        sessionManager.setZipcode("");
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);

                    }
                }).likeEvent(item.getEvent_uniqueId(), sessionManager.getToken());

            }
        });

        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,EventDetailsActivity.class);
                // Also looks the event up by the holder's current position, so the "unique_id"
                // extra matches the card tapped.
                intent.putExtra("unique_id",arrayList.get(holder.getAdapterPosition()).getEvent_uniqueId());
                context.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        // Shrinks as successful requests remove events.
        return arrayList.size();
    }

    /**
     * iv_like here is a plain ImageView with a click listener, so it keeps no checked state. The
     * card views are found once, when the row is inflated.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_eventName,txt_eventDate,txt_eventCity;
        private ImageView iv_eventIcon,iv_like;
        private final CardView cv;

        public EventViewHolder(View itemView) {
            super(itemView);
            iv_like = (ImageView)itemView.findViewById(R.id.iv_like);
            txt_eventName = (TextView) itemView.findViewById(R.id.txt_like_name);
            txt_eventDate = (TextView) itemView.findViewById(R.id.txt_like_dateTime);
            txt_eventCity = (TextView) itemView.findViewById(R.id.txt_like_city);
            iv_eventIcon = (ImageView) itemView.findViewById(R.id.iv_like_icon);
            cv = (CardView)itemView.findViewById(R.id.cv_like_event);
        }
    }
}
