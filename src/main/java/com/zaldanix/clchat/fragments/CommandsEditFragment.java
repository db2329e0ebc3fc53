/*
 * Edits one command record belonging to a category, backed by App.DB.Commands. onCreate takes the
 * category from the "appID" argument and resolves its label. onCreateView fills the AI source
 * spinner. The BaseEditFragment hooks then connect the form to storage: loadData and loadRecord
 * copy the stored record into the fields, saveData gathers the fields into ContentValues, and
 * saveRecord inserts the values when RecordID is 0 or updates them otherwise. onDelete removes the
 * record.
 */
package com.zaldanix.clchat.fragments;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.database.Commands;
import com.zaldanix.clchat.databinding.FragmentCommandsEditBinding;
import com.zaldanix.clchat.helpers.BaseOption;
import com.zaldanix.clchat.prefs.GeneralPrefs;

public class CommandsEditFragment extends BaseEditFragment {
    private static final String TAG = "CommandEditFragment";
    private FragmentCommandsEditBinding binding = null;

    protected long CategoryID = 0;
    protected String CategoryName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            CategoryID = args.getLong("appID");
            // Without arguments CategoryID stays 0 and CategoryName stays null, so the category
            // label later shows as empty text.
            CategoryName = Commands.getCommandLabel(getContext(), CategoryID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        binding = FragmentCommandsEditBinding.inflate(inflater, container, false);
        // Spinner option IDs are the long values stored in "defaultAISource". The first option,
        // DEFAULT_AI_SOURCE_CURRENT, is also what a record with no stored data starts with.
        binding.spinnerAISource.addOption(new BaseOption(Commands.DEFAULT_AI_SOURCE_CURRENT, getString(R.string.current_ai_source)));
        binding.spinnerAISource.addOption(new BaseOption(GeneralPrefs.AI_SOURCE_CHATGPT_3_5, getString(R.string.ai_source_chatgpt_3_5)));
        binding.spinnerAISource.addOption(new BaseOption(GeneralPrefs.AI_SOURCE_CHATGPT_4o_MINI, getString(R.string.ai_source_chatgpt_4o_mini)));
        binding.spinnerAISource.addOption(new BaseOption(GeneralPrefs.AI_SOURCE_CHATGPT_o1_MINI, getString(R.string.ai_source_chatgpt_o1_mini)));
        binding.spinnerAISource.addOption(new BaseOption(GeneralPrefs.AI_SOURCE_GEMINI, getString(R.string.ai_source_gemini)));
        binding.spinnerAISource.addOption(new BaseOption(GeneralPrefs.AI_SOURCE_GEMINI_1_5_FLASH, getString(R.string.ai_source_gemini_1_5_flash)));
        binding.spinnerAISource.addOption(new BaseOption(GeneralPrefs.AI_SOURCE_GEMINI_2_0_FLASH, getString(R.string.ai_source_gemini_2_0_flash)));
        binding.spinnerAISource.addOption(new BaseOption(GeneralPrefs.AI_SOURCE_GEMINI_2_5_PRO, getString(R.string.ai_source_gemini_2_5_pro)));
        binding.spinnerAISource.addOption(new BaseOption(GeneralPrefs.AI_SOURCE_DEEPSEEK, getString(R.string.ai_source_deepseek)));

        return binding.getRoot();
    }

    @Override
    protected ContentValues loadData() {
        // Reads the record chosen by RecordID as ContentValues; the result becomes RecordData for
        // loadRecord.
        return App.DB.Commands.getRecordAsValues(RecordID);
    }

    @Override
    protected void loadRecord() {
        super.loadRecord();

        if(RecordData != null) {
            binding.editTextName.setText(RecordData.getAsString("name"));
            binding.editTextCommand.setText(RecordData.getAsString("command"));
            binding.editTextQuestion1.setText(RecordData.getAsString("question1"));
            binding.editTextQuestion2.setText(RecordData.getAsString("question2"));
            binding.editTextQuestion3.setText(RecordData.getAsString("question3"));
            // The flag is stored as a long: exactly 1 checks the box, any other value leaves it
            // unchecked.
            binding.checkShowCommand.setChecked(RecordData.getAsLong("showCommand") == 1L);

            binding.spinnerAISource.setOptionByID(RecordData.getAsLong("defaultAISource"));
        }
        else {
            // With no record data, as for a new command, the spinner falls back to the
            // current-source option.
            binding.spinnerAISource.setOptionByID(Commands.DEFAULT_AI_SOURCE_CURRENT);
        }

        binding.textCategory.setText(CategoryName);

        // Set the focus to the editor for convenience.
        binding.editTextName.requestFocus();
    }

    @Override
    protected ContentValues saveData() {
        ContentValues cResult = super.saveData();

        // An empty name makes saveData return null, so no values are produced for saving.
        if(binding.editTextName.getText().length() == 0)
            return null;

        // The base class may return null; in that case a fresh set of values is built here.
        if(cResult == null)
            cResult = new ContentValues();

        cResult.put("name", binding.editTextName.getText().toString());
        cResult.put("command", binding.editTextCommand.getText().toString());
        cResult.put("question1", binding.editTextQuestion1.getText().toString());
        cResult.put("question2", binding.editTextQuestion2.getText().toString());
        cResult.put("question3", binding.editTextQuestion3.getText().toString());
        cResult.put("showCommand", binding.checkShowCommand.isChecked() ? 1L : 0L);
        // The selected option's ID is stored as a long, matching what setOptionByID reads back in
        // loadRecord.
        cResult.put("defaultAISource", binding.spinnerAISource.getSelectedLong());

        // The category is written only on insert, so an existing record keeps its original
        // "appID".
        if(RecordID == 0)
            cResult.put("appID", CategoryID);

        return cResult;
    }

    @Override
    protected void saveRecord(ContentValues cData) {
        super.saveRecord(cData);

        // Every save made through this form marks the record as user-modified, whether it is an
        // insert or an update.
        cData.put("isUserModified", 1L);

        // addRecord's returned ID is kept in RecordID, so a second save from the same screen
        // updates the new row instead of inserting a duplicate.
        if(RecordID != 0)
            App.DB.Commands.updateRecord(RecordID, cData);
        else
            RecordID = App.DB.Commands.addRecord(cData);
    }

    @Override
    protected void onDelete() {
        super.onDelete();

        App.DB.Commands.deleteRecord(RecordID);
    }
}
