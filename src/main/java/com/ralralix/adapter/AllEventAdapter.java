/*
 * Shows a searchable list of event cards with name, formatted start date, location, image and a
 * like button, and opens EventDetailsActivity when a card is tapped. arrayList keeps every event,
 * while mData is the list the RecyclerView reads, and getFilter swaps mData for a name-filtered
 * list. Each bind records the row's like value in the static AllEventlikelist map and wires the
 * like button to EventLikeApi. The request runs only when a session token is stored; without one
 * LoginActivity opens instead.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralralix.R;
import com.ralralix.activity.EventDetailsActivity;
import com.ralralix.activity.HomeActivity;
import com.ralralix.activity.LoginActivity;
import com.ralralix.helper.DateFormatterHelper;
import com.ralralix.helper.SessionManager;
import com.ralralix.model.CategroyAllEventModel;
import com.ralralix.volleyHelper.EventLikeApi;
import com.varunest.sparkbutton.SparkButton;
import com.varunest.sparkbutton.SparkEventListener;

import java.util.ArrayList;
import java.util.HashMap;

public class AllEventAdapter extends RecyclerView.Adapter<AllEventAdapter.EventViewHolder> implements Filterable {

    Context context;
    /**
     * Every event given to the constructor. The filter scans this list, not mData, so each new
     * query searches all events and an empty query brings them all back.
     */
    ArrayList<CategroyAllEventModel> arrayList;
    private SessionManager sessionManager;
    /**
     * Rows the RecyclerView shows. It is arrayList itself until publishResults swaps in a filtered
     * list, and getItemCount, each bind and each click read from it.
     */
    private ArrayList<CategroyAllEventModel> mData = null;

    /**
     * Static, so one map is shared by every instance of this adapter and outlives any one of them.
     * Keys are row positions in mData at bind time, and values are the like flag.
     */
    public static HashMap<Integer, Integer> AllEventlikelist = new HashMap<>();

    /**
     * Both fields keep the caller's list by reference, so until a filter runs, the adapter shows
     * exactly that list.
     */
    public AllEventAdapter(Context context, ArrayList<CategroyAllEventModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        this.mData = arrayList;
        sessionManager = new SessionManager(context);
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView adds
        // the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_cardview, parent, false);
        return new EventViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final EventViewHolder holder, final int position) {


        // The entry is taken from the shown row's model, so it holds while a filter is on. A stored
        // 1 checks the button; any other value leaves it unchecked, so a recycled holder never keeps
        // the previous row's state.
        AllEventlikelist.put(position, mData.get(position).getLiked());
        if (AllEventlikelist.get(position) == 1) {
            holder.iv_like.setChecked(true);

        } else {

            holder.iv_like.setChecked(false);
        }

        // Setting a new listener on each bind replaces the one left by the holder's previous row,
        // so a tap acts on the event now shown.
        holder.iv_like.setEventListener(new SparkEventListener() {
            @Override
            public void onEvent(ImageView button, boolean buttonState) {

                // With a null or empty token no request is sent: the tap is undone by unchecking
                // the button, and LoginActivity is started from this adapter's context.
                if (sessionManager.getToken() == null || sessionManager.getToken().toString().equalsIgnoreCase("")) {
                    holder.iv_like.setChecked(false);
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                } else {
                    // As on the details screen, HomeActivity refreshes its home and likes tabs on
                    // its next onResume.
                    HomeActivity.isHomepage = true;
                    HomeActivity.islikepage = true;
                    final CategroyAllEventModel item = mData.get(position);
                    new EventLikeApi(context, new EventLikeApi.onLikeListener() {
                        @Override
                        public void onLikeSuccess(String msg, String isliked) {
                            // Stores the server's answer, not buttonState, in the tapped event's
                            // model, even if a filter changed the shown list meanwhile. isliked
                            // must be a decimal integer string such as "1" or "0", or
                            // Integer.valueOf throws.
                            item.setLiked(Integer.valueOf(isliked));

                        }

                        @Override
                        public void onLikeFailed(String error) {
                            // The model is left unchanged on failure, so the next bind sets the
                            // button back from the stored like value. The message is shown as a
                            // short toast.
                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onLogoutServerError() {
                            // Called by EventLikeApi on a logout error. The saved token, remember
                            // flag and stored card number, month/year, CVC and zip code are
                            // blanked. LoginActivity then starts in a new task with the old task
                            // cleared, so Back cannot return here.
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
                    }).likeEvent(item.getEvent_unique_id(), sessionManager.getToken());


                }
            }

            @Override
            public void onEventAnimationEnd(ImageView button, boolean buttonState) {

            }

            @Override
            public void onEventAnimationStart(ImageView button, boolean buttonState) {

            }
        });

        DateFormatterHelper dateFormatterHelper = new DateFormatterHelper(context);
        holder.txt_eventName.setText(mData.get(position).getEvent_name());
        holder.txt_eventDate.setText(dateFormatterHelper.CommonFormat(mData.get(position).getEvent_startDate()));
        holder.txt_eventCity.setText(mData.get(position).getEvent_location());
        // Glide loads the event image off the main thread into the row's icon. A new load into the
        // same view replaces the request a recycled holder had.
        Glide.with(context).load(mData.get(position).getEvetn_image()).into(holder.iv_eventIcon);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the event's unique id to EventDetailsActivity as the "unique_id" extra.
                Intent intent = new Intent(context, EventDetailsActivity.class);
                intent.putExtra("unique_id", mData.get(position).getEvent_unique_id());
                context.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter. Android runs performFiltering on a worker thread and
        // publishResults on the main thread, so mData is only swapped and redrawn there.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A non-empty query keeps events whose name contains it, ignoring case: "jazz"
                // keeps "Summer Jazz Night" and drops "Rock Fest". A null or empty query returns
                // arrayList itself.
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<CategroyAllEventModel> filterList = new ArrayList<CategroyAllEventModel>();

                    for (int i = 0; i < arrayList.size(); i++) {
                        if ((arrayList.get(i).getEvent_name().toLowerCase())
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
                // After the swap, positions index the new list, and each row that rebinds rewrites
                // its AllEventlikelist entry from its own model.
                mData = (ArrayList<CategroyAllEventModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Finds the card's child views once, when the row is inflated, so binds only fill them.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_eventName, txt_eventDate, txt_eventCity;
        private ImageView iv_eventIcon;
        private final CardView cv;
        private final SparkButton iv_like;
        private View likeview;


        public EventViewHolder(View itemView) {
            super(itemView);
            iv_like = (SparkButton) itemView.findViewById(R.id.event_like);

            likeview = itemView.findViewById(R.id.likeview);
            txt_eventName = (TextView) itemView.findViewById(R.id.txt_event_name);
            txt_eventDate = (TextView) itemView.findViewById(R.id.txt_event_dateTime);
            txt_eventCity = (TextView) itemView.findViewById(R.id.txt_event_city);
            iv_eventIcon = (ImageView) itemView.findViewById(R.id.iv_event_icon);
            cv = (CardView) itemView.findViewById(R.id.cv_event);
        }
    }
}
