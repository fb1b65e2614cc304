/*
 * Fills one ticket page from the Bundle set as its arguments, for example through
 * TicketViewAdapter.addFragment. onCreateView inflates the layout, binds the views and copies each
 * argument into its view. The two datetimes pass through DateFormatterHelper.CommonFormat, and the
 * three optional texts go through setOptional. Without arguments the layout is shown as inflated.
 */
package com.ralralix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralralix.R;
import com.ralralix.helper.DateFormatterHelper;

/**
 * One ticket of an order, built from its arguments: "n of total", the QR image and code, the
 * attendee, ticket and event details.
 */
public class TicketFragment extends Fragment {

    private TextView txt_count, txt_name, txt_qrcode, txt_ticketTitle, txt_eventName, txt_start, txt_end,
            txt_location, txt_orderId, txt_ticketDes, txt_eventDes, txt_org;
    private ImageView iv_qr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket, container, false);
        initUI(view);

        Bundle arg = getArguments();
        if (arg != null) {
            DateFormatterHelper dateFormatterHelper = new DateFormatterHelper(getActivity());
            // pos counts from 0 and is shown from 1: pos 0 with total 3 gives "1 of 3". A missing
            // int key reads as 0.
            txt_count.setText((arg.getInt("pos") + 1) + " of " + arg.getInt("total"));
            // The grey placeholder stands in until the image at the qrimage URL has loaded.
            Glide.with(getActivity()).load(arg.getString("qrimage"))
                    .apply(new RequestOptions().placeholder(android.R.color.darker_gray))
                    .into(iv_qr);
            txt_name.setText(arg.getString("firstName"));
            txt_qrcode.setText(arg.getString("qrcode"));
            txt_ticketTitle.setText(arg.getString("ticketTitle"));
            txt_eventName.setText(arg.getString("eventName"));
            // CommonFormat turns the server's yyyy-MM-dd HH:mm:ss text into a display date and
            // time, and returns null or unparseable text unchanged.
            txt_start.setText(dateFormatterHelper.CommonFormat(arg.getString("start_dttime")));
            txt_end.setText(dateFormatterHelper.CommonFormat(arg.getString("end_dttime")));
            txt_location.setText(arg.getString("location"));
            txt_orderId.setText(arg.getString("order_id"));
            setOptional(txt_ticketDes, arg.getString("ticket_des"));
            setOptional(txt_eventDes, arg.getString("event_des"));
            setOptional(txt_org, arg.getString("event_org"));
        }
        return view;
    }

    private void initUI(View view) {
        txt_count = view.findViewById(R.id.txt_ticket_count);
        iv_qr = view.findViewById(R.id.iv_ticket_qr);
        txt_name = view.findViewById(R.id.txt_ticket_name);
        txt_qrcode = view.findViewById(R.id.txt_ticket_qrcode);
        txt_ticketTitle = view.findViewById(R.id.txt_ticket_type);
        txt_eventName = view.findViewById(R.id.txt_ticket_eventName);
        txt_start = view.findViewById(R.id.txt_ticket_start);
        txt_end = view.findViewById(R.id.txt_ticket_end);
        txt_location = view.findViewById(R.id.txt_ticket_location);
        txt_orderId = view.findViewById(R.id.txt_ticket_orderId);
        txt_ticketDes = view.findViewById(R.id.txt_ticket_des);
        txt_eventDes = view.findViewById(R.id.txt_ticket_eventDes);
        txt_org = view.findViewById(R.id.txt_ticket_eventOrg);
    }

    /**
     * Descriptions and organiser are optional: null or the text "null" hides the view.
     */
    private void setOptional(TextView textView, String text) {
        // The comparison ignores case, so "NULL" also hides the view. The else branch does not set
        // VISIBLE, so a shown view relies on the layout's own visibility.
        if (text == null || text.equalsIgnoreCase("null")) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
        }
    }
}
