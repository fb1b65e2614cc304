/*
 * Fetches a paged list of events and hands each page to onAllLikeListener as a list of LikeModel.
 * GetLikeList requests the first page from Api.alllikeApi. Each successful parse stores
 * data.paginate.next_page_url in the static nextpage, and nextCont requests that URL with the same
 * parsing and callbacks. GetLikeList therefore has to succeed before nextCont is used. Because
 * nextpage is static, every instance shares one cursor, and the latest successful page sets it.
 * Rejections, parse errors and network errors all end in onAllLikeEventFailed, except an HTML
 * reply, which goes to onLogoutServerError.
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
import com.ralralix.model.LikeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventAllLikeApi {
    Context context;
    onAllLikeListener listener;

    /**
     * Holds the URL of the page after the last one parsed. It stays null until a page succeeds.
     * JSONObject.getString turns a JSON null into the text "null", which nextCont tests for.
     */
    public static  String nextpage;

    public EventAllLikeApi(Context context, onAllLikeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Always starts from Api.alllikeApi, so calling it again moves the shared cursor back to the
     * first page's successor.
     */
    public void GetLikeList(String accessToken) {
        StringRequest request = new StringRequest(Request.Method.GET, Api.alllikeApi, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                try {
                    System.out.println(Api.TAG + " All LikeList::" + res);
                    // Built fresh for each reply and handed over only after the loop ends, so the
                    // listener never sees a partial page.
                    ArrayList<LikeModel> arrayList = new ArrayList<>();
                    JSONObject jr = new JSONObject(res);
                    String response = jr.getString("response");
                    String message = jr.getString("message");
                    // Success needs data.paginate and data.events. An event missing any of the
                    // five fields throws JSONException, which fails the whole page.
                    if (response.contains("true")) {
                        JSONObject datareterive = jr.getJSONObject("data");
                        JSONObject paginateObject = datareterive.getJSONObject("paginate");
                        JSONArray eventlistarray = datareterive.getJSONArray("events");
                        for (int i = 0; i < eventlistarray.length(); i++) {
                            LikeModel model = new LikeModel();
                            JSONObject eventobj = eventlistarray.getJSONObject(i);
                            String event_uniqueIdid = eventobj.getString("event_id");
                            String event_name = eventobj.getString("event_name");
                            String event_location = eventobj.getString("event_location");
                            String event_startingdate = eventobj.getString("event_start_datetime");
                            String  event_image = eventobj.getString("event_image");
                            model.setEvent_uniqueId(event_uniqueIdid);
                            model.setEvent_name(event_name);
                            model.setEvent_location(event_location);
                            model.setEvent_startingdate(event_startingdate);
                            model.setEvent_image(event_image);
                            arrayList.add(model);
                        }
                        // The cursor is set before the callback. A listener that calls nextCont
                        // from onAllLikeEventSuccess therefore requests the following page, not
                        // the same one again.
                        nextpage = paginateObject.getString("next_page_url");
                        listener.onAllLikeEventSuccess(arrayList);
                        // The return stops the failure call below from also firing after success.
                        return;
                    }
                    // Reached when response lacks "true", for example "false", and passes on the
                    // server's message.
                    listener.onAllLikeEventFailed(message);
                } catch (JSONException e) {
                    // A body starting with <!DOCTYPE is treated as a logout. Other parse errors
                    // are reported as a failure.
                    if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject")) {
                        listener.onLogoutServerError();
                    } else {
                        listener.onAllLikeEventFailed(e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures reach the same onAllLikeEventFailed as server rejections, with
                // a fixed text or the error's own text.
                if (error instanceof NoConnectionError) {
                    listener.onAllLikeEventFailed("No Internet Connection");
                } else if (error instanceof TimeoutError) {
                    listener.onAllLikeEventFailed("Server No Responding");
                } else {
                    // String.valueOf gives the error's toString, which is the class name plus any
                    // message.
                    listener.onAllLikeEventFailed(String.valueOf(error));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Each call sends the token it was given. nextCont passes its own token the same
                // way.
                headers.put("Authorization", "Bearer " + accessToken);
                return headers;
            }
        };
        // The method returns before the reply arrives, and results come only through listener.
        VolleySingleton.getInstance(this.context).addToRequestQueue(request);
    }

    /**
     * nextCont must not run before a page has succeeded, because nextpage is then null and
     * equalsIgnoreCase would be called on null. When nextpage is "null" or empty, nothing is sent
     * and no callback fires.
     */
    public void nextCont(String accessToken) {

        // the server sends "null" when there is no further page
        if(nextpage.equalsIgnoreCase("null")){

        }else if(nextpage.equalsIgnoreCase("")){
        } else {
            // The server's URL is used as given, with no base prepended.
            StringRequest request = new StringRequest(Request.Method.GET, nextpage, new Response.Listener<String>() {
                @Override
                public void onResponse(String res) {
                    try {
                        System.out.println(Api.TAG + " All LikeList::" + res);
                        // The parsing and callbacks below match GetLikeList, so both paths deliver
                        // pages in the same shape.
                        ArrayList<LikeModel> arrayList = new ArrayList<>();
                        JSONObject jr = new JSONObject(res);
                        String response = jr.getString("response");
                        String message = jr.getString("message");
                        if (response.contains("true")) {
                            JSONObject datareterive = jr.getJSONObject("data");
                            JSONObject paginateObject = datareterive.getJSONObject("paginate");
                            JSONArray eventlistarray = datareterive.getJSONArray("events");
                            for (int i = 0; i < eventlistarray.length(); i++) {
                                LikeModel model = new LikeModel();
                                JSONObject eventobj = eventlistarray.getJSONObject(i);
                                String event_uniqueIdid = eventobj.getString("event_id");
                                String event_name = eventobj.getString("event_name");
                                String event_location = eventobj.getString("event_location");
                                String event_startingdate = eventobj.getString("event_start_datetime");
                                String  event_image = eventobj.getString("event_image");
                                model.setEvent_uniqueId(event_uniqueIdid);
                                model.setEvent_name(event_name);
                                model.setEvent_location(event_location);
                                model.setEvent_startingdate(event_startingdate);
                                model.setEvent_image(event_image);
                                arrayList.add(model);
                            }
                            // Moves the cursor forward. On the last page the server's null makes
                            // this "null", so later nextCont calls do nothing.
                            nextpage = paginateObject.getString("next_page_url");
                            listener.onAllLikeEventSuccess(arrayList);
                            return;
                        }
                        listener.onAllLikeEventFailed(message);
                    } catch (JSONException e) {
                        // An HTML reply counts as a logout here too.
                        if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject")) {
                            listener.onLogoutServerError();
                        } else {
                            listener.onAllLikeEventFailed(e.getMessage());
                        }
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error instanceof NoConnectionError) {
                        listener.onAllLikeEventFailed("No Internet Connection");
                    } else if (error instanceof TimeoutError) {
                        listener.onAllLikeEventFailed("Server No Responding");
                    } else {
                        // Other Volley errors are passed on as their toString text.
                        listener.onAllLikeEventFailed(String.valueOf(error));
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + accessToken);
                    return headers;
                }
            };
            // The request is queued only in this branch, so the two empty branches above return
            // with no request and no callback.
            VolleySingleton.getInstance(this.context).addToRequestQueue(request);
        }



    }
    /**
     * Each page arrives in its own onAllLikeEventSuccess call, so a caller that wants the whole
     * list appends the pages itself.
     */
    public interface onAllLikeListener {
        void onAllLikeEventSuccess(ArrayList<LikeModel> arrayList);

        void onAllLikeEventFailed(String message);

        void onLogoutServerError();
    }
}
