/*
 * Lays out a label and a check box as one settings row in which tapping anywhere on the row
 * toggles the box. The label comes from the android:text attribute when the row is built from XML.
 * The row's own click listener flips the state through setChecked, so a listener set with
 * setOnCheckChangedListener hears changes from taps and from code alike.
 */
package com.zaldanix.clchat.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldanix.clchat.R;

public class SettingCheckBox extends LinearLayout {
    private static final String TAG = "SettingCheckBox";

    public SettingCheckBox(Context context) {
        super(context);
        initialize(context, null, 0, 0);
    }

    public SettingCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0, 0);
    }

    public SettingCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle, 0);
    }

    public SettingCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initialize(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        if(attrs == null)
            return;

        TypedArray attributes = null;

        String text = null;

        if(attrs != null) {
            // Reads android:text from the XML, the default style attribute or the default style
            // resource. A missing attribute gives null, which leaves the label empty.
            attributes = this.getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SettingCheckBox, defStyleAttr, defStyleRes);

            text = attributes.getString(R.styleable.SettingCheckBox_android_text);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.settingcheckbox, this, true);

        this.setLabel(text);
        // The box itself ignores taps, so every toggle goes through the row's click handler.
        this.getCheckBox().setClickable(false);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingCheckBox.this.onClick();
            }
        });
    }

    private TextView getLabelView() {
        return this.findViewById(R.id.textViewSettingName);
    }

    private CheckBox getCheckBox() {
        return this.findViewById(R.id.checkBoxSettingValue);
    }

    public void setLabel(String label) {
        getLabelView().setText(label);
    }

    public String getLabel() {
        return getLabelView().getText().toString();
    }

    public void setChecked(boolean check) {
        this.getCheckBox().setChecked(check);
    }

    public boolean isChecked() {
        return this.getCheckBox().isChecked();
    }

    /**
     * Flips the current state. setChecked then calls the check-change listener, as CompoundButton
     * does whenever the state actually changes.
     */
    private void onClick() {
        this.setChecked(!this.isChecked());
    }

    public void setOnCheckChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        this.getCheckBox().setOnCheckedChangeListener(listener);
    }
}
