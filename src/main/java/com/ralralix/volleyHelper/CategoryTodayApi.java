/*
 * Fetches today's events for one category from a paginated POST endpoint and hands them to a
 * listener as lists of CategroyAllEventModel. getTodayEvent asks for the first page. Each
 * successful parse stores the server's next-page URL in the static nextPage, and
 * getNextPageGetwithoath then requests that URL with the same token and category. Both methods
 * read the body the same way: the "response" flag chooses success or failure, and each event
 * object is copied into a model. Parse errors, HTML bodies and transport errors each go to their
 * own listener callback. Because nextPage is static, every instance reads and overwrites the same
 * cursor.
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
import com.ralralix.model.CategroyAllEventModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryTodayApi {
    /**
     * Used only to look up the shared request queue when a request is sent.
     */
    Context context;
    /**
     * Read when each response arrives, not when the request is sent, so results go to whatever
     * listener is set at that moment.
     */
    onTodayListener listener;

    /**
     * Volley delivers request callbacks on the main thread, so these methods run there. Exactly
     * one is called per response.
     */
    public interface onTodayListener {
        /**
         * Receives the events of one page in the order the server listed them; the list is empty
         * when the page's events array is empty.
         */
        void onTodaySuccess(ArrayList<CategroyAllEventModel> todayList);

        /**
         * Gets the server's message when the "response" flag lacks "true", or the exception text
         * when the body can't be parsed.
         */
        void onTodayFailed(String failed);

        /**
         * Called only when the body is an HTML document instead of JSON.
         */
        void onLogoutServerError();

        /**
         * Gets a fixed text for a missing connection or a timeout, otherwise the VolleyError's
         * string form.
         */
        void onTodayServerFailed(String failed);
    }

    public CategoryTodayApi(Context context, onTodayListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Queues a POST for the first page of today's events in categoryId, using key as a bearer
     * token; it returns at once and reports later through the listener.
     */
    public void getTodayEvent(final String key, final int categoryId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Api.categoryTodayList, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    System.out.println(Api.TAG + " Today::" + response);
                    ArrayList<CategroyAllEventModel> todayList = new ArrayList<>();
                    // A body that is not a JSON object throws here and is sorted out in the catch
                    // below.
                    JSONObject jsonObject = new JSONObject(response);
                    String res = jsonObject.getString("response");
                    String message = jsonObject.getString("message");
                    // Any "response" value containing "true" counts as success: "true" passes,
                    // while "false" goes to onTodayFailed with the server's message.
                    if (res.contains("true")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        // Read before the events loop, so a missing paginate object fails the
                        // whole page even when events are present.
                        JSONObject jsonObject2 = jsonObject1.getJSONObject("paginate");
                        JSONArray jsonArray = jsonObject1.getJSONArray("events");
                        // One missing key in any event throws and drops the whole page, not just
                        // that event.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CategroyAllEventModel model = new CategroyAllEventModel();
                            JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                            // The value is discarded, but the lookup still throws when "id" is
                            // absent, so the key is required.
                            jsonObject3.getString("id");
                            String event_id = jsonObject3.getString("event_id");
                            String event_name = jsonObject3.getString("event_name");
                            String eventImage = jsonObject3.getString("event_image");
                            String event_startteDate = jsonObject3.getString("event_start_datetime");
                            String event_location = jsonObject3.getString("event_location");
                            // Same for category_name and category_slug: unused, yet each must be
                            // present.
                            jsonObject3.getString("category_name");
                            jsonObject3.getString("category_slug");
                            String liked = jsonObject3.getString("liked");

                            model.setEvent_unique_id(event_id);
                            model.setEvent_name(event_name);
                            model.setEvetn_image(eventImage);
                            model.setEvent_startDate(event_startteDate);
                            model.setEvent_location(event_location);
                            // "liked" must be an integer string, e.g. "1" gives 1; anything else
                            // throws NumberFormatException, which the catch reports as a failure.
                            model.setLiked(Integer.parseInt(liked));
                            todayList.add(model);
                        }
                        // Stored before the listener runs, so a next-page call made from inside
                        // onTodaySuccess already uses the new URL.
                        nextPage = jsonObject2.getString("next_page_url");
                        listener.onTodaySuccess(todayList);
                    } else {
                        listener.onTodayFailed(message);
                    }


                } catch (JSONException | NumberFormatException e) {
                    // An HTML page in place of JSON fails with exactly this message and is
                    // reported as a logout. Any other parse error is reported as a failure.
                    if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject"))
                        listener.onLogoutServerError();
                    else
                        listener.onTodayFailed(e.getMessage());
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Connection and timeout errors get fixed texts. Any other error passes on
                // the error's own text.
                if (error instanceof NoConnectionError) {
                    listener.onTodayServerFailed("No Internet Connection");
                } else if (error instanceof TimeoutError) {
                    listener.onTodayServerFailed("Server No Responding");
                } else {
                    listener.onTodayServerFailed(String.valueOf(error));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("category_id", String.valueOf(categoryId));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + key);

                return headers;
            }
        };

        // Every call goes through the one app-wide request queue.
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);

    }

    /**
     * Shared cursor holding the next page's URL from the last successful parse by either method,
     * across all instances; it has no value until a first page succeeds.
     */
    private static String nextPage;

    /**
     * Requests the page at nextPage with the same token and category as the first request. Call it
     * only after a page has succeeded, because the check below reads nextPage directly. When the
     * stored URL is the text "null", nothing is sent and no listener method runs.
     */
    public void getNextPageGetwithoath(final String key, final int categoryid) {
        // Android's getString returns a JSON null as the text "null", so that text marks the last
        // page; case is ignored.
        if (!nextPage.equalsIgnoreCase("null")) {
            // The stored URL takes the place of the fixed endpoint, but the body still carries
            // category_id.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, nextPage, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {


                        System.out.println(Api.TAG + " Today::" + response);
                        ArrayList<CategroyAllEventModel> todayList = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(response);
                        String res = jsonObject.getString("response");
                        String message = jsonObject.getString("message");
                        if (res.contains("true")) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("paginate");
                            JSONArray jsonArray = jsonObject1.getJSONArray("events");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                CategroyAllEventModel model = new CategroyAllEventModel();
                                JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                                String event_id = jsonObject3.getString("event_id");
                                String event_name = jsonObject3.getString("event_name");
                                String eventImage = jsonObject3.getString("event_image");
                                String event_startteDate = jsonObject3.getString("event_start_datetime");
                                String event_location = jsonObject3.getString("event_location");
                                String liked = jsonObject3.getString("liked");

                                model.setEvent_unique_id(event_id);
                                model.setEvent_name(event_name);
                                model.setEvetn_image(eventImage);
                                model.setEvent_startDate(event_startteDate);
                                model.setEvent_location(event_location);
                                model.setLiked(Integer.parseInt(liked));
                                todayList.add(model);
                            }
                            // Each success moves the cursor one page on, until the server answers
                            // with a null next_page_url.
                            nextPage = jsonObject2.getString("next_page_url");
                            listener.onTodaySuccess(todayList);
                        } else {
                            listener.onTodayFailed(message);
                        }


                    } catch (JSONException | NumberFormatException e) {
                        // Handled the same way as in the first-page request: an HTML body means
                        // logout, and any other error becomes a failure carrying the exception
                        // text.
                        if (e.getMessage().equalsIgnoreCase("Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject"))
                            listener.onLogoutServerError();
                        else
                            listener.onTodayFailed(e.getMessage());
                        e.printStackTrace();
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport errors map to the same texts as in the first-page request.
                    if (error instanceof NoConnectionError) {
                        listener.onTodayServerFailed("No Internet Connection");
                    } else if (error instanceof TimeoutError) {
                        listener.onTodayServerFailed("Server No Responding");
                    } else {
                        listener.onTodayServerFailed(String.valueOf(error));
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("category_id", String.valueOf(categoryid));
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + key);
                    return headers;
                }
            };
            VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);

        }
    }
}
