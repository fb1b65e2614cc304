/*
 * Shows one row per ticket type with a title, a price or free label, a collapsible description and
 * a quantity spinner capped at five and at the remaining stock, or a sold-out label when none is
 * left. Each spinner pick updates per-position subtotal, count and quantity maps kept across
 * rebinds, then sums them and hands the total price, total count, the ticket ids gathered on first
 * binds and the quantities sorted by position to the listener. Long descriptions are cut to three
 * lines after layout, with a clickable label that switches between the full and the short text
 * through makeTextViewResizable and addClickablePartTextViewResizable, which call each other.
 */
package com.ralralix.adapter;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralralix.R;
import com.ralralix.helper.MySpannable;
import com.ralralix.model.TicketDetailsItemModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class TicketDetailAdapter extends RecyclerView.Adapter<TicketDetailAdapter.DetailsViewHolder>
{
    ArrayList<TicketDetailsItemModel> arrayList;
    onClickSpinnerListener listener;
    Context context;
    /**
     * These maps are keyed by adapter position. A row's first bind writes its entries as zero.
     */
    private HashMap<Integer,Float> totalList = new HashMap<>();
    /**
     * Chosen quantity per position as an int; these are summed into the ticket count given to the
     * listener.
     */
    private HashMap<Integer,Integer> totalticket = new HashMap<>();
    /**
     * The same quantity as text, copied into a sorted map for the listener on each pick.
     */
    private HashMap<Integer,String> ticketqty = new HashMap<>();
    /**
     * Ticket ids with double quotes removed, in the order rows are first bound, so an index in
     * this list need not match the adapter position.
     */
    private ArrayList<String> ticketid = new ArrayList<>();

    /**
     * Receives the totals after each spinner selection: summed price, summed count, the id list
     * and the quantities ordered by position.
     */
    public interface onClickSpinnerListener
    {
        void onClickListener(Float price, int quantity, ArrayList<String> ticketid, TreeMap<Integer,String> ticketqty);
    }

    /**
     * The list and listener are kept as given; the list is read again on every bind and every
     * selection.
     */
    public TicketDetailAdapter(Context context, ArrayList<TicketDetailsItemModel> arrayList, onClickSpinnerListener listener)
    {
        this.context=context;
        this.arrayList=arrayList;
        this.listener=listener;
    }

    @NonNull
    @Override
    public DetailsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ticketdetails_cardview, parent, false);
        return new DetailsViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull final DetailsViewHolder holder, final int position)
    {
        // Stays empty when the ticket is sold out, so the spinner adapter below has no items.
        Integer[] quantities = {};
        // Remaining stock arrives as text; a non-numeric value makes parseInt throw.
        String qtymax = arrayList.get(position).getRemaining_qty();
        if(Integer.parseInt(qtymax)>0){
        // Offers 0 to 5 when five or more remain, otherwise 0 up to the remaining count; for 3
        // remaining the array is {0,1,2,3}, so each item's index equals its quantity.
        if (Integer.parseInt(qtymax) >= 5) {
            Integer[] maxqty = {0,1,2,3,4,5};
            quantities = maxqty;
        } else {
            int qty = (Integer.parseInt(qtymax) + 1);
            Integer[] maxqty = new Integer[qty];
            for (int i = 0; i < qty; i++) {
                maxqty[i]=i;
            }
            quantities = maxqty;
        }
            holder.spinner.setVisibility(View.VISIBLE);
            holder.ly_spinner.setVisibility(View.VISIBLE);
            holder.txt_soldout.setVisibility(View.GONE);
        }else {
            holder.spinner.setVisibility(View.GONE);
            holder.ly_spinner.setVisibility(View.GONE);
            holder.txt_soldout.setVisibility(View.VISIBLE);
        }

        ArrayAdapter<Integer> aa = new ArrayAdapter<Integer>(context, android.R.layout.simple_spinner_item, quantities);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        holder.spinner.setAdapter(aa);
        // Only a row's first bind stores a zero subtotal, quantity and count and appends its ticket
        // id; a rebind keeps them.
        if (!ticketqty.containsKey(position)) {
            totalList.put(position, (float) 0);
            ticketqty.put(position,String.valueOf(0));
            totalticket.put(position,0);
            String value = arrayList.get(position).getTicketId();
           String valueid= value.replace("\"","");

            ticketid.add(valueid);
        }
        // The spinner also reports its initial selection after layout, so this runs after binds
        // too and recalculates with quantity 0 or the restored quantity.
        holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int selectedPosition, long id)
            {
                parent.getItemAtPosition(selectedPosition).toString();
                // The price is parsed from its string on each pick. ArrayAdapter's item id is the
                // item's position, and the item at index n is n, so the id is the quantity:
                // picking 2 on a ticket priced 10.00 stores a subtotal of 20.0 and a count of 2.
                float ticketprice = Float.parseFloat(arrayList.get(position).getTicketPrice());
                float priecQty = Float.parseFloat(String.valueOf(holder.spinner.getSelectedItemId()));
                int ticQty = Integer.valueOf(String.valueOf(holder.spinner.getSelectedItemId()));
                System.out.println(arrayList.get(position).getTicketTitle() + "::::::::::qty::::" + priecQty);

                totalList.put(position, ticketprice * priecQty);
                totalticket.put(position,ticQty);
                ticketqty.put(position,String.valueOf(ticQty));
                float total = 0;
                // Sums keys 0 through size-1, which needs every position below the map's size to
                // have been bound; unboxing a missing key would throw.
                for (int i = 0; i < totalList.size(); i++) {
                    total = total + totalList.get(i);
                }
                int ticQu = 0;
                for (int i = 0; i < totalticket.size(); i++) {
                    ticQu = ticQu + totalticket.get(i);
                }
                // Copying into a TreeMap hands the listener the quantities ordered by position
                // rather than in hash order.
                TreeMap<Integer,String> sorted = new TreeMap<>();
                sorted.putAll(ticketqty);
                listener.onClickListener(total,ticQu,ticketid,sorted);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        // A rebind shows the row's stored quantity again, which the new spinner adapter reset to 0.
        if (totalticket.get(position) > 0) {
            holder.spinner.setSelection(totalticket.get(position));
        }

        holder.txt_ticketTitle.setText(arrayList.get(position).getTicketTitle());
        // A reused row drops the previous ticket's description and the full text kept in its tag.
        holder.txt_ticketOrg.setText(null);
        holder.txt_ticketOrg.setTag(null);
        // A missing description or the literal text null leaves the field empty and skips the
        // collapsing.
        if (arrayList.get(position).getTicketDec() != null && !arrayList.get(position).getTicketDec().equalsIgnoreCase("null")) {
            holder.txt_ticketOrg.setText(arrayList.get(position).getTicketDec());
            // Collapses to three lines with the see-more label; the cut happens only after the
            // next layout pass.
            makeTextViewResizable(holder.txt_ticketOrg, context, 3, context.getResources().getString(R.string.see_more), true);
        }
        // Only the exact text 0.00 counts as free; any other price is shown as given with a dollar
        // sign in front.
        if (!arrayList.get(position).getTicketPrice().equalsIgnoreCase("0.00")) {
            holder.txt_price.setText("$" + arrayList.get(position).getTicketPrice());
        } else {
            holder.txt_price.setText(context.getResources().getString(R.string.free));
        }
    }

    @Override
    public int getItemCount()
    {
        return arrayList.size();
    }


    /**
     * Holds the row's views, looked up once per inflated view.
     */
    public class DetailsViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView txt_ticketTitle,txt_ticketOrg,txt_price,txt_soldout;
        private final Spinner spinner;
        private final RelativeLayout ly_spinner;
        
        public DetailsViewHolder(View itemView)
        {
            super(itemView);
            txt_ticketTitle = itemView.findViewById(R.id.txt_ticket_title);
            txt_ticketOrg = itemView.findViewById(R.id.txt_ticket_org);
            txt_price = itemView.findViewById(R.id.txt_ticket_price);
            txt_soldout = itemView.findViewById(R.id.txt_ticket_soldout);
            ly_spinner = itemView.findViewById(R.id.ly_ticket_spinner);
            spinner = itemView.findViewById(R.id.spinner_qty);
        }
    }

    /**
     * The first call stores the full text in the tag so later calls and clicks can restore it; the
     * work waits for a layout pass because line positions are unknown before it. maxLine 0 fits
     * the label on line one, a positive maxLine cuts the text to that many lines when it has at
     * least that many, and any other case, such as the expanded -1 or a text shorter than maxLine,
     * keeps all the text and appends the label.
     */
    public static void makeTextViewResizable(TextView tv, Context context, int maxLine, String expandText, boolean viewMore)
    {
        if (tv.getTag() == null)
        {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = tv.getViewTreeObserver();
                // Removing the listener first makes it run once; setting the text below causes
                // further layouts that would otherwise run it again.
                obs.removeGlobalOnLayoutListener(this);
                String text;
                int lineEndIndex;
                if (maxLine == 0) {
                    lineEndIndex = tv.getLayout().getLineEnd(0);
                    // Drops label-length-minus-one characters from the end of line one to make
                    // room for a space and the label.
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), context, tv, maxLine, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    // The label's room is cut from the last kept line only, so short lines never
                    // give a negative end.
                    text = tv.getText().subSequence(0, Math.max(tv.getLayout().getLineStart(maxLine - 1),
                            lineEndIndex - expandText.length() + 1)) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    // The plain text is parsed as HTML before the link span is added, so markup in
                    // the description is rendered; LinkMovementMethod is what delivers taps to the
                    // span.
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), context, tv, maxLine, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                } else {
                    lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    // Keeps the whole text and appends the label; this is the expanded state and
                    // also the result for texts shorter than maxLine.
                    text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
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
     * Makes the first occurrence of the label in the text clickable; if the label is absent the
     * text comes back with no link.
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, Context context,
                                                                            final TextView tv, final int maxLine, final String buttonText, final boolean viewMore)
    {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        if (str.contains(buttonText))
        {
            ssb.setSpan(new MySpannable(false)
            {
                @Override
                public void onClick(View widget)
                {
                    // viewMore true expands: full text from the tag, then a rerun with maxLine -1,
                    // the read-less label and viewMore false, so the next tap collapses again.
                    if (viewMore)
                    {
                        // Setting the same layout params requests a layout, which fires the global
                        // layout listener that makeTextViewResizable adds.
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, context, -1, context.getResources().getString(R.string.read_less), false);
                    }
                    else
                    {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        // Collapsing goes back to three lines, but with the read-more label rather
                        // than the see-more label used on first bind.
                        makeTextViewResizable(tv, context, 3, context.getResources().getString(R.string.read_more), true);
                    }
                }
            }, str.indexOf(buttonText), str.indexOf(buttonText) + buttonText.length(), 0);
        }
        return ssb;
    }

}
