/*
 * Base class for screens that edit one stored record. The record id and a duplicate flag come from
 * the fragment arguments, the record is loaded on a background thread once the view exists, and
 * subclasses fill the screen in loadRecord. On pause, the subclass's saveData result is compared
 * field by field with the loaded RecordData and is written by saveRecord on a new thread only when
 * something differs. A delete runs onDelete off the main thread, then sets m_bDeleting on the main
 * thread before closing, so the pause that follows skips saving.
 */
package com.zaldanix.clchat.fragments;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;

import com.zaldanix.clchat.R;
import com.zaldanix.clchat.helpers.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BaseEditFragment extends BaseFragment {
    /**
     * Zero means a new, unsaved record: startLoadRecord then skips loading, and startDelete just
     * closes the screen.
     */
    protected long RecordID=0;
    /**
     * Snapshot of the record as loaded, used by isModified as the baseline. It is null for a new
     * record, so any non-empty string field counts as changed.
     */
    protected ContentValues RecordData = null;
    /**
     * Set just before closing after a delete, so onPause does not save the record again.
     */
    protected boolean m_bDeleting = false;

    /**
     * When true, the loaded record is shown but then treated as new, so the next save goes through
     * with RecordID 0 instead of the original id.
     */
    protected boolean Duplicate = false;

    public BaseEditFragment() {
        super();

        MenuID = R.menu.menu_edit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getLong returns 0 when "id" is absent, which makes this a new record.
        Bundle bundle = getArguments();
        if(bundle != null) {
            RecordID = bundle.getLong("id");
            if(bundle.containsKey("duplicate")==true)
                Duplicate = bundle.getBoolean("duplicate");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        startLoadRecord();
    }

    /**
     * Loading runs on a plain thread and the result is handed back through m_handler, so
     * loadRecord runs on the handler's thread with RecordData already set.
     */
    protected void startLoadRecord() {
        Log.d(TAG, "startLoadRecord() " + RecordID );

        if(RecordID != 0) {
            new Thread() {
                @Override
                public void run() {
                    RecordData = loadData();
                    m_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadRecord();

                            // Cleared only after loadRecord has filled the views, so the copy
                            // shows the source values while isModified and saveRecord see a new
                            // record.
                            if (Duplicate == true) {
                                RecordData = null;
                                RecordID = 0;
                            }
                        }
                    });
                }
            }.start();
        } else {
            // With no id there is nothing to fetch, so loadRecord is called directly with an empty
            // baseline.
            RecordData = null;
            loadRecord();
        }
    }

    protected ContentValues loadData() {
        Log.d(TAG, "loadData()");

        return null;
    }

    protected void loadRecord() {
        Log.d(TAG, "loadRecord()");
    }

    /**
     * saveData runs on the calling thread, the main thread when reached from onPause, so it can
     * read the views; a null result means nothing is saved.
     */
    protected void startSaveRecord() {
        Log.d(TAG, "startSaveRecord() " + RecordID);

        final ContentValues values = saveData();
        if (values != null) {
            if (isModified(values) == true) {
                // Start a Thread to save the record.
                new Thread() {
                    @Override
                    public void run() {
                        saveRecord(values);
                    }
                }.start();
            } else {
                Log.d(TAG, "startSaveRecord() Record not modified");
            }
        }
    }


    protected ContentValues saveData() {
        Log.d(TAG, "saveData()");

        return null;
    }

    /**
     * Runs on the background thread started by startSaveRecord, so it must not touch views
     * directly.
     */
    protected void saveRecord(ContentValues values) {
        Log.d(TAG, "saveRecord()");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only save if we are not in the middle of deleting.
        if(m_bDeleting==false)
            startSaveRecord();
    }

    @Override
    protected boolean onMenuItem(int menuItem)
    {
        boolean bHandled = super.onMenuItem(menuItem);

        if(bHandled==false){
            // Save only closes the fragment; the actual save happens in the onPause that follows.
            if(menuItem == R.id.action_save){
                onSave();
            } else if(menuItem == R.id.action_delete){
                startDelete();
            }
        }

        return bHandled;
    }

    protected void onSave() {
        closeFragment();
    }

    protected void startDelete() {
        Log.d(TAG, "startDelete()");

        if(RecordID == 0) {
            // This isn't a record that is stored, so we just want to cancel
            m_bDeleting = true;
            closeFragment();
        } else {
            new Thread() {
                @Override
                public void run() {
                    onDelete();
                    m_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Set on the main thread after onDelete has finished and just before
                            // closing, so the resulting onPause sees it and skips saving.
                            m_bDeleting = true;
                            closeFragment();
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Runs on the background thread started by startDelete; the base version does nothing.
     */
    protected void onDelete() {
    }

    // This should be overridden to return a list of fields you want to ignore
    protected List<String> getIgnoreFieldsForModifyCompare() {
        List<String> ignoreFields = new ArrayList<String>();

        ignoreFields.add("modified");
        ignoreFields.add("created");

        return ignoreFields;
    }

    /**
     * Compares each non-ignored key of values with RecordData. Strings are compared with null
     * treated as empty, so null against "" is no change. Other types count only when both sides
     * exist and differ. Example: RecordData {name="A", count=1} and values {name="B", count=1,
     * modified=5} give true with modified fields "name", because modified is ignored and count is
     * equal.
     */
    protected boolean isModified(ContentValues values) {
        String modifiedFields = "";
        boolean bModified = false;
        boolean bCheckFieldNeeded = true;
        List<String> ignoreFieldsList;

        // Null or empty input never counts as a change, so no save is started.
        if(values == null)
            return false;

        if(values.size() == 0)
            return false;

        ignoreFieldsList = getIgnoreFieldsForModifyCompare();

        Set<String> keySet = values.keySet();
        for(String key : keySet ) {
            bCheckFieldNeeded = true;

            // A null ignore list from an override means every key is compared.
            if (ignoreFieldsList != null) {
                if (ignoreFieldsList.contains(key) == true)
                    bCheckFieldNeeded = false;
            }

            // If this field is meant to be ignored then continue to next field
            if(bCheckFieldNeeded == false)
                continue;

            Object objectNew = values.get(key);
            Object objectOld = (RecordData != null && RecordData.containsKey(key)) ? RecordData.get(key) : null;

            if(objectNew instanceof  String || objectOld instanceof String) {
                String valueNew = (objectNew != null) ? (String)objectNew : "";
                String valueOld = (objectOld != null) ? (String)objectOld : "";

                if(valueNew.equals(valueOld) == false) {
                    bModified = true;
                    if(modifiedFields.length()>0)
                        modifiedFields = modifiedFields + ", ";
                    modifiedFields = modifiedFields + key;
                }

            } else if(objectNew != null && objectOld != null && objectNew.equals(objectOld) == false) {
                // Non-string values only count as modified when both are present and differ
                bModified = true;
                if(modifiedFields.length()>0)
                    modifiedFields = modifiedFields + ", ";
                modifiedFields = modifiedFields + key;

            }
        }

        if(bModified == true)
            Log.d(TAG, "isModified() returning " + bModified + " (Modified: " + modifiedFields + ")");
        else
            Log.d(TAG, "isModified() returning " + bModified);

        return bModified;
    }

}
