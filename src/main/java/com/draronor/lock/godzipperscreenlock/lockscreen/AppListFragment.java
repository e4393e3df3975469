/*
 * Shows a list of apps fetched from a server in a RecyclerView, as one column or a grid depending
 * on the "column-count" argument. onCreate reads the arguments, then onCreateView inflates the
 * layout, shows a non-cancelable progress dialog and starts loadApps. loadApps posts the "type"
 * argument and this app's package name through the shared Volley queue. The response listener
 * refills appList, the field it shares with LoadCallback.onLoaded, which then shows either an
 * empty-list message or the adapter and dismisses the dialog. A network error instead shows a
 * connection message.
 */
package com.draronor.lock.godzipperscreenlock.lockscreen;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.draronor.lock.godzipperscreenlock.main.dummy.AppController;
import com.draronor.lock.godzipperscreenlock.main.dummy.AppItem;
import com.draronor.lock.godzipperscreenlock.main.dummy.AppListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListFragment extends Fragment {

    /**
     * Two columns hold when no arguments bundle is given; any value of 1 or less picks a linear
     * list instead of a grid.
     */
    private int columnCount = 2;
    private RecyclerView recyclerView;
    private List<AppItem> appList;
    private ProgressDialog progressDialog;
    private String appType;
    public AppListFragment() {
        // Created once per fragment instance and refilled in place by each response, so the
        // adapter and the listener work on the same list.
        appList = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is absent, which leads onCreateView to a linear list.
            columnCount = getArguments().getInt("column-count");
        }
        appType = getArguments().getString("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.item_layout, container, false);
        recyclerView = root.findViewById(R.id.list);
        // For example, a columnCount of 3 gives a three-span grid, while 0 or 1 gives a vertical
        // list.
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));
        }

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading Pl's Wait ...");
        progressDialog.setCancelable(false);
        progressDialog.show();


        loadApps(new LoadCallback() {
            @Override
            public void onLoaded() {
                // The response can arrive after the fragment has left its activity; getString and
                // getActivity below need it attached, so nothing is shown then.
                if (getActivity() == null) {
                    return;
                }
                TextView txt = root.findViewById(R.id.txtconnection);
                if (appList.size() == 0) {
                    txt.setVisibility(View.VISIBLE);
                    txt.setText(getString(R.string.no_releted_app));
                    progressDialog.dismiss();
                } else {
                    // The adapter is created only when there is at least one item; an empty result
                    // leaves the RecyclerView without one.
                    recyclerView.setAdapter(new AppListAdapter(appList, getActivity().getApplicationContext()));
                    progressDialog.dismiss();
                }
            }
        });

        return root;
    }


    private void loadApps(final LoadCallback callback) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://appcatalog.example/AndroidApps/getAppdata.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    JSONArray result = jobj.getJSONArray("result");
                    // Cleared before filling so that a repeated response does not append
                    // duplicates to the earlier items.
                    appList.clear();
                    // Counts real app items added since the last view type 2 item.
                    int count = 0;
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject obj = result.getJSONObject(i);

                        String title = obj.getString("app_name");
                        String link = obj.getString("app_url");
                        String uploadsUrl = "http://appcatalog.example/AndroidApps/uploads/";
                        // The logo field holds a file name that is appended to the uploads path to
                        // form the image address.
                        String photo = uploadsUrl + obj.getString("app_logo");


                        // every three apps, insert an item of view type 2
                        if (count == 3) {
                            // This item carries only its view type. With seven results the list
                            // becomes app, app, app, type 2, app, app, app, type 2, app: the extra
                            // item is inserted only before a fourth app, never after the last one.
                            AppItem item = new AppItem();
                            item.setViewType(2);
                            appList.add(item);
                            count = 0;
                        }

                        AppItem item = new AppItem();
                        item.setImageUrl(photo);
                        item.setTitle(title);
                        item.setLink(link);
                        item.setViewType(1);
                        appList.add(item);

                        count++;
                    }

                    // Called only after the loop, so the callback sees the full list.
                    callback.onLoaded();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The callback still runs on malformed JSON so the dialog closes; the list
                    // then holds the items added before the failing field, or its earlier contents
                    // if parsing failed before the clear.
                    callback.onLoaded();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getView is null once the fragment's view is gone, so the message and the
                // dismissal happen only while the view exists.
                if (getView() != null) {
                    TextView txt = getView().findViewById(R.id.txtconnection);
                    txt.setText(getString(R.string.check_your_connection));
                    txt.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", appType);
                map.put("apppackage", getActivity().getPackageName());
                return map;
            }
        };
        // The request runs asynchronously: loadApps returns at once, and exactly one of the two
        // listeners runs later.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Invoked after each HTTP response, whether or not it parsed, and not on network errors.
     */
    interface LoadCallback {
        void onLoaded();
    }

}
