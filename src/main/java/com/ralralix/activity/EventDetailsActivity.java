/*
 * Shows one event loaded from the server and lets the user like it, open its ticket and
 * description screens, share it and see it on a map. onCreate reads the event key from the
 * launching intent and sends the details request. EventDetailsApi answers through one of this
 * class's listener callbacks. The success callback fills the views and only then wires the like,
 * map, see-more, ticket and share handlers, because they close over the returned values. A like
 * also raises HomeActivity's static refresh flags. The static text helpers fold a long TextView
 * behind a clickable expand/collapse link.
 */
package com.ralralix.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ralralix.R;
import com.ralralix.helper.DateFormatterHelper;
import com.ralralix.helper.MySpannable;
import com.ralralix.helper.SessionManager;
import com.ralralix.volleyHelper.EventDetailsApi;
import com.ralralix.volleyHelper.EventLikeApi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.varunest.sparkbutton.SparkButton;
import com.varunest.sparkbutton.SparkEventListener;

import java.io.IOException;
import java.util.List;

public class EventDetailsActivity extends AppCompatActivity implements EventDetailsApi.onHomeEventDetailsListener {
    private TextView txt_eventName, txt_orgName, txt_location, txt_date, txt_about, txt_price, txt_Ddate, txt_time, txt_seemore;
    private ImageView iv_image, iv_share;
    /**
     * Server key of the event, read from the "unique_id" extra and sent both when loading details
     * and when liking; the ticket and description screens get the eventid returned by the server
     * instead.
     */
    private String unique_id;
    private TextView btn_ticket;
    private ProgressBar progressBar;
    private SparkButton btn_like;

