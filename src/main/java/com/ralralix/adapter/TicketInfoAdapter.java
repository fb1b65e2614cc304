/*
 * Builds a registration list with three row kinds chosen by position: the last row holds the pay
 * and cancel buttons, the one before it the terms text, and each earlier row a form for one
 * ticket's first name, last name and email. Typed text goes into the three maps passed in by the
 * caller, keyed by position, so values outlive recycled views and are read back on bind. The pay
 * button gathers the form values in position order and passes them with the caller's ticket id
 * list to the listener; cancel only notifies it. The last two positions of finallist are therefore
 * shown as the terms and button rows, whatever they contain.
 */
package com.ralralix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralralix.R;
import com.ralralix.activity.SettingDetailsActivity;
import com.ralralix.model.RegOrderModel;

import java.util.ArrayList;
import java.util.HashMap;

public class TicketInfoAdapter extends RecyclerView.Adapter<TicketInfoAdapter.TicketViewHolder>
{
    Context context;
   /**
    * Rows to show; its size sets the item count, and its last two positions become the terms and
    * button rows.
    */
   private ArrayList<RegOrderModel> finallist;
    ArrayList<String> ticketIdlist;
    /**
     * Form values keyed by adapter position; these are the caller's own map objects, so the caller
     * sees every edit.
     */
    HashMap<Integer,String> firstName;
    HashMap<Integer,String> lastName;
    HashMap<Integer,String> email;
    onpaynowListener listener;
    /**
     * When false the pay button is relabelled Book Now.
     */
    boolean ispay;
    /**
     * Callbacks from the button row: onpaynow with the collected form values and ticket ids,
     * oncancel with nothing.
     */
    public interface onpaynowListener
    {
        void onpaynow(ArrayList<String> firstname,ArrayList<String> lasrname,ArrayList<String> emailId,ArrayList<String> ticketidlist);
        void oncancel();
    }

    public TicketInfoAdapter(Context context, ArrayList<String> ticketIdlist,ArrayList<RegOrderModel> finallist, HashMap<Integer,String> firstName,HashMap<Integer,String> lastName,HashMap<Integer,String> email,boolean ispay,onpaynowListener listener)
    {
        this.context = context;
        this.finallist=finallist;
        this.ticketIdlist=ticketIdlist;
        this.firstName=firstName;
        this.lastName=lastName;
        this.email=email;
        this.listener=listener;
        this.ispay=ispay;
    }

