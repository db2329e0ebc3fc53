/*
 * Combines a label with a spinner of BaseOption items as one settings row, with a filter between
 * the spinner and an outside selection listener. The spinner's own listener passes events on to
 * the listener given to setOnItemSelectedListener, except for one early event that matches the
 * value set in code. setOptionByID records the ID it was asked for in the shared
 * IgnoreFirstChangeID field. Both callbacks compare that ID with the current selection to decide
 * whether to drop the event. Options should be set before setOptionByID so its search can find the
 * ID.
 */
package com.zaldanix.clchat.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.zaldanix.clchat.R;
import com.zaldanix.clchat.helpers.BaseOption;

import java.util.ArrayList;
import java.util.List;

public class SettingSpinner extends LinearLayout {
    private static final String TAG = "SettingSpinner";

    private AdapterView.OnItemSelectedListener OnItemSelectedListener = null;

    // The first selection event (for no preset ID or the preset ID) is swallowed, so the
    // value can be set programmatically without notifying the listener.
    private boolean IgnoreFirstChange = true;
    private long IgnoreFirstChangeID = 0;

    public SettingSpinner(Context context) {
        super(context);
        initialize(context, null, 0, 0);
    }

    public SettingSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0, 0);
    }

    public SettingSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle, 0);
    }

    public SettingSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initialize(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        if(attrs == null)
            return;

        TypedArray attributes = null;

        String text = null;

        if(attrs != null) {
            attributes = this.getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SettingSpinner, defStyleAttr, defStyleRes);

            text = attributes.getString(R.styleable.SettingSpinner_android_text);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.settingspinner, this, true);

        this.setLabel(text);

        this.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: after setOptionByID(5), the spinner reports the item with ID 5 and
                // getSelectedLong gives 5, so the event is dropped and the flag cleared. A later
                // pick of ID 7 then reaches the outside listener. If the first event shows another
                // ID, it is passed on and the flag stays set.
                if(IgnoreFirstChange) {

                    // An ID of 0 means no preset value, so the very first event is dropped
                    // whatever it shows.
                    if(IgnoreFirstChangeID == 0 || IgnoreFirstChangeID == getSelectedLong()) {
                        IgnoreFirstChange = false;
                        return;
                    }
                }

                if(OnItemSelectedListener != null)
                    OnItemSelectedListener.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Same filter as above, so whichever callback comes first clears the flag.
                if(IgnoreFirstChange) {

                    if(IgnoreFirstChangeID == 0 || IgnoreFirstChangeID == getSelectedLong()) {
                        IgnoreFirstChange = false;
                        return;
                    }
                }

                if(OnItemSelectedListener != null)
                    OnItemSelectedListener.onNothingSelected(parent);
            }
        });
    }

    private AppCompatSpinner getSpinner() {
        return this.findViewById(R.id.spinnerSettingValue);
    }

    private TextView getLabelView() {
        return this.findViewById(R.id.textViewSettingName);
    }

    public void setLabel(String label) {
        getLabelView().setText(label);
    }

    public String getLabel() {
        return getLabelView().getText().toString();
    }

    public void setOptions(List<BaseOption> listOptions) {
        if(listOptions != null) {

            // A copy in a growable list, so a later addOption can add to it.
            ArrayAdapter<BaseOption> adapter = new ArrayAdapter<BaseOption>(this.getContext(), android.R.layout.simple_spinner_item, new ArrayList<BaseOption>(listOptions));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            this.getSpinner().setAdapter(adapter);
        }
    }

    public void addOption(BaseOption option) {
        // Keeps the current adapter when present, otherwise creates an empty one with the same
        // item layouts. The cast assumes the adapter is an ArrayAdapter of BaseOption.
        ArrayAdapter<BaseOption> adapter = ((ArrayAdapter<BaseOption>)this.getSpinner().getAdapter());

        if(adapter == null) {
            adapter = new ArrayAdapter<BaseOption>(this.getContext(), android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.getSpinner().setAdapter(adapter);
        }

        adapter.add(option);
    }

    public void setOptionByID(long id) {
        // Stored before the search, so the filter waits for this ID even when no option has it
        // yet.
        IgnoreFirstChangeID = id;

        Spinner spinner = this.getSpinner();

        for(int i = 0; i < spinner.getCount(); i++)
            if(((BaseOption)spinner.getItemAtPosition(i)).ID == id) {
                spinner.setSelection(i);
                break;
            }
    }

    public boolean setOptionByTag(Object objTag) {
        Spinner spinner = this.getSpinner();

        // Reports whether any option matched, so callers can react when the tag is absent. A null
        // tag never matches.
        boolean bDidSet = false;
        for(int i = 0; i < spinner.getCount(); i++) {
            BaseOption option = (BaseOption)spinner.getItemAtPosition(i);

            if (option.Tag != null && objTag != null && objTag.equals(option.Tag)) {
                spinner.setSelection(i);
                bDidSet = true;
                break;
            }
        }

        return bDidSet;
    }

    public BaseOption getSelected() {
        return (BaseOption)this.getSpinner().getSelectedItem();
    }

    public long getSelectedLong() {
        BaseOption option = this.getSelected();
        return (option != null) ? option.ID : 0;
    }

    public Object getSelectedTag() {
        BaseOption option = this.getSelected();
        // Returns the boxed Integer 0 when nothing is selected.
        return (option != null) ? option.Tag : 0;
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        OnItemSelectedListener = listener;
    }

    /**
     * Counts the adapter's items, giving 0 when no adapter has been set.
     */
    public int getCount() {
        return this.getSpinner().getCount();
    }
}
