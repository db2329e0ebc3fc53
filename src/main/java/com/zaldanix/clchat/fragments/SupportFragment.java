/*
 * Settings screen for support actions and general preferences: debug mode, logging, the AI source
 * and whether a private API key is used. onCreateView fills both spinners and attaches listeners
 * that act only while the base class's IsLoaded flag is true. loadSettings copies GeneralPrefs
 * into the widgets and saveSettings writes them back. Choosing the private key for a source that
 * supports custom keys and passes isGemini prompts for the key, which is saved as soon as the
 * input returns. The other rows open a dialog or a browser.
 */
package com.zaldanix.clchat.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.databinding.FragmentSupportBinding;
import com.zaldanix.clchat.dialogs.DialogYesNoWithCheckbox;
import com.zaldanix.clchat.dialogs.ReleaseNotesDialog;
import com.zaldanix.clchat.helpers.BaseOption;
import com.zaldanix.clchat.helpers.Log;
import com.zaldanix.clchat.helpers.Utility;
import com.zaldanix.clchat.prefs.GeneralPrefs;

public class SupportFragment extends BaseSettingsFragment {
    private static final String TAG = "SupportFragment";

    /**
     * Option ids for the key spinner: saveSettings turns API_KEY_PRIVATE into true for
     * setUseAPIKey, and loadSettings maps the stored flag back to one of these ids.
     */
    private static final int API_KEY_PUBLIC  = 0;
    private static final int API_KEY_PRIVATE = 1;
    private FragmentSupportBinding binding = null;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SupportFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = FragmentSupportBinding.inflate(inflater, container, false);

