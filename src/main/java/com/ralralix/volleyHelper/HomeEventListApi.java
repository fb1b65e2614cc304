/*
 * Fetches the home screen's event list from the server with a bearer token and pages through it.
 * getHomeEvent requests the first page from Api.homeEventApi, turns each entry of data.events into
 * a HomeItem and stores data.paginate.next_page_url in the static nextpage. nextCont then requests
 * whatever URL nextpage holds and stores the following one the same way. Both requests go onto the
 * shared Volley queue and report back only through the onHomeEventListener given to the
 * constructor. Because nextpage is static, every instance shares one paging position, and nextCont
 * depends on an earlier successful page having set it.
 */
package com.ralralix.volleyHelper;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralralix.helper.VolleySingleton;
import com.ralralix.model.HomeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeEventListApi {

    Context context;
    onHomeEventListener listener;
    /**
     * Next page URL as read from the last successful page. When the server sends next_page_url as
     * JSON null, getString stores the four-letter string "null", which nextCont treats as the end
     * of the list.
     */
    public static String nextpage;

    /**
     * Each successful page, first or later, arrives at onHomeEventSuccess with only that page's
     * items, so pages are not merged here. onLogoutServerError is called only when parsing fails
     * on a body that starts with an HTML doctype.
     */
    public interface onHomeEventListener{
        void onHomeEventSuccess(ArrayList<HomeItem>list);
        void onHomeEventFailed(String msg);
        void onLogoutServerError();
    }

    public HomeEventListApi(Context context, onHomeEventListener listener){
        this.context = context;
        this.listener = listener;
    }

    /**
     * Requests the first page. The token goes in a Bearer Authorization header, and nothing is
     * sent in a body.
     */
    public void getHomeEvent(final String token){

        StringRequest stringRequest = new StringRequest(Request.Method.GET, Api.homeEventApi, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    System.out.println(Api.TAG + " Event List::" + s);
                    ArrayList<HomeItem>list = new ArrayList<>();
                    JSONObject object = new JSONObject(s);
                    String response = object.getString("response");
                    String message = object.getString("message");
                    // Success means the response field contains the text true. Otherwise the
                    // server's message goes to onHomeEventFailed, and neither items nor nextpage
                    // are touched.
                    if (response.contains("true")){
                        JSONObject jsonObject = object.getJSONObject("data");

                        // A missing paginate or events block throws here, before any item is
                        // built, and the listener then gets onHomeEventFailed.
                        JSONObject jsonObject1 = jsonObject.getJSONObject("paginate");

                        JSONArray array = jsonObject.getJSONArray("events");
                        for (int i = 0; i < array.length();i++){
                            HomeItem homeItem = new HomeItem();
                            JSONObject jsonObject2 = array.getJSONObject(i);
                            String event_id = jsonObject2.getString("event_id");
                            String event_image = jsonObject2.getString("event_image");
                            String event_name = jsonObject2.getString("event_name");
                            String event_start_datetime = jsonObject2.getString("event_start_datetime");
                            String event_location = jsonObject2.getString("event_location");
                            String liked = jsonObject2.getString("liked");
                            homeItem.setEvent_unique_id(event_id);
                            homeItem.setEvent_image(event_image);
                            homeItem.setEvent_name(event_name);
                            homeItem.setEvent_datetime(event_start_datetime);
                            homeItem.setEvent_location(event_location);
                            // Integer.valueOf throws NumberFormatException, not JSONException,
                            // when liked is not an integer string. The catch below covers both.
                            homeItem.setLike(Integer.valueOf(liked));

                            list.add(homeItem);
                        }
                        // nextpage is written only after every event on the page has parsed. A
                        // page that fails midway leaves nextpage at its earlier value, so a later
                        // nextCont asks for the same URL again.
                        nextpage = jsonObject1.getString("next_page_url");
                        listener.onHomeEventSuccess(list);

                    }else {
                        listener.onHomeEventFailed(message);
                    }
                } catch (JSONException | NumberFormatException e) {
                    Log.e("error:::::::",e.getMessage());
                    // This exact org.json message marks a reply that starts with <!DOCTYPE, which
                    // is reported through onLogoutServerError. Any other JSON or number error is
                    // passed on as its message text.
                    if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject"))
                        listener.onLogoutServerError();
                    else
                        listener.onHomeEventFailed(e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("HOME::::"  + volleyError.getMessage());
                // No connection and timeout get fixed messages, and any other failure passes the
                // VolleyError's own message. These transport paths never reach
                // onLogoutServerError.
                if (volleyError instanceof NoConnectionError){
                    listener.onHomeEventFailed("No Internet Connection");
                }else if (volleyError instanceof TimeoutError){
                    listener.onHomeEventFailed("Server No Responding");
                }else
                    listener.onHomeEventFailed(volleyError.getMessage());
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

    /**
     * Loads the page after the last one loaded, using the full URL kept in nextpage and requesting
     * it exactly as the server gave it.
     */
    public void nextCont(final String token){

        // Once nextpage is "null" or empty, the method sends no request and makes no callback. For
        // instance, after a page whose paginate reads next_page_url: null, nextpage is "null" and
        // a call here does nothing.
        if (!nextpage.equalsIgnoreCase("null")){
            if (!nextpage.equalsIgnoreCase("")){

        StringRequest stringRequest = new StringRequest(Request.Method.GET, nextpage, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    System.out.println(Api.TAG + " Event List::" + s);
                    ArrayList<HomeItem>list = new ArrayList<>();
                    JSONObject object = new JSONObject(s);
                    String response = object.getString("response");
                    String message = object.getString("message");
                    if (response.contains("true")){
                        JSONObject jsonObject = object.getJSONObject("data");

                        JSONObject jsonObject1 = jsonObject.getJSONObject("paginate");

                        JSONArray array = jsonObject.getJSONArray("events");
                        for (int i = 0; i < array.length();i++){
                            HomeItem homeItem = new HomeItem();
                            JSONObject jsonObject2 = array.getJSONObject(i);
                            String event_id = jsonObject2.getString("event_id");
                            String event_image = jsonObject2.getString("event_image");
                            String event_name = jsonObject2.getString("event_name");
                            String event_start_datetime = jsonObject2.getString("event_start_datetime");
                            String event_location = jsonObject2.getString("event_location");
                            String liked = jsonObject2.getString("liked");
                            homeItem.setEvent_unique_id(event_id);
                            homeItem.setEvent_image(event_image);
                            homeItem.setEvent_name(event_name);
                            homeItem.setEvent_datetime(event_start_datetime);
                            homeItem.setEvent_location(event_location);
                            homeItem.setLike(Integer.valueOf(liked));

                            list.add(homeItem);
                        }
                        // Advances the shared cursor by the same rule as in getHomeEvent. A page
                        // that fails to parse leaves nextpage unchanged, and another nextCont call
                        // requests it again.
                        nextpage = jsonObject1.getString("next_page_url");
                        listener.onHomeEventSuccess(list);

                    }else {
                        listener.onHomeEventFailed(message);
                    }
                } catch (JSONException | NumberFormatException e) {
                    Log.e("error:::::::",e.getMessage());
                    if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject"))
                        listener.onLogoutServerError();
                    else
                        listener.onHomeEventFailed(e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("HOME::::NEXT::"  + volleyError.getMessage());
                if (volleyError instanceof NoConnectionError){
                    listener.onHomeEventFailed("No Internet Connection");
                }else if (volleyError instanceof TimeoutError){
                    listener.onHomeEventFailed("Server No Responding");
                }else
                    listener.onHomeEventFailed(volleyError.getMessage());
            }
        }){
            // Each page request carries the bearer token again, taken from this call's argument
            // rather than from the first request.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String,String> map = new HashMap<>();
                map.put("Authorization","Bearer "+token);
                return map;
            }
        };
        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
            }}
    }
}
