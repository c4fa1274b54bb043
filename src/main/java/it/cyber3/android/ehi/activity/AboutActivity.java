/*
 * Shows an about screen as an expandable list, plus a team credit formatted as HTML. The group
 * titles come from the About_list_items string array and the group bodies from About_list_values,
 * paired by index. onCreate fills both lists through setGroupParents and setChildData before
 * building the adapter, because the adapter is constructed from those lists.
 */
package it.cyber3.android.ehi.activity;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.TextView;

import it.cyber3.android.ehi.R;
import it.cyber3.android.ehi.adapter.MyExpandableAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AboutActivity extends ExpandableListActivity {

	/**
	 * Group titles in resource order; entry i goes with entry i of childItems.
	 */
	private ArrayList<String> parentItems = new ArrayList<String>();
	/**
	 * Holds one single-element list of strings per group, filled by setChildData.
	 */
	private ArrayList<Object> childItems = new ArrayList<Object>();
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno=true;
		int id = item.getItemId();
		switch (id) {
			// The up arrow enabled in onCreate behaves like the back key.
			case android.R.id.home:
				super.onBackPressed();
				break;
			default:
				retorno = super.onOptionsItemSelected(item);
				break;
		}
		return retorno;
	}
	
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_about);
	getActionBar().setDisplayHomeAsUpEnabled(true);
	ExpandableListView expandableList = getExpandableListView();
	setGroupParents();
	setChildData();

	MyExpandableAdapter adapter = new MyExpandableAdapter(parentItems, childItems);
	// The adapter receives the inflater and this activity before it is attached to the list.
	adapter.setInflater((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE), this);
	
	expandableList.setAdapter(adapter);
	expandableList.setOnChildClickListener(this);
	
	
	TextView developerTeam=(TextView)findViewById(R.id.develop_team);
	// The developer_team string holds HTML markup, so it is rendered through Html.fromHtml.
	developerTeam.setText(Html.fromHtml(getResources().getString(R.string.developer_team)));
}

public void setGroupParents() {
	String[] vals=getResources().getStringArray(R.array.About_list_items);
	List<String> headerLista = Arrays.asList(vals);
	for(String attuale: headerLista)
		parentItems.add(attuale);
}

public void setChildData() {
	String[] vals=getResources().getStringArray(R.array.About_list_values);
	List<String> headerLista = Arrays.asList(vals);

	// Each value is wrapped in its own one-item list, so every group expands to exactly one child.
	for(String attuale: headerLista){
		ArrayList<String> child = new ArrayList<String>();
		child.add(attuale);
		childItems.add(child);
	}
}

}