    private SupportMapFragment mapFragment;

    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_details);
        sessionManager = new SessionManager(EventDetailsActivity.this);
        // getStringExtra yields null when the extra is absent, and the value is passed to both
        // requests unchanged.
        unique_id = getIntent().getStringExtra("unique_id");
        initUi();
        centerActionBar();
        EventDetailsApi eventDetailsApi = new EventDetailsApi(this, this);
        sessionManager = new SessionManager(EventDetailsActivity.this);
        // The answer arrives later through a listener callback; the success and failure callbacks
        // hide the progress bar that is shown next.
        eventDetailsApi.getDetailsofEvent(sessionManager.getToken(), unique_id);
        progressBar.setVisibility(View.VISIBLE);

    }

    /**
     * Must run after setContentView, since findViewById and the fragment lookup search the layout
     * inflated there.
     */
    private void initUi() {
        iv_image = findViewById(R.id.iv_homeIv);

        txt_eventName = findViewById(R.id.txt_details_eventnm);
        txt_orgName = findViewById(R.id.txt_details_org);
        txt_date = findViewById(R.id.txt_details_date);
        txt_location = findViewById(R.id.txt_details_location);
        txt_price = findViewById(R.id.txt_details_price);
        txt_about = findViewById(R.id.txt_details_about);
        txt_Ddate = findViewById(R.id.txt_date);
        txt_time = findViewById(R.id.txt_time);
        btn_ticket = findViewById(R.id.btn_ticket);
        progressBar = findViewById(R.id.pb_eventdetails);
        iv_share = findViewById(R.id.iv_details_share);
        btn_like = findViewById(R.id.btn_like);
        txt_seemore = findViewById(R.id.txt_details_seemore);
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

    }

    /**
     * Replaces the default title with an inflated layout centred by Gravity.CENTER; the action bar
     * is used without a null check, so the theme must provide one.
     */
    private void centerActionBar() {
        ActionBar actionbar = getSupportActionBar();
        LayoutInflater inflator = getLayoutInflater();
        View v = inflator.inflate(R.layout.actiobar_layout, null);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        TextView textview = v.findViewById(R.id.actionbar_textview);
        textview.setText(R.string.details);
        actionbar.setCustomView(v, layout);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);

    }

    /**
     * Runs once the details request succeeds: fills the views, then installs the handlers, which
     * capture these final parameters and so act on the event loaded here.
     */
    @Override
    public void onHomeEventDetailsSuccess(final String eventid, final String eventName, final String event_image, String about, final String starting_date, String endingDate, final String eventAddress, final String event_location, String organizerId, final String orgName, final String aboutOrganizer, final String urlSlug, String priceTo, String priceFrom, String likedFlag, final String lat, final String lng) {
        progressBar.setVisibility(View.GONE);
        DateFormatterHelper dateFormatterHelper = new DateFormatterHelper(EventDetailsActivity.this);
        Glide.with(EventDetailsActivity.this).load(event_image).into(iv_image);
        txt_eventName.setText(eventName);
        txt_orgName.setText(" " + orgName);
        txt_location.setText(event_location);
        // Prices are shown as received, with no formatting; for example priceFrom "10" and priceTo
        // "50" give "US $ 10 - US $ 50".
        txt_price.setText("US $ " + priceFrom + " - US $ " + priceTo);

        // Start and end dates each follow their label and are split by a newline; the separate
        // date and time views show only the start.
        txt_date.setText(getString(R.string.starting_date) + dateFormatterHelper.CommonFormat(starting_date) + " \n" + getString(R.string.ending_date) + dateFormatterHelper.CommonFormat(endingDate));
        txt_Ddate.setText(dateFormatterHelper.parseDateToddMMyyyy(starting_date));
        txt_time.setText(dateFormatterHelper.parseDateTime(starting_date));
        txt_about.setText(about);

        // likedFlag must parse as an integer: "1" checks the button, any other number unchecks it,
        // and non-numeric text throws NumberFormatException.
        if (Integer.valueOf(likedFlag) == 1) {
            btn_like.setChecked(true);
        } else {
            btn_like.setChecked(false);
        }
        // onEvent fires on each tap with the state the tap produced. A guest is sent to login with
        // the button forced back to unchecked; otherwise the toggle goes to the server.
        btn_like.setEventListener(new SparkEventListener() {
            @Override
            public void onEvent(ImageView button, boolean buttonState) {
                if (sessionManager.getToken().toString().equalsIgnoreCase("") || sessionManager.getToken() == null) {
                    btn_like.setChecked(false);
                    Intent intent = new Intent(EventDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Asks HomeActivity to refresh its home and likes tabs on its next onResume,
                    // since the like state shown there may now be stale.
                    HomeActivity.isHomepage = true;
                    HomeActivity.islikepage = true;


                    EventLikeApi eventLikeApi = new EventLikeApi(EventDetailsActivity.this, new EventLikeApi.onLikeListener() {

                        @Override
                        public void onLikeSuccess(String message, String liked) {
                            // The button ends in the state the server reports rather than the
                            // state of the tap, so a server refusal to toggle is shown correctly.
                            if (Integer.valueOf(liked) == 1) {
                                btn_like.setChecked(true);
                            } else {
                                btn_like.setChecked(false);
                            }

                        }

                        @Override
                        public void onLikeFailed(String message) {
                            // buttonState is the state after the tap, so negating it restores what
                            // was shown before the tap.
                            btn_like.setChecked(!buttonState);
                            Toast.makeText(EventDetailsActivity.this, message, Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onLogoutServerError() {
                            // Clears the token and the stored card fields; NEW_TASK with
                            // CLEAR_TASK empties the whole task, so Back cannot return to
                            // signed-in screens.
                            sessionManager.setToken("");
                            sessionManager.setBoolenRemeder(String.valueOf(false));
                            sessionManager.setCardNumber("");
                            sessionManager.setMonthyear("");
                            sessionManager.setCvc("");
                            sessionManager.setZipcode("");
                            Intent intent = new Intent(EventDetailsActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    });
                    // The event key from the intent, not the server's eventid, identifies the
                    // event being liked.
                    eventLikeApi.likeEvent(unique_id, sessionManager.getToken());

                }
            }

            @Override
            public void onEventAnimationEnd(ImageView button, boolean buttonState) {

            }

            @Override
            public void onEventAnimationStart(ImageView button, boolean buttonState) {

            }
        });
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {

                // An empty lat or lng means no coordinates, so no marker is added and the camera
                // is not moved. Otherwise both must parse as doubles; "40.7" and "-74.0" put a
                // marker titled with the location text at 40.7, -74.0 and centre the camera there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!lat.equalsIgnoreCase("") && !lng.equalsIgnoreCase("")) {
                            final LatLng events = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                            googleMap.addMarker(new MarkerOptions().position(events).title(event_location));
                            googleMap.moveCamera(CameraUpdateFactory.newLatLng(events)
                            );


                        }


                    }
                });


            }
        });

        txt_seemore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EventDetailsActivity.this, DescriptionEventActivity.class);
                // The description screen reads the server's event id under the "eventid" key.
                intent.putExtra("eventid", eventid);
                startActivity(intent);
            }
        });


        btn_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Guests go to login; the ticket screen opens only when a non-empty token is
                // stored.
                if (sessionManager.getToken().toString().equalsIgnoreCase("") || sessionManager.getToken() == null) {

                    Intent intent = new Intent(EventDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(EventDetailsActivity.this, TicketDetailsActivity.class);
                    intent.putExtra("eventid", eventid);
                    startActivity(intent);
                }


            }
        });

        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, eventName);
                // Shares plain text on four lines: name, location, the unformatted starting date
                // and the image URL; the chooser lets the user pick the target app.
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, eventName + "\n" + event_location + "\n" + starting_date + "\n" + event_image);

                startActivity(Intent.createChooser(shareIntent, "Share URL"));


            }


        });

    }

    /**
     * On failure the views keep their layout defaults and no handlers are installed, so only the
     * message is shown.
     */
    @Override
    public void onHomeEventDetailsFailed(String message) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(EventDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles a logout signal from the details request with the same session clearing and task
     * reset as the like listener.
     */
    @Override
    public void onLogoutServerError() {
        sessionManager.setToken("");
        sessionManager.setBoolenRemeder(String.valueOf(false));
        sessionManager.setCardNumber("");
        sessionManager.setMonthyear("");
        sessionManager.setCvc("");
        sessionManager.setZipcode("");
        Intent intent = new Intent(EventDetailsActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }

    /**
     * Geocodes a free-text address, asking for up to five matches and using only the first.
     * Returns null when the geocoder gives no list, an empty list, or throws IOException, which is
     * logged and swallowed.
     */
    public LatLng getLocationFromAddress(Context context, String strAddress) {
        Geocoder coder = new Geocoder(context);
        List<Address> address;
        LatLng p1 = null;

        try {
            // May throw an IOException
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null) {
                return null;
            }
            System.out.println("ex:::::" + address.size());

            if (address.size() > 0) {
                Address location = address.get(0);
                p1 = new LatLng(location.getLatitude(), location.getLongitude());
            }


        } catch (IOException ex) {


            System.out.println("ex:::::" + ex.getMessage());
            ex.printStackTrace();
        }

        return p1;
    }


    // Cuts the text after maxLine lines and appends expandText as a clickable link that toggles the full text.
    public static void makeTextViewResizable(final TextView tv, final Context context, final int maxLine, final String expandText, final boolean viewMore) {

        // The first call stores the full text in the tag; later calls keep it, so every collapse
        // and expand restores the original text from there.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        // getLayout is only available after layout, so the trimming waits for the next global
        // layout pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {


                ViewTreeObserver obs = tv.getViewTreeObserver();
                // Removed first so the setText calls below, which cause new layout passes, do not
                // re-enter this listener; each call of makeTextViewResizable trims once.
                obs.removeGlobalOnLayoutListener(this);
                // maxLine 0 keeps only the first line, shortened to leave room for the link text.
                if (maxLine == 0) {
                    int lineEndIndex = tv.getLayout().getLineEnd(0);
                    String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), context, tv, maxLine, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    // Example: the third line ends at index 120 and expandText has 9 characters,
                    // so the first 112 characters are kept, then a space and expandText, 122
                    // characters in all. Text with fewer than maxLine lines falls through to the
                    // branch below.
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), context, tv, maxLine, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                } else {
                    // Used for a negative maxLine and for short text: the whole text stays and
                    // expandText is appended after a space.
                    int lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    String text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), context, tv, lineEndIndex, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                }
            }
        });

    }

    /**
     * Marks the first occurrence of the link text as a clickable span; if the text does not
     * contain it, the builder is returned without a span.
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final Context context,
                                                                            final TextView tv, final int maxLine, final String spanableText, final boolean viewMore) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        if (str.contains(spanableText)) {


            ssb.setSpan(new MySpannable(false) {

                @Override
                public void onClick(View widget) {

                    // Toggles between the two states: a "read more" click shows the full text with
                    // a "read less" link through the negative-maxLine branch, and a "read less"
                    // click folds back to three lines with a "read more" link.
                    if (viewMore) {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, context, -1, (context.getResources().getString(R.string.read_less)), false);
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, context, 3, (context.getResources().getString(R.string.read_more)), true);
                    }

                }

            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }


}
