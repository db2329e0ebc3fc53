package com.zaldanix.clchat.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaldanix.clchat.R;

public class DialogYesNoWithCheckbox extends Dialog {
    public final static String TAG = "DialogYesNoWithCheckbox";
    
    /**
     * The prompt to display
     */
    public String m_sPrompt = null;
    
    /**
     * The prompt to put by the checkbox
     */
    public String m_sPromptCheck = null;
    
    /**
     * The text that will be the yes option 
     */
    public String m_sOptionYes = null;

    /**
     * The text that will be the no option 
     */
    public String m_sOptionNo = null;
    
    /**
     * Create the dialog.
     * @param context Your activity
     */
    public DialogYesNoWithCheckbox(Context context) {
        super(context);
    }

    /**
     * Create the dialog with a theme.
     * @param context Your activity
     */
    public DialogYesNoWithCheckbox(Context context, int theme) {
        super(context, theme);
    }

    protected DialogYesNoWithCheckbox(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        //Pass in a content view and than attach the views if we are to use a custom button label
        setContentView(R.layout.prompt_yesno_with_checkbox);
        ((TextView)findViewById(R.id.TextViewTitle)).setText(R.string.app_name);

        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        // Null or empty labels keep the layout's texts. onCreate runs once per dialog, so these
        // fields must be set before it is first shown.
        if( m_sOptionYes != null && m_sOptionYes.length() > 0 ) ((Button)findViewById(R.id.buttonYes)).setText(m_sOptionYes);
        if( m_sOptionNo != null && m_sOptionNo.length() > 0 ) ((Button)findViewById(R.id.buttonNo)).setText(m_sOptionNo);
        if( m_sPromptCheck != null && m_sPromptCheck.length() > 0 ) ((Button)findViewById(R.id.checkBoxCheckbox)).setText(m_sPromptCheck);
        findViewById(R.id.buttonYes).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onResult(OnDialogResult.BUTTON_YES);
            }
        });
        findViewById(R.id.buttonNo).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onResult(OnDialogResult.BUTTON_NO);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        // The prompt is applied in onStart, so a changed m_sPrompt shows each time the dialog is
        // shown again. Null or empty keeps the layout text.
        if( m_sPrompt != null && m_sPrompt.length() > 0 ) ((TextView)findViewById(R.id.textViewPrompt)).setText(m_sPrompt);
    }

    protected void onResult(int result) {
        // The checkbox is read at the moment of the choice, before dismiss. The dialog closes even
        // when no callback is set.
        if( m_cDialogResultCallback != null ) m_cDialogResultCallback.onResult(result, ((CheckBox)findViewById(R.id.checkBoxCheckbox)).isChecked());
        dismiss();
    }
    
    /** 
     * Callback when a user selects an option
     */
    public interface OnDialogResult {
        /**
         * These codes are passed as result: 0 for yes, 1 for no.
         */
        public int BUTTON_YES = 0;
        public int BUTTON_NO = 1;
        void onResult(int result, boolean bChecked);
    }
    
    /**
     * Callback when a user selects an option
     */
    public OnDialogResult m_cDialogResultCallback = null;
}
