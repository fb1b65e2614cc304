/*
 * A framework DialogFragment that shows an order overview from its argument Bundle. It reads the
 * "totalticket" and "totalprice" strings and four string lists. For each ticket type, it adds a
 * TextView built in code to ly_ticketList. The close label dismisses the dialog, and onStart
 * widens the window to full width.
 */
package com.ralralix.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralralix.R;

import java.util.ArrayList;

/**
 * Order overview shown from the registration screen: total tickets, total price and one line per
 * ticket type (title, quantity, price, fee). A framework DialogFragment, shown with
 * getFragmentManager().
 */
public class TicketViewDialog extends DialogFragment {

    private TextView txt_totalTicket, txt_totalPrice, btn_close;
    private LinearLayout ly_ticketList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ticket_view, container, false);
        initUI(view);

        // Without arguments, the layout's own texts stay and no ticket lines are added.
        Bundle arg = getArguments();
        if (arg != null) {
            // For example, "3" shows as "Total : 3 Tickets".
            txt_totalTicket.setText("Total : " + arg.getString("totalticket") + " Tickets");
            txt_totalPrice.setText("$" + arg.getString("totalprice"));
            ArrayList<String> titleList = arg.getStringArrayList("ordertitleList");
            ArrayList<String> qtyList = arg.getStringArrayList("orderqtyList");
            ArrayList<String> feeList = arg.getStringArrayList("orderfeeList");
            ArrayList<String> priceList = arg.getStringArrayList("orderpriceList");
            // The four lists hold one entry per ticket type, aligned by index.
            if (titleList != null) {
                for (int i = 0; i < titleList.size(); i++) {
                    TextView line = new TextView(getActivity());
                    // These values are in pixels, as setPadding takes pixels.
                    line.setPadding(0, 8, 0, 8);
                    // Opaque dark gray.
                    line.setTextColor(0xff333333);
                    // For example, "VIP", "2", "50", "5" become "VIP  x 2  price $50  fee $5".
                    line.setText(titleList.get(i) + "  x " + qtyList.get(i)
                            + "  price $" + priceList.get(i) + "  fee $" + feeList.get(i));
                    ly_ticketList.addView(line);
                }
            }
        }

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void initUI(View view) {
        txt_totalTicket = view.findViewById(R.id.txt_dialog_totalticket);
        txt_totalPrice = view.findViewById(R.id.txt_dialog_totalprice);
        ly_ticketList = view.findViewById(R.id.ly_dialog_ticketlist);
        // A TextView used as the close button.
        btn_close = view.findViewById(R.id.btn_dialog_close);
    }
}