    @NonNull
    @Override
    public TicketViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Each view type inflates its own layout, and the holder looks up only that layout's
        // views.
        switch (viewType) {
            case 0:
                View formView = LayoutInflater.from(parent.getContext()).inflate(R.layout.orderregister_cardview, parent, false);
                return new TicketViewHolder(formView,viewType);
            case 1:
                View termsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tern_cardview, parent, false);
                return new TicketViewHolder(termsView,viewType);
            case 2:
                View buttonsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.reginfo_cardview, parent, false);
                return new TicketViewHolder(buttonsView,viewType);
            default:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.orderregister_cardview, parent, false);
                return new TicketViewHolder(view,viewType);
        }
    }
    @Override
    public void onBindViewHolder(@NonNull TicketViewHolder holder, int position)
    {
        switch (holder.getItemViewType()) {
            case 0:
                // The stored text is restored before this bind's watchers are added, so only
                // watchers left from earlier binds of this view see it, and they write the value
                // back under the current position. A position with no entry shows an empty field.
                holder.txt_ticketName.setText(finallist.get(position).getTicketname());
                holder.txt_ticketid.setText(finallist.get(position).getTicketid());
                holder.ed_firstName.setText(firstName.get(position));
                holder.ed_lastName.setText(lastName.get(position));
                holder.ed_email.setText(email.get(position));
                holder.ed_firstName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        // Stores the text on every keystroke, keyed by the position the row shows
                        // now: a recycled row keeps the watchers of its earlier binds.
                        firstName.put(holder.getAdapterPosition(),String.valueOf(s));

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                holder.ed_email.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        email.put(holder.getAdapterPosition(),String.valueOf(s));

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                holder.ed_lastName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        lastName.put(holder.getAdapterPosition(),String.valueOf(s));
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                break;

            case 1:

                // Below API level M the terms text comes from a different string resource; both
                // branches set the same two links, and here the terms range ends one character
                // earlier.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                {

                    ClickableSpan termsSpan = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget)
                        {
                            // Opens the settings detail screen with the settings extra set to
                            // terms; the privacy link passes privacy.
                            Intent intent = new Intent(context, SettingDetailsActivity.class);
                            intent.putExtra("settings", "terms");
                            context.startActivity(intent);
                        }

                        // Keeps the default link colour from the superclass but removes the
                        // underline.
                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    };
                    ClickableSpan privacySpan = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget)
                        {
                            Intent intent = new Intent(context, SettingDetailsActivity.class);
                            intent.putExtra("settings", "privacy");
                            context.startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds)
                        {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    };
                    SpannableString ss = new SpannableString(context.getResources().getString(R.string.regConditionwithout));
                    // The offsets are fixed character indexes into the resource text, so changing
                    // or translating its wording moves the links off their words.
                    ss.setSpan(termsSpan, 12, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(privacySpan, 48, 62, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.txt_regterm.setText(ss);

                }
                else
                {
                    ClickableSpan termsSpan = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget)
                        {
                            Intent intent = new Intent(context, SettingDetailsActivity.class);
                            intent.putExtra("settings", "terms");
                            context.startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    };
                    ClickableSpan privacySpan = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget)
                        {
                            Intent intent = new Intent(context, SettingDetailsActivity.class);
                            intent.putExtra("settings", "privacy");
                            context.startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds)
                        {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    };
                    SpannableString ss = new SpannableString(context.getResources().getString(R.string.regCondition));
                    ss.setSpan(termsSpan, 12, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(privacySpan, 48, 62, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.txt_regterm.setText(ss);
                }


                // Without LinkMovementMethod the spans would draw but not receive taps; the
                // transparent highlight hides the press colour.
                holder.txt_regterm.setMovementMethod(LinkMovementMethod.getInstance());
                holder.txt_regterm.setHighlightColor(Color.TRANSPARENT);
                break;
            case 2:
                // Only the not-paying case changes the label; otherwise the layout's own text
                // stays.
                if(!ispay){
                    holder.btn_paynow.setText("Book Now");
                }
                holder.btn_paynow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        ArrayList<String> firstNames = new ArrayList<>();
                        ArrayList<String> lastNames = new ArrayList<>();
                        ArrayList<String> emails = new ArrayList<>();
                        ArrayList<String> ticketIds = new ArrayList<>();
                        // Reads form rows only: the two inner checks skip the last two positions.
                        // With six entries, positions 0 to 3 are read and 4 and 5 skipped. A
                        // position with no map entry adds null.
                        for(int i=0;i<finallist.size();i++){
                            if(i!=finallist.size()-1){
                                if(i!=finallist.size()-2){
                                    firstNames.add(firstName.get(i));
                                    lastNames.add(lastName.get(i));
                                    emails.add(email.get(i));
                                    ticketIds.add(finallist.get(i).getTicketid());
                                }
                            }
                        }
                        Log.e("ticketid",ticketIdlist.toString());
                        listener.onpaynow(firstNames,lastNames,emails,ticketIdlist);
                    }
                });

                // Cancel reports only the tap, with no form data.
                holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        listener.oncancel();
                    }
                });
        }

    }
    @Override
    public int getItemCount()
    {
        return finallist.size();
    }
    @Override
    public int getItemViewType(int i)
    {
        // Picks the row kind from the position alone: last is 2, second to last is 1, everything
        // else 0. With one entry its only row is the button row; with two, terms then buttons.
        if(i==finallist.size()-1){
            return 2;
        }
        else if(i==finallist.size()-2){
            return 1;
        }else{
            return 0;
        }

    }

    /**
     * Only the views of the given type are looked up and the rest stay null, so binding must go by
     * the holder's own view type, as onBindViewHolder does.
     */
    public class TicketViewHolder extends RecyclerView.ViewHolder
    {
        private TextView txt_regterm;
        private TextView btn_paynow,btn_cancel;
        private TextView txt_ticketName;
        private TextView txt_ticketid;
        private EditText ed_firstName,ed_lastName,ed_email;

        public TicketViewHolder(View itemView, int viewType)
        {
            super(itemView);
            switch (viewType) {
                case 0:
                    txt_ticketName = itemView.findViewById(R.id.txt_reg_ticketTitle);
                    txt_ticketid = itemView.findViewById(R.id.txt_reg_titcketId);
                    ed_firstName = itemView.findViewById(R.id.txt_reg_firstName);
                    ed_lastName = itemView.findViewById(R.id.txt_reg_lastName);
                    ed_email = itemView.findViewById(R.id.txt_reg_email);
                    break;
                case 1:
                    txt_regterm = itemView.findViewById(R.id.txt_orderterm);
                    break;
                case 2:
                    btn_paynow = itemView.findViewById(R.id.btn_paynow);
                    btn_cancel = itemView.findViewById(R.id.btn_reg_cancel);
                    break;
            }
        }
    }

}
