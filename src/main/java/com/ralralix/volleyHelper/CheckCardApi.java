/*
 * Posts card fields to the card-check endpoint and routes the reply to one of four callbacks.
 * checkCard builds a StringRequest, attaches a form body from getParams and a bearer header from
 * getHeaders, then queues it and returns. The anonymous listeners run later, when the queue
 * delivers a reply. A parsed reply whose response text contains "true" yields data.token. Any
 * other parsed reply yields its message, and transport errors yield a short text.
 */
package com.ralralix.volleyHelper;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralralix.helper.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends card details to Api.checkCard with the caller's bearer key and reports the outcome through
 * onCheckCardListener. Each call goes through the app-wide VolleySingleton queue.
 */
public class CheckCardApi {
    /**
     * Used only to reach the shared request queue in checkCard.
     */
    Context context;
    onCheckCardListener listener;

    public CheckCardApi(Context context, onCheckCardListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * expiry must contain at least one slash, because getParams reads split[0] and split[1]. The
     * part before the first slash becomes card_exp_month and the next part becomes card_exp_year.
     * Any text after a second slash is dropped.
     */
    public void checkCard(String key, String email, String cardNumber, String cvc, String expiry, String zip) {
         // expiry is given as "month/year"
         String[] split=expiry.split("/");
        StringRequest request=new StringRequest(Request.Method.POST, Api.checkCard, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                try {
                    System.out.println(Api.TAG + " CheckCard::" + res);
                    JSONObject object=new JSONObject(res);

                    // getString throws JSONException when a key is absent, so a reply without
                    // response or message goes to the catch block.
                    String response=object.getString("response");
                    String message=object.getString("message");

                    // The test is a case-sensitive substring check, so "true" passes and "false"
                    // fails.
                    if (response.contains("true")){

                        JSONObject obj=object.getJSONObject("data");
                        // Read only on success, so a failure reply does not need a data object.
                        String token=obj.getString("token");


                        listener.onCheckCardSuccess(message,token);


                    }else
                        listener.onCheckCardFailed(message);

                } catch (JSONException e) {
                    // org.json gives this message when the body starts with an HTML doctype rather
                    // than JSON. That case is reported as a logout.
                    if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject"))
                        listener.onLogoutServerError();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures use onCheckCardServerFailed, which keeps them apart from
                // onCheckCardFailed, the callback for a server that answered with a rejection.
                if (error instanceof NoConnectionError) {
                    listener.onCheckCardServerFailed("No Internet Connection");
                } else if (error instanceof TimeoutError) {
                    listener.onCheckCardServerFailed("Server No Responding");
                } else {
                    listener.onCheckCardServerFailed(error.getMessage());
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() {

                // Volley calls this when it builds the body, reading the values captured from the
                // checkCard arguments.
                HashMap<String,String> hasMap=new HashMap<>();

                hasMap.put("email",email);
                hasMap.put("card_number",cardNumber);
                hasMap.put("card_cvc",cvc);
                hasMap.put("card_exp_month",split[0]);
                hasMap.put("card_exp_year",split[1]);
                hasMap.put("card_zip",zip);



                return hasMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();
                // The key is sent as "Bearer " followed by the key, so callers pass the bare
                // token.
                headers.put("Authorization",  "Bearer "+key);
                return headers;
            }
        };
        // Returns at once, and the outcome arrives only through listener.
        VolleySingleton.getInstance(context).addToRequestQueue(request);

    }

    /**
     * Failed carries a server rejection, ServerFailed a transport error, and LogoutServerError an
     * HTML reply.
     */
    public interface onCheckCardListener{

        void onCheckCardSuccess(String msg, String token);
        void onCheckCardFailed(String msg);
        void onCheckCardServerFailed(String msg);

        void onLogoutServerError();

    }
}
