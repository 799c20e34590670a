/*
 * Lists Word items in CustomWordView rows and lets the user delete one after confirming. Each row
 * is given its position and this adapter as its delete listener. When a row reports a delete,
 * onDelete shows a Yes/No dialog, and only Yes removes the item from the shared list and refreshes
 * the rows.
 */
package com.alvatia.android.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alvatia.android.R;
import com.alvatia.android.listener.OnDeleteClickListener;
import com.alvatia.android.model.Word;
import com.alvatia.android.view.CustomWordView;

import java.util.List;

/**
 * Custom word list adapter.
 */
public class CustomWordAdapter extends ArrayAdapter<Word> implements OnDeleteClickListener {

    private LayoutInflater inflater;

    /**
     * This is the same list instance the ArrayAdapter holds, so removing from it here changes the
     * count and the items the adapter reports.
     */
    private List<Word> list;

    public CustomWordAdapter(Context context,
                             List<Word> list) {
        super(context, R.layout.custom_exercise_word_item_layout, list);

        this.list = list;

        initialize();
    }

    private void initialize() {
        inflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CustomWordView customWordView;

        if (convertView == null)
            customWordView = (CustomWordView) inflater.inflate(R.layout.custom_exercise_word_item_layout, null);
        else
            customWordView = (CustomWordView) convertView;

        // The position is passed with the word so the row can report it back through onDelete.
        customWordView.setContents(list.get(position), position);

        // The listener is set on every bind, recycled rows included, so each row reports to this
        // adapter.
        customWordView.setOnDeleteClickListener(this);

        return customWordView;
    }

    @Override
    public void onDelete(final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        alertDialogBuilder.setTitle(getContext().getResources().getString(R.string.app_name));

        alertDialogBuilder.setMessage(R.string.delete_word_confirm_msg);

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
                        // Removing shifts later items down by one, so notifyDataSetChanged rebinds
                        // the rows with their new positions.
                        list.remove(position);
                        notifyDataSetChanged();
                        dialog.cancel();
                    }
                });

        alertDialogBuilder.show();
    }
}
