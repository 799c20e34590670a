/*
 * Lists the user's Exercise items in ExerciseView rows, supports title search, and deletes an
 * exercise on the server after confirmation. Rows report delete requests through onDelete, which
 * shows a Yes/No dialog. Yes calls deleteExercise, which posts the user id, the exercise id and a
 * remove flag through the VolleySingleton queue. Only a response with Status 200 and Message
 * "Success" removes the item locally, from both the displayed list and the search_list snapshot,
 * so a later filter does not bring it back.
 */
package com.alvatia.android.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvatia.android.R;
import com.alvatia.android.listener.OnDeleteClickListener;
import com.alvatia.android.model.Exercise;
import com.alvatia.android.prefs.AlvatiaPrefs;
import com.alvatia.android.view.ExerciseView;
import com.alvatia.android.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for user's exercises list.
 */
public class MyAlvatiaListAdapter extends ArrayAdapter<Exercise> implements OnDeleteClickListener {

    private LayoutInflater inflater;
    /**
     * Supplies the user id sent with the delete request.
     */
    private AlvatiaPrefs prefs;

    /**
     * list is shared with the ArrayAdapter; search_list is the full copy used by filter and kept
     * in step on deletion.
     */
    private List<Exercise> list,search_list;

    public MyAlvatiaListAdapter(Context context,
                                  List<Exercise> list) {
        super(context, R.layout.layout_my_alvatia_list_item, list);

        this.list = list;

        search_list= new ArrayList<Exercise>();

        search_list.addAll(this.list);

        initialize();
    }

    private void initialize() {
        inflater = LayoutInflater.from(getContext());
        prefs = AlvatiaPrefs.getInstance(getContext());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ExerciseView exerciseView;

        if (convertView == null)
            exerciseView = (ExerciseView) inflater.inflate(R.layout.layout_my_alvatia_list_item, null);
        else
            exerciseView = (ExerciseView) convertView;

        // The position is passed so the row can report it back through onDelete.
        exerciseView.setContents(list.get(position), position);

        exerciseView.setOnDeleteClickListener(this);

        return exerciseView;
    }

    @Override
    public void onDelete(final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        alertDialogBuilder.setTitle(getContext().getResources().getString(R.string.app_name));

        alertDialogBuilder.setMessage(R.string.delete_exercise_confirm_msg);

        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteExercise(position);
                        dialog.cancel();
                    }
                });

        alertDialogBuilder.show();
    }

    /**
     * Sends the delete asynchronously, and the listeners run after the request completes.
     * getParams reads list.get(position) at the moment Volley builds the request body.
     */
    private void deleteExercise(final int position) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://languageapp.example/api/update_exercise.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);

                            System.out.println("DELETE RESPONSE: " + object.toString());

                            // getInt and getString throw JSONException when the key is missing or
                            // has the wrong type, which lands in the catch below. Any other status
                            // or message leaves the list unchanged and shows no toast.
                            int statusCode = object.getInt("Status");

                            if (statusCode == 200) {
                                String message = object.getString("Message");

                                if (message.equalsIgnoreCase("Success")) {
                                    Toast.makeText(getContext(), R.string.delete_exercise_success_msg, Toast.LENGTH_SHORT).show();

                                    // list.remove(position) returns the removed Exercise, and that
                                    // object is then removed from search_list by equality.
                                    search_list.remove(list.remove(position));

                                    notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            // Reached when the response is not valid JSON or lacks the expected
                            // keys; the user sees the generic request error toast.
                            e.printStackTrace();
                            Toast.makeText(getContext(), R.string.request_error_txt, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures show the VolleyError message in a toast built
                        // with the application context.
                        String errorMessage = error.getMessage();

                        Toast.makeText(getContext().getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user", "" + prefs.getUserId());
                params.put("id_ex", "" + list.get(position).getId());
                params.put("remove", "1");

                return params;
            }
        };

        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }
    /**
     * Matches the lowercased query as a substring of each exercise title only. An empty query
     * restores every snapshot item.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase();
        System.out.println("Query: "+charText);
        list.clear();
        if (charText.length() == 0) {
            list.addAll(search_list);
        }else {
            for(Exercise c :  search_list){
                    if (c.getTitle().toLowerCase().contains(charText)) {
                        list.add(c);
                    }
            }
        }
        notifyDataSetChanged();
        System.out.println(list.size());
    }
}