        this.binding.clickEmailSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEmailSupport();
            }
        });

        // Like every listener below, this one ignores changes while IsLoaded is false.
        this.binding.checkLogging.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(IsLoaded)
                    onLoggingChanged();
            }
        });

        this.binding.clickReleaseNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReleaseNotes();
            }
        });

        this.binding.clickPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrivacyPolicy();
            }
        });

        this.binding.clickAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAbout();
            }
        });

        // AI source types
        this.binding.spinnerAIType.addOption(new BaseOption(GeneralPrefs.AI_SOURCE_CHATGPT_3_5, getString(R.string.ai_source_chatgpt_3_5)));
        // Option ids are the GeneralPrefs source constants, so getSelectedLong returns the same
        // value that setAISource stores and setOptionByID looks up.
        this.binding.spinnerAIType.addOption(new BaseOption(GeneralPrefs.AI_SOURCE_CHATGPT_4o_MINI, getString(R.string.ai_source_chatgpt_4o_mini)));
        this.binding.spinnerAIType.addOption(new BaseOption(GeneralPrefs.AI_SOURCE_CHATGPT_o1_MINI, getString(R.string.ai_source_chatgpt_o1_mini)));
        this.binding.spinnerAIType.addOption(new BaseOption(GeneralPrefs.AI_SOURCE_GEMINI, getString(R.string.ai_source_gemini)));
        this.binding.spinnerAIType.addOption(new BaseOption(GeneralPrefs.AI_SOURCE_GEMINI_1_5_FLASH, getString(R.string.ai_source_gemini_1_5_flash)));
        this.binding.spinnerAIType.addOption(new BaseOption(GeneralPrefs.AI_SOURCE_GEMINI_2_0_FLASH, getString(R.string.ai_source_gemini_2_0_flash)));
        this.binding.spinnerAIType.addOption(new BaseOption(GeneralPrefs.AI_SOURCE_GEMINI_2_5_PRO, getString(R.string.ai_source_gemini_2_5_pro)));
        this.binding.spinnerAIType.addOption(new BaseOption(GeneralPrefs.AI_SOURCE_DEEPSEEK, getString(R.string.ai_source_deepseek)));
        this.binding.spinnerAIType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(IsLoaded)
                    onAISourceChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // A cleared selection also refreshes the key spinner's visibility.
                if(IsLoaded)
                    onAISourceChanged();
            }
        });

        // API key source
        this.binding.spinnerAPIKey.addOption(new BaseOption(API_KEY_PUBLIC,  getString(R.string.api_key_public)));
        this.binding.spinnerAPIKey.addOption(new BaseOption(API_KEY_PRIVATE, getString(R.string.api_key_private)));
        this.binding.spinnerAPIKey.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(IsLoaded)
                    onAPIKeyChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // A cleared selection goes through the same check as a real one.
                if(IsLoaded)
                    onAPIKeyChanged();
            }
        });

        return this.binding.getRoot();
    }

    //<editor-fold desc="Load/save settings">
    @Override
    protected void loadSettings() {
        super.loadSettings();
        // Widget values come straight from GeneralPrefs, mirroring saveSettings field by field.
        this.binding.checkDebugMode.setChecked(App.Prefs.General.isDebugMode());
        this.binding.checkLogging.setChecked(App.Prefs.General.getLogging());
        this.binding.spinnerAIType.setOptionByID(App.Prefs.General.getAISource());
        this.binding.spinnerAPIKey.setOptionByID(App.Prefs.General.getUseAPIKey() ? API_KEY_PRIVATE : API_KEY_PUBLIC);
        // Called directly instead of through the spinner listener, so the key rows' visibility
        // matches the loaded source.
        onAISourceChanged();
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();
        App.Prefs.General.setDebugMode(this.binding.checkDebugMode.isChecked());
        App.Prefs.General.setLogging(this.binding.checkLogging.isChecked());
        App.Prefs.General.setAISource(this.binding.spinnerAIType.getSelectedLong());
        long nUseAPIKey = this.binding.spinnerAPIKey.getSelectedLong();
        // Private use is saved only when a key is actually stored: with a null or whitespace-only
        // key, such as two spaces, the flag is saved as false even if Private is selected.
        boolean bUseAPIKey = nUseAPIKey == API_KEY_PRIVATE;
        if(Utility.isNullOrWhiteSpace(App.Prefs.General.getAPIKey()))
            bUseAPIKey = false;
        App.Prefs.General.setUseAPIKey(bUseAPIKey);
    }
    //</editor-fold>

    /**
     * Runs if the 'Email Support' item is clicked. Emails the app logs to
     * the support email address and attaches them to the email if desired.
     */
    private void onEmailSupport() {
        Log.d(TAG, "onEmailSupport()");

        final Context context = getContext();
        DialogYesNoWithCheckbox dynwc = new DialogYesNoWithCheckbox(context, android.R.style.Theme_Material_Dialog);

        dynwc.m_sPrompt      = context.getString(R.string.email_support);
        dynwc.m_sPromptCheck = context.getString(R.string.include_log);
        dynwc.m_sOptionNo    = context.getString(R.string.send);
        dynwc.m_sOptionYes   = context.getString(R.string.cancel);
        // The include-log checkbox value bChecked is passed as both flag arguments of
        // Log.emailLog.
        dynwc.m_cDialogResultCallback = new DialogYesNoWithCheckbox.OnDialogResult() {
            @Override
            public void onResult(int result, boolean bChecked) {
                // 1 is the "No" option, labelled "Send"
                if(result == DialogYesNoWithCheckbox.OnDialogResult.BUTTON_NO)
                    Log.emailLog(context, bChecked, bChecked);
            }
        };
        dynwc.show();
    }

    /**
     * Runs if the 'Logging' checkbox is toggled. Clears the log when
     * logging is turned on.
     */
    private void onLoggingChanged() {
        Log.d(TAG, "onLoggingChanged()");
        // Turning logging on starts a fresh log; turning it off leaves the existing log in place.
        if(this.binding.checkLogging.isChecked())
            Log.clear();
    }

    private void onReleaseNotes() {
        Log.d(TAG, "onReleaseNotes()");
        ReleaseNotesDialog dlg = new ReleaseNotesDialog(getContext());
        dlg.show();
    }

    private void onPrivacyPolicy() {
        Log.d(TAG, "onPrivacyPolicy()");
        // Opens the page in whichever app handles ACTION_VIEW for this URI.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse("https://chat-app.example/privacy.html"));
        startActivity(browserIntent);
    }

    private void onAbout() {
        Log.d(TAG, "onAbout()");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse("https://chat-app.example/about/"));
        startActivity(browserIntent);
    }

    /**
     * Run when the AI source spinner selected item changed.
     */
    private void onAISourceChanged() {
        Log.d(TAG, "onAISourceChanged()");
        long nSelected = this.binding.spinnerAIType.getSelectedLong();
        // The key spinner and its divider are shown only for sources that isCustomAPIKeySupported
        // accepts; GONE also removes the space they take up in the layout.
        boolean bSupported = GeneralPrefs.isCustomAPIKeySupported(nSelected);
        this.binding.spinnerAPIKey.setVisibility(bSupported ? View.VISIBLE : View.GONE);
        this.binding.dividierAPIKey.setVisibility(bSupported ? View.VISIBLE : View.GONE);
    }

    /**
     * Run when the API key spinner selected item (public/private) changed.
     */
    private void onAPIKeyChanged() {
        Log.d(TAG, "onAPIKeyChanged()");
        // The AI source is read as well, because the key prompt applies only to a source that
        // supports custom keys and passes isGemini.
        long nSelected = this.binding.spinnerAIType.getSelectedLong();
        long nUseAPIKey = this.binding.spinnerAPIKey.getSelectedLong();

        // Private key for Gemini
        if(nUseAPIKey == API_KEY_PRIVATE && GeneralPrefs.isCustomAPIKeySupported(nSelected) && GeneralPrefs.isGemini(nSelected))
            setupAPIKeyGemini();
    }

    /**
     * Gets the API key from the user and saves it.
     */
    private void setupAPIKeyGemini() {
        Log.d(TAG, "setupAPIKeyGemini()");
        // The prompt shows a message, two labelled links, and the currently saved key as its
        // starting text.
        TextInputInfo textInputInfo = new TextInputInfo();
        textInputInfo.Message = getString(R.string.api_key);
        textInputInfo.URL = "https://chat-app.example/geminikey.html";
        textInputInfo.URLText = getString(R.string.more_info);
        textInputInfo.URL2 = "https://makersuite.google.com/app/prompts/new_freeform";
        textInputInfo.URLText2 = getString(R.string.get_api_key);
        textInputInfo.InitialText = App.Prefs.General.getAPIKey();
        showTextInput(textInputInfo, new BaseFragment.OnTextInputListener() {
            @Override
            public void onResult(boolean bUpdated, String sValue) {
                // When bUpdated is false, the preferences are left unchanged.
                if(bUpdated) {
                    // The key is trimmed before saving; a null or empty result turns private use
                    // off, so entering only spaces stores an empty key and disables it.
                    if(sValue != null)
                        sValue = sValue.trim();
                    App.Prefs.General.setAPIKey(sValue);
                    App.Prefs.General.setUseAPIKey((sValue != null && sValue.length() > 0));
                }
            }
        });
    }
}
