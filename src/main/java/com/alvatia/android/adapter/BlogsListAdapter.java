/*
 * Shows Blog items as BlogView rows and narrows them with a text query. The list passed in is the
 * one the ArrayAdapter displays, and search_list keeps a snapshot of its items taken at
 * construction. filter rebuilds the displayed list from that snapshot and then notifies the view.
 */
package com.alvatia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alvatia.android.R;
import com.alvatia.android.model.Blog;
import com.alvatia.android.view.BlogView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for blogs list.
 */
public class BlogsListAdapter extends ArrayAdapter<Blog> {

    private LayoutInflater inflater;

    /**
     * list is the caller's list and is shared with ArrayAdapter, so clearing and refilling it
     * changes what the adapter reports. search_list is the separate copy that filter reads from.
     */
    private List<Blog> list,search_list;

    public BlogsListAdapter(Context context,
                            List<Blog> list) {
        super(context, R.layout.layout_blog_list_item, list);

        this.list = list;

        search_list= new ArrayList<Blog>();

        search_list.addAll(this.list);

        initialize();
    }

    private void initialize() {
        inflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BlogView blogView;

        // Reuses the recycled row when the list offers one; otherwise it inflates a new BlogView.
        if (convertView == null)
            blogView = (BlogView) inflater.inflate(R.layout.layout_blog_list_item, null);
        else
            blogView = (BlogView) convertView;

        blogView.setContents(list.get(position));

        return blogView;
    }

    /**
     * Matching is a case-insensitive substring test on the title, then on the subtitle. Because of
     * the else-if, a blog that matches both is added only once. For example, "Java" becomes "java"
     * and matches the title "Learning Java". An empty query restores every snapshot item in its
     * original order.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase();
        System.out.println("Query: "+charText);
        list.clear();
        if (charText.length() == 0) {
            list.addAll(search_list);
        }else {
            for(Blog c :  search_list){
                if (c.getTitle().toLowerCase().contains(charText)) {
                    list.add(c);
                }else if(c.getSubtitle().toLowerCase().contains(charText)){
                    list.add(c);
                }
            }
        }
        notifyDataSetChanged();
        System.out.println(list.size());
    }
}
