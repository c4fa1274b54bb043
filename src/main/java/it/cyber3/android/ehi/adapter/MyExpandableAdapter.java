/*
 * Shows two parallel lists in an expandable list: group i is the title at index i of parentItems,
 * and its children are the strings in the entry at index i of childItems. Every row, group or
 * child, is one line of text made by the same helper, which reuses a recycled view or inflates a
 * platform layout. Ids are the positions themselves.
 */
package it.cyber3.android.ehi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Groups are the parentItems titles; childItems holds, at the same index, an ArrayList<String> with
 * that group's children. setInflater must be called before the list is shown.
 */
public class MyExpandableAdapter extends BaseExpandableListAdapter {

	private ArrayList<Object> childItems;
	private LayoutInflater inflater;
	private ArrayList<String> parentItems;

	public MyExpandableAdapter(ArrayList<String> parents, ArrayList<Object> children) {
		this.parentItems = parents;
		this.childItems = children;
	}

	/**
	 * The inflater is null until this runs, and riga needs it for every row it has to inflate.
	 */
	public void setInflater(LayoutInflater inflater, Activity activity) {
		this.inflater = inflater;
	}

	/**
	 * The cast is unchecked, so an entry that is not a list of strings fails at use with
	 * ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<String> figli(int groupPosition) {
		return (ArrayList<String>) childItems.get(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return riga(android.R.layout.simple_expandable_list_item_1, parentItems.get(groupPosition), convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return riga(android.R.layout.simple_list_item_1, figli(groupPosition).get(childPosition), convertView, parent);
	}

	/**
	 * A recycled view only gets its text replaced; both platform layouts used here hold a TextView
	 * with id text1.
	 */
	private View riga(int layout, String testo, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(layout, parent, false);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(testo);
		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return figli(groupPosition).get(childPosition);
	}

	/**
	 * Position ids with hasStableIds false mean the list does not keep them across data changes.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return figli(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return parentItems.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return parentItems.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
