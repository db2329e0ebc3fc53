/*
 * Wraps a spinner from an inflated layout in a linear layout and keeps BaseOption items in it
 * through an ArrayAdapter. Options come in as a whole list or one at a time, can be selected by ID
 * or by tag, and are read back as the option, its ID or its tag. Every member looks the spinner up
 * again by its view ID, so no state is kept in fields.
 */
package com.zaldanix.clchat.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;

import com.zaldanix.clchat.R;
import com.zaldanix.clchat.helpers.BaseOption;

import java.util.ArrayList;
import java.util.List;

public class EditSpinner extends LinearLayout {
    private static final String TAG = "EditSpinner";

    public EditSpinner(Context context) {
        super(context);
        initialize(context, null, 0, 0);
    }

    public EditSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0, 0);
    }

    public EditSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr, 0);
    }

    public EditSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only constructors given attributes inflate the layout. With null attributes nothing is
     * added, and the spinner lookups below find no view.
     */
    private void initialize(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        if(attrs == null)
            return;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.editspinner, this, true);
    }

    private AppCompatSpinner getSpinner() {
        return this.findViewById(R.id.spinnerSettingValue);
    }

    public void setOptions(List<BaseOption> listOptions) {
        if(listOptions != null) {

            // This adapter is backed by a copy in a growable list, so a later addOption can add to it.
            ArrayAdapter<BaseOption> adapter = new ArrayAdapter<BaseOption>(this.getContext(), android.R.layout.simple_spinner_item, new ArrayList<BaseOption>(listOptions));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            this.getSpinner().setAdapter(adapter);
        }
    }

    /**
     * Reuses the current adapter when one is set, otherwise creates an empty one with the same
     * item layouts. The cast assumes any adapter present is an ArrayAdapter of BaseOption.
     */
    public void addOption(BaseOption option) {
        ArrayAdapter<BaseOption> adapter = ((ArrayAdapter<BaseOption>)this.getSpinner().getAdapter());

        if(adapter == null) {
            adapter = new ArrayAdapter<BaseOption>(this.getContext(), android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.getSpinner().setAdapter(adapter);
        }

        adapter.add(option);
    }

    /**
     * Selects the first option whose ID equals id, and with no match the selection stays as it
     * was. Every item must be a BaseOption for the cast.
     */
    public void setOptionByID(long id) {
        Spinner spinner = this.getSpinner();

        for(int i = 0; i < spinner.getCount(); i++)
            if(((BaseOption)spinner.getItemAtPosition(i)).ID == id) {
                spinner.setSelection(i);
                break;
            }
    }

    public void setOptionByTag(Object objTag) {
        Spinner spinner = this.getSpinner();

        for(int i = 0; i < spinner.getCount(); i++) {
            BaseOption option = (BaseOption)spinner.getItemAtPosition(i);
            // A null tag on either side never matches, so passing null leaves the selection
            // unchanged.
            if (option.Tag != null && objTag != null && objTag.equals(option.Tag)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    public BaseOption getSelected() {
        return (BaseOption)this.getSpinner().getSelectedItem();
    }

    public long getSelectedLong() {
        BaseOption option = this.getSelected();
        // 0 stands for nothing selected, so it can't be told apart from an option whose ID is 0.
        return (option != null) ? option.ID : 0;
    }

    public Object getSelectedTag() {
        BaseOption option = this.getSelected();
        // With nothing selected this returns the boxed Integer 0, not null.
        return (option != null) ? option.Tag : 0;
    }
}
