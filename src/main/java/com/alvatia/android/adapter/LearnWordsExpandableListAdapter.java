/*
 * Backs an expandable list in which each Group is a header and the entries of its getT_list are
 * child rows, with a text filter on group names. group_list is the caller's list and drives every
 * count and lookup. search_list snapshots its groups at construction so filter can rebuild
 * group_list from it. Headers are drawn by LearnWordsGroupView with their expansion state, and
 * children by LearnWordsChildView with a last-child flag.
 */
package com.alvatia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.alvatia.android.R;
import com.alvatia.android.model.Group;
import com.alvatia.android.model.Topic;
import com.alvatia.android.view.LearnWordsChildView;
import com.alvatia.android.view.LearnWordsGroupView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for expandable list of topic words.
 */
public class LearnWordsExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;

    /**
     * group_list is shared with the caller, and filter clears and refills it in place.
     */
    private List<Group> group_list,search_list;

    public LearnWordsExpandableListAdapter(Context context, List<Group> group_list) {
        this.context = context;
        this.group_list = group_list;

        search_list= new ArrayList<Group>();

        search_list.addAll(group_list);
    }

    @Override
    public int getGroupCount() {
        return group_list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count comes from the group's T_list, so a group with an empty list expands to
        // no rows.
        return group_list.get(groupPosition).getT_list().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group_list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return group_list.get(groupPosition).getT_list().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // IDs are plain positions; hasStableIds returns false, so the list does not rely on them
        // surviving data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child ID is childPosition alone, so it is unique only within one group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Group group = (Group) getGroup(groupPosition);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LearnWordsGroupView groupView;

        // Reuses the recycled header when one is offered; otherwise it inflates a new one.
        if (convertView == null)
            groupView = (LearnWordsGroupView) inflater.inflate(R.layout.layout_learn_words_expandable_list_group, null);
        else
            groupView = (LearnWordsGroupView) convertView;

        groupView.setContents(group, isExpanded);

        return groupView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // getChild returns the entry from the group's T_list, and the cast requires that entry to
        // be a Topic.
        Topic topic = (Topic) getChild(groupPosition, childPosition);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LearnWordsChildView childView;

        if (convertView == null)
            childView = (LearnWordsChildView) inflater.inflate(R.layout.layout_learn_words_expandable_list_item, null);
        else
            childView = (LearnWordsChildView) convertView;

        // Passes whether this child is the last one in its group, along with the topic.
        childView.setContents(topic, isLastChild);

        return childView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so child clicks reach the list's click listener.
        return true;
    }

    /**
     * Matches the lowercased query as a substring of getLocale_group only. Topics inside a group
     * are not searched, and a matching group keeps all its children. For example, "ani" keeps a
     * group named "Animals". An empty query restores all snapshot groups.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase();
        System.out.println("Query: "+charText);
        group_list.clear();
        if (charText.length() == 0) {
            group_list.addAll(search_list);
        }else {
            for(Group c :  search_list){
                if (c.getLocale_group().toLowerCase().contains(charText)) {
                    group_list.add(c);
                }
            }
        }
        notifyDataSetChanged();
        System.out.println(group_list.size());
    }
}
