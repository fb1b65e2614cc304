/*
 * Shows event cards with day, month, title, location, image, and like and share buttons, and opens
 * EventDetailsActivity when a card is tapped. arrayList keeps every event, while mData is the list
 * the RecyclerView reads, and getFilter swaps mData for a name-filtered list. The static likelist
 * map mirrors like values by position: the constructor seeds it for all items, and each bind
 * refreshes the row's entry before setting the button. A like tap goes through EventLikeApi only
 * when a session token is stored; otherwise LoginActivity opens.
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
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralralix.R;
import com.ralralix.activity.EventDetailsActivity;
import com.ralralix.activity.LoginActivity;
import com.ralralix.fontHelper.FontTextViewMedium;
import com.ralralix.helper.DateFormatterHelper;
import com.ralralix.helper.SessionManager;
import com.ralralix.model.HomeItem;
import com.ralralix.volleyHelper.EventLikeApi;
import com.varunest.sparkbutton.SparkButton;
import com.varunest.sparkbutton.SparkEventListener;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.HomeViewHolder> implements Filterable {

    Context context;
    ArrayList<HomeItem> arrayList;
    private final SessionManager sessionManager;
    /**
     * Static map shared by every HomeAdapter and kept across new instances. It is keyed by row
     * position, with the like value as its value.
     */
    public static HashMap<Integer, Integer> likelist = new HashMap<>();

    private ArrayList<HomeItem> mData = null;


    public HomeAdapter(Context context, ArrayList<HomeItem> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        sessionManager = new SessionManager(context);
        this.mData = arrayList;

        // Seeds an entry for each item up front, before any row is bound. An empty list adds
        // nothing.
        for (int i = 0; i < mData.size(); i++) {

            likelist.put(i, mData.get(i).getLike());

        }


    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_cardview, parent, false);
        return new HomeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final HomeViewHolder holder, final int position) {

        // Each bind overwrites the entry with the model's own like value, which onLikeSuccess
        // keeps up to date.
        likelist.put(position, mData.get(position).getLike());

        // getDate and getmonth both read event_datetime, filling the card's separate day and month
        // labels.
        DateFormatterHelper dateFormatterHelper = new DateFormatterHelper(context);



        // Example: a like value of 1 binds the button checked, and 0 binds it unchecked. Both
        // branches are needed because holders are reused.
        if(likelist.get(position)==1){
            holder.btn_like.setChecked(true);

        }else {

            holder.btn_like.setChecked(false);
        }

        // Replaced on every bind, so the listener always belongs to the event this holder now
        // shows.
        holder.btn_like.setEventListener(new SparkEventListener() {
            @Override
            public void onEvent(ImageView button, boolean buttonState) {

                // A null or empty token means no request is sent: the button is unchecked again
                // and LoginActivity opens.
                if (sessionManager.getToken() == null || sessionManager.getToken().toString().equalsIgnoreCase("")) {
                    holder.btn_like.setChecked(false);
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                } else {
                    final HomeItem item = mData.get(position);
                    new EventLikeApi(context, new EventLikeApi.onLikeListener() {
                        @Override
                        public void onLikeSuccess(String msg, String isliked) {
                            // Records the server's result in the tapped event's model, even if a
                            // filter changed the shown list meanwhile. isliked must parse as an
                            // integer, e.g. "1".
                            item.setLike(Integer.valueOf(isliked));

                        }

                        @Override
                        public void onLikeFailed(String error) {
                            // On failure the model keeps its old like value, so the next bind
                            // restores the button from it.
                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onLogoutServerError() {
                            // On a logout error from EventLikeApi, the saved token, remember flag
                            // and stored card number, month/year, CVC and zip code are blanked.
                            // LoginActivity then starts in a new task that clears the old one,
                            // leaving nothing to go Back to.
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


        // Sends a plain-text ACTION_SEND. The subject is the name, and the body lists name,
        // location, unformatted datetime and image value on separate lines. The chooser titled
        // "Share URL" lets the user pick the app each time.
        holder.iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, mData.get(position).getEvent_name());
                share.putExtra(Intent.EXTRA_TEXT, "" + mData.get(position).getEvent_name() + "\n" +
                        mData.get(position).getEvent_location() + "\n" +
                        mData.get(position).getEvent_datetime() + "\n" +
                        mData.get(position).getEvent_image());

                context.startActivity(Intent.createChooser(share, "Share URL"));
            }
        });


        holder.txt_date.setText(dateFormatterHelper.getDate(mData.get(position).getEvent_datetime()));

        holder.txt_month.setText(dateFormatterHelper.getmonth(mData.get(position).getEvent_datetime()));

        holder.txt_homeTitle.setText(mData.get(position).getEvent_name());
        holder.txt_homelocation.setText(mData.get(position).getEvent_location());

        // Glide loads the image asynchronously. A new load into the same view replaces the request
        // a recycled holder had.
        Glide.with(context).load(mData.get(position).getEvent_image()).into(holder.iv_image);
        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens EventDetailsActivity with the event's unique id under "unique_id".
                Intent intent = new Intent(context, EventDetailsActivity.class);
                intent.putExtra("unique_id", mData.get(position).getEvent_unique_id());
                context.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts mData, which is either the filtered or the full list.
        return mData.size();
    }

    @Override
    public Filter getFilter() {
        // performFiltering runs on a worker thread and publishResults on the main thread, so only
        // the main thread swaps mData.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Keeps events whose name contains the query, ignoring case: "fest" keeps "Winter
                // Fest" but not "Jazz Night". A null or empty query returns arrayList itself.
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<HomeItem> filterList = new ArrayList<HomeItem>();

                    for (int i = 0; i < arrayList.size(); i++) {
                        if ((arrayList.get(i).getEvent_name().toLowerCase())
                                .contains(constraint.toString().toLowerCase())) {
                            filterList.add(arrayList.get(i));
                        }
                    }
                    filterResults.count=filterList.size();
                    filterResults.values=filterList;
                } else {
                    filterResults.count = arrayList.size();
                    filterResults.values = arrayList;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Positions now index the new list, and each rebinding row overwrites its likelist
                // entry from its model.
                mData = (ArrayList<HomeItem>) results.values;
                notifyDataSetChanged();

            }
        };
    }

    /**
     * Finds the card's views once, when the row is inflated, so each bind only fills them.
     */
    public class HomeViewHolder extends RecyclerView.ViewHolder {
        private FontTextViewMedium txt_month, txt_date, txt_homeTitle, txt_homelocation;
        private ImageView iv_image;
        private final ImageView iv_share;
        private final SparkButton btn_like;
        private CardView cv;

        public HomeViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv_home);
            txt_month = (FontTextViewMedium) itemView.findViewById(R.id.txt_home_month);
            txt_date = (FontTextViewMedium) itemView.findViewById(R.id.txt_home_date);
            txt_homeTitle = (FontTextViewMedium) itemView.findViewById(R.id.txt_home_title);
            txt_homelocation = (FontTextViewMedium) itemView.findViewById(R.id.txt_home_location);
            iv_image = (ImageView) itemView.findViewById(R.id.iv_home_image);
            btn_like = (SparkButton) itemView.findViewById(R.id.iv_home_like);
            iv_share = (ImageView) itemView.findViewById(R.id.iv_home_share);
        }
    }
}
