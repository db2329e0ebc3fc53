/*
 * Builds spinner adapters from BaseOption lists and selects spinner entries by option ID or tag.
 * The custom BaseOptionSpinnerAdapter shows a header plus the option name in the closed spinner
 * and only the name in the drop-down list, while the two-argument toSpinnerAdapter uses the
 * platform's stock spinner layouts. The two selection helpers cast every spinner item to
 * BaseOption, so they only work on spinners backed by one of these adapters.
 */
package com.zaldanix.clchat.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.zaldanix.clchat.R;

import java.util.List;

public class SpinnerHelper 
{
	private static final String TAG = "SpinnerHelper";

	/**
	 * The adapter keeps this same list object, so later changes to it show up on the next count or
	 * item lookup.
	 */
	public static SpinnerAdapter toSpinnerAdapter(Context context, List<BaseOption> options, String headerName) 
	{
		return new BaseOptionSpinnerAdapter(context, options, headerName);
	}
	public static SpinnerAdapter toSpinnerAdapter(Context context, List<BaseOption> options) 
	{
		// ArrayAdapter shows each item's toString(), and the list is copied into an array here, so
		// later edits to the list are not seen.
		ArrayAdapter<BaseOption> returnOptions = new ArrayAdapter<BaseOption>(context, android.R.layout.simple_spinner_item, options.toArray(new BaseOption[options.size()]));
		
		// Specify the layout to use when the list of choices appears
		returnOptions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return returnOptions;
	}

	public static class BaseOptionSpinnerAdapter extends BaseAdapter
	{
		private static final String TAG = "BaseOptionSpinnerAdapter";

		private Context context;
		private List<BaseOption> Options;
		private String Header;
	
		public BaseOptionSpinnerAdapter(Context context, List<BaseOption> options, String sHeader)
		{
			this.context = context;
			Options = options;
			Header = sHeader;
		}
	
		private Context getContext() 
		{
			return context;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row is reused as is; only a null convertView is inflated, with no parent.
			if(convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.baseoption_spinner_item, null);
			BaseOption option = (BaseOption)getItem(position);
			((TextView)convertView.findViewById(R.id.textViewItemValue)).setText(option.Name);
			return convertView;
		}
	
		@Override 
		public int getCount() 
		{
			int count = 0;
			if(Options != null)
				count = Options.size();
			return count;
		}
	
		@Override 
		public Object getItem(int position) 
		{
			// Positions outside the list throw from List.get.
			if(Options != null)
				return Options.get(position);
			else
				return null;
		}
	
		@Override 
		public long getItemId(int position) 
		{
			// With no list the ID is 0, matching a count of 0.
			BaseOption option = (BaseOption)getItem(position);
			if(option != null)
				return option.ID;
			else
				return 0;
		}
	
		@Override 
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if(convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.baseoption_spinner, null);
			BaseOption option = (BaseOption)getItem(position);
			((TextView)convertView.findViewById(R.id.textViewHeader)).setText(Header);
			((TextView)convertView.findViewById(R.id.textViewValue)).setText(option.Name);
			return convertView;
		}
	}
	
	public static void setOptionByID(Spinner spinner, long ID)
	{
		if(spinner == null)
			return;
		
		int numItems = spinner.getCount();
		// Selects the first match and stops; with no match the current selection stays unchanged.
		for(int x = 0; x < numItems; x++)
		{
			BaseOption item = (BaseOption)spinner.getItemAtPosition(x);
			if(item.ID == ID)
			{
				spinner.setSelection(x);
				break;
			}
		}
	}
	
	public static void setOptionByTag(Spinner spinner, Object tag)
	{
		if(spinner == null)
			return;
		
		int numItems = spinner.getCount();
		for(int x = 0; x < numItems; x++)
		{
			BaseOption item = (BaseOption)spinner.getItemAtPosition(x);
			// A null tag or an item without a tag never matches, and equality uses the argument's
			// equals method.
			if(item.Tag != null && tag != null && tag.equals(item.Tag))
			{
				spinner.setSelection(x);
				break;
			}
		}
	}
}
