/*
 * Builds a settings row holding only a label, whose text comes from the android:text attribute
 * when the row is inflated from XML. Any click handling is set on the row from outside.
 */
package com.zaldanix.clchat.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldanix.clchat.R;

public class SettingClickable extends LinearLayout {
    private static final String TAG = "SettingClickable";

    public SettingClickable(Context context) {
        super(context);
        initialize(context, null, 0, 0);
    }

    public SettingClickable(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0, 0);
    }

    public SettingClickable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle, 0);
    }

    public SettingClickable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initialize(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // With null attributes nothing is inflated, and setLabel and getLabel then find no label
        // view.
        if(attrs == null)
            return;

        TypedArray attributes = null;

        String text = null;

        if(attrs != null) {
            // Looks up android:text across the XML attributes, the default style attribute and the
            // default style resource. If none supplies it, text stays null.
            attributes = this.getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SettingClickable, defStyleAttr, defStyleRes);

            text = attributes.getString(R.styleable.SettingClickable_android_text);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.settingclickable, this, true);

        this.setLabel(text);
    }

    private TextView getLabelView() {
        return this.findViewById(R.id.textViewSettingName);
    }

    public void setLabel(String label) {
        getLabelView().setText(label);
    }

    public String getLabel() {
        // Returns the label's current text as a String, including text set after inflation.
        return getLabelView().getText().toString();
    }
}
