/*
 * Loads the languages the server offers and hands them back as two parallel lists, codes and
 * display titles. getLang appends record to Api.lang, sends a bearer-token GET through the shared
 * Volley queue and reports through onLangListener. Transport errors go to onLangServerError. A
 * reply the server marks as failed, and most parse errors, go to onLangFailed. An HTML reply goes
 * to onLangError.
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
import com.ralralix.R;
import com.ralralix.helper.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LangApi {

    Context context;
    onLangListener listener;

    public interface onLangListener{
        void onLangSuccess(ArrayList<String>codes, ArrayList<String>title);
        void onLangFailed(String msg);
        void onLangServerError(String msg);
        void onLangError();
    }

    public LangApi(Context context,onLangListener listener){
        this.context = context;
        this.listener = listener;
    }

    public void getLang(final String token,final String record){

        // record is concatenated directly onto Api.lang with no separator or encoding, so it must
        // already be in URL-ready form.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Api.lang + record, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    System.out.println(Api.TAG + " Lang::" +s);
                    ArrayList<String>langcode = new ArrayList<>();
                    ArrayList<String>langtitle = new ArrayList<>();

                    JSONObject object = new JSONObject(s);
                    String response = object.getString("response");
                    String message = object.getString("message");

                    // Both lists get a fixed first entry, code "in" paired with the select_lan
                    // string, before the reply is checked. Index i of codes always matches index i
                    // of titles, and server languages begin at index 1. With two languages in
                    // data, each list holds three items.
                    langcode.add("in");
                    langtitle.add(context.getResources().getString(R.string.select_lan));
                    if (response.contains("true")){
                        JSONArray jsonArray = object.getJSONArray("data");

                        // An entry missing language_title or language_code throws and drops the
                        // whole list, not just that entry.
                        for (int i = 0; i < jsonArray.length(); i++){

                            JSONObject jsonObjectLang = jsonArray.getJSONObject(i);

                                String title = jsonObjectLang.getString("language_title");
                                String code = jsonObjectLang.getString("language_code");
                                langcode.add(code);
                                langtitle.add(title);
                        }



                        // The success callback gets the full lists only after every entry has
                        // parsed.
                        listener.onLangSuccess(langcode,langtitle);
                    }else {
                        listener.onLangFailed(message);
                    }
                } catch (JSONException e) {
                    // Only the parse message for an HTML body starting with <!DOCTYPE triggers
                    // onLangError. Other parse failures go to onLangFailed.
                    if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject")){
                        listener.onLangError();
                    }else {
                        listener.onLangFailed(e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError instanceof NoConnectionError){
                    listener.onLangServerError("No Internet Connection");
                }else if (volleyError instanceof TimeoutError){
                    listener.onLangServerError("Server No Responding");
                }else
                    listener.onLangServerError(String.valueOf(volleyError));
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String,String> map = new HashMap<>();
                map.put("Authorization","Bearer "+token);
                return map;
            }
        };
        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }
}
