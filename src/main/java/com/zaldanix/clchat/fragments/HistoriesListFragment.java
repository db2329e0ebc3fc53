/*
 * Shows the saved topics as a list with the newest first, and below it a summary of usage for
 * today and the month to date. loadRecords queries the Topics table on a worker thread, then posts
 * to m_handler to build a BundleRecyclerViewAdapter and attach it. A row tap and the Edit context
 * action both navigate to TopicFragment with the row id. updateTokenSummary reads DailyTokens rows
 * the same way and, in debug mode, also sums Conversations rows through getTokens before posting
 * the text. The binding exists only between onCreateView and onDestroyView, so posted UI work
 * either checks it for null or holds its own view reference.
 */
package com.zaldanix.clchat.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.database.DailyTokens;
import com.zaldanix.clchat.databinding.FragmentHistoriesListBinding;
import com.zaldanix.clchat.helpers.Log;
import com.zaldanix.clchat.helpers.SharedFileHelper;
import com.zaldanix.clchat.helpers.Utility;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 */
public class HistoriesListFragment extends BaseListFragment {
    public static final String TAG = "HistoriesFragment";

    /**
     * View binding for the inflated layout, non-null only between onCreateView and onDestroyView;
     * getRecyclerView reads its list field, so calling that outside this window dereferences null.
     */
    private FragmentHistoriesListBinding binding = null;
    
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public HistoriesListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's returned view is ignored; this fragment returns its own inflated root
        // instead.
        super.onCreateView(inflater, container, savedInstanceState);

        this.binding = FragmentHistoriesListBinding.inflate(inflater, container, false);
        // getRecyclerView reads this.binding, so it must come after the inflate above.
        RecyclerView recycleList = getRecyclerView();
        Context context = this.binding.getRoot().getContext();

        // Set the adapter
        if (recycleList != null) {
            // mColumnCount from the base class picks the layout manager: 0 or 1 gives a
            // single-column linear list, while 3, for example, gives a three-column grid.
            if (mColumnCount <= 1) {
                recycleList.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recycleList.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            // A fresh RecyclerView is inflated on each onCreateView, so the divider is added once
            // per view rather than piling up.
            recycleList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }
        return this.binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // updateTokenSummary starts its own thread, so the summary text appears some time after
        // the view is shown.
        updateTokenSummary(); // load this last
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return this.binding.list;
    }

    @Override
    protected void loadRecords() {
        super.loadRecords();
        // Read here, while the view exists; the worker thread may run after onDestroyView.
        final RecyclerView recyclerView = getRecyclerView();
        // The query runs on a separate thread to keep database work off the thread that called
        // loadRecords; only the adapter setup is posted back through m_handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // All topics with no selection or selection arguments, sorted on the modified
                // column, newest first.
                final Cursor cursor = App.DB.Topics.getRecords(null, null, (String[]) null, "modified DESC");
                // sFields and iViews are paired by index: the name column fills R.id.name and the
                // modified column fills R.id.time.
                final String[] sFields = {"name", "modified"};
                final int[] iViews = {R.id.name, R.id.time};

                // Building the adapter and setting it on the RecyclerView touch views, so that
                // work is posted through m_handler rather than done on the worker thread.
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BundleRecyclerViewAdapter adapter = new BundleRecyclerViewAdapter(cursor, R.layout.fragment_histories_item, sFields, iViews, new BundleRecyclerViewAdapter.OnItemClickedListener() {
                            @Override
                            public void onItemClicked(Bundle bundle) {
                                HistoriesListFragment.this.onItemClicked(bundle);
                            }
                        });
                        adapter.setContextMenu(R.menu.menu_histories);
                        // Only the modified field is reformatted here; for any other field
                        // getValue returns null, and what is then shown is left to
                        // BundleRecyclerViewAdapter.
                        adapter.setFieldAdapter(new BundleRecyclerViewAdapter.FieldAdapter() {
                            @Override
                            public String getValue(Bundle bundle, String fieldName) {
                                String result = null;

                                if (fieldName.equalsIgnoreCase("modified")) {
                                    Calendar calendar = Calendar.getInstance();
                                    // modified is read as epoch milliseconds and rendered as the
                                    // locale's medium date format, one space, then the locale's
                                    // time format.
                                    calendar.setTimeInMillis(bundle.getLong(fieldName));
                                    result = DateFormat.getMediumDateFormat(getContext()).format(calendar.getTime()) + " " +
                                             DateFormat.getTimeFormat(getContext()).format(calendar.getTime());
                                }
                                return result;
                            }
                        });
                        // Lets the fragment show or hide menu items each time a row's context menu
                        // is prepared; see onPrepareListContextMenu.
                        adapter.setOnPrepareContextMenu(new BundleRecyclerViewAdapter.OnPrepareContextMenuListener() {
                            @Override
                            public void onPrepareContextMenu(ContextMenu menu) {
                                onPrepareListContextMenu(menu);
                            }
                        });
                        // Uses the RecyclerView captured before the thread started, not
                        // getRecyclerView, so this line never dereferences a binding cleared in
                        // the meantime.
                        recyclerView.setAdapter(adapter);
                    }
                });
            }
        }.start();
    }
    /**
     * The row bundle carries the _id column, passed on under the key id, the same key onEdit uses
     * for TopicFragment.
     */
    private void onItemClicked(Bundle bundle) {
        Log.d(TAG, "onItemClicked()");

        Bundle args = new Bundle();
        args.putLong("id", bundle.getLong("_id"));
        navigate(R.id.TopicFragment, args);
    }


    /**
     * Loads the overall summary of tokens used and displays it in the UI.
     */
    private void updateTokenSummary() {
        Log.d(TAG, "updateTokenSummary()");
        // All queries run off the calling thread; the results reach the UI only through the
        // Runnable posted below.
        new Thread() {
            @Override
            public void run() {
                // Day keys from DailyTokens, compared against its date column as strings in the
                // queries below.
                long nToday       = DailyTokens.getDateToday();
                long nStartOfMonth = DailyTokens.getDateStartOfMonth();
                long nTomorrow    = DailyTokens.getDateTomorrow();

                //<editor-fold desc="Get summary data">
                ContentValues tokensToday = App.DB.DailyTokens.getRecordAsValues("date=?", new String[] {Long.toString(nToday)});
                // Every DailyTokens row from the first of the month up to but not including
                // tomorrow, so today's row is counted in the month totals as well.
                List<ContentValues> tokensThisMonth = App.DB.DailyTokens.getRecordsAsValues("date>=? AND date<?", new String[] {Long.toString(nStartOfMonth), Long.toString(nTomorrow)}, null);
                // Debug-only totals summed from Conversations rows instead of DailyTokens; outside
                // debug mode both stay null and the debug lines are never built.
                final ContentValues tokensTodayDebug = App.Prefs.General.isDebugMode() ? getTokensToday() : null;
                final ContentValues tokensMonthDebug = App.Prefs.General.isDebugMode() ? getTokensMonth() : null;
                //</editor-fold>

                //<editor-fold desc="Display summary data">
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The user may have left the screen before this runs.
                        if (binding == null) {
                            return;
                        }
                        String summary = "";
                        // With no DailyTokens row for today, today's credits count as zero.
                        long nTokensCreditsToday = tokensToday != null ? tokensToday.getAsLong("credits") : 0;
                        long nTokensCreditsMonth = 0;
                        long nTokensSpeechToTextSecondsToday = 0;
                        long nTokensSpeechToTextSecondsMonth = 0;
                        long nTokensTextToSpeechCharactersToday = 0;
                        long nTokensTextToSpeechCharactersMonth = 0;
                        // Month totals are summed row by row and stay 0 when the list is null;
                        // each getAsLong result is unboxed into a long, so every row is expected
                        // to hold all three columns.
                        if (tokensThisMonth != null) {
                            for(ContentValues values : tokensThisMonth) {
                                nTokensCreditsMonth += values.getAsLong("credits");
                                nTokensSpeechToTextSecondsMonth += values.getAsLong("speechToTextSeconds");
                                nTokensTextToSpeechCharactersMonth += values.getAsLong("textToSpeechCharacters");
                            }
                        }

                        // The credits line is always first, filled by Utility.getString with
                        // today's total and the month's total as its two arguments.
                        summary = Utility.getString(getString(R.string.credits_used), Long.toString(nTokensCreditsToday), Long.toString(nTokensCreditsMonth));
                        if (App.Prefs.General.isDebugMode()) {
                            // Puts a line break between the credits line and the debug lines that
                            // follow.
                            if (summary.length() > 0)
                                summary += "\n";
                            // Prompt and completion counts come from the getTokens sums over
                            // Conversations, and each falls back to 0 if its ContentValues is
                            // null.
                            long nTokensPromptToday      = tokensTodayDebug != null ? tokensTodayDebug.getAsLong("promptTokens") : 0L;
                            long nTokensPromptMonth      = tokensMonthDebug != null ? tokensMonthDebug.getAsLong("promptTokens") : 0L;
                            long nTokensCompletionToday  = tokensTodayDebug != null ? tokensTodayDebug.getAsLong("completionTokens"): 0L;
                            long nTokensCompletionMonth  = tokensMonthDebug != null ? tokensMonthDebug.getAsLong("completionTokens") : 0L;

                            // Today's speech-to-text and text-to-speech figures are read only
                            // here, because only the debug lines show them; the month figures were
                            // summed above for every case.
                            nTokensSpeechToTextSecondsToday = tokensToday != null ? tokensToday.getAsLong("speechToTextSeconds") : 0;
                            nTokensTextToSpeechCharactersToday = tokensToday != null ? tokensToday.getAsLong("textToSpeechCharacters") : 0;

                            summary += Utility.getString(getString(R.string.prompt_tokens_used),     Long.toString(nTokensPromptToday), Long.toString(nTokensPromptMonth)) + "\n";
                            summary += Utility.getString(getString(R.string.completion_tokens_used), Long.toString(nTokensCompletionToday), Long.toString(nTokensCompletionMonth)) + "\n";
                            summary += Utility.getString(getString(R.string.speech_to_text_seconds_used_today), Long.toString(nTokensSpeechToTextSecondsToday), Long.toString(nTokensSpeechToTextSecondsMonth)) + "\n";
                            summary += Utility.getString(getString(R.string.text_to_speech_characters_used), Long.toString(nTokensTextToSpeechCharactersToday), Long.toString(nTokensTextToSpeechCharactersMonth));
                        }
                        // binding is non-null at this point because of the null check at the top
                        // of this Runnable.
                        binding.textTokenSummary.setText(summary);
                    }
                });
                //</editor-fold>
            }
        }.start();
    }

    /**
     * Gets the sum of tokens used today.
     * @return The sum of tokens used today.
     */
    private ContentValues getTokensToday() {
        // Truncates the current time to midnight at the start of today in the default time zone.
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.set(Calendar.HOUR_OF_DAY, 0);
        calendarStart.set(Calendar.MINUTE, 0);
        calendarStart.set(Calendar.SECOND, 0);
        calendarStart.set(Calendar.MILLISECOND, 0);

        long nTodayMillis = calendarStart.getTimeInMillis();

        // add rolls the month and year over when needed, so on the last day of a month this gives
        // midnight on day 1 of the next month.
        calendarStart.add(Calendar.DAY_OF_MONTH, 1);
        long nTomorrowMillis = calendarStart.getTimeInMillis();
        // Called at any time of day, the range runs from today's midnight to the next midnight.
        return getTokens(nTodayMillis, nTomorrowMillis);
    }

    /**
     * Gets the sum of tokens used this month.
     * @return The sum of tokens used this month.
     */
    private ContentValues getTokensMonth() {
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.set(Calendar.HOUR_OF_DAY, 0);
        calendarStart.set(Calendar.MINUTE, 0);
        calendarStart.set(Calendar.SECOND, 0);
        calendarStart.set(Calendar.MILLISECOND, 0);
        // Tomorrow's midnight is the month range's end, as in getTokensToday.
        calendarStart.add(Calendar.DAY_OF_MONTH, 1);
        long nTomorrowMillis = calendarStart.getTimeInMillis();

        // step back to today so the start stays in the current month
        calendarStart.add(Calendar.DAY_OF_MONTH, -1);
        // Example: on day 30 of a 30-day month, tomorrow is day 1 of the next month, so setting
        // day 1 without stepping back would point at that next month.
        calendarStart.set(Calendar.DAY_OF_MONTH, 1);
        // Midnight on day 1 of the current month, since the time fields were already zeroed above.
        long nMonthStartMillis = calendarStart.getTimeInMillis();
        return getTokens(nMonthStartMillis, nTomorrowMillis);
    }

    /**
     * Gets the sum of tokens used between two dates.
     * @param nStartMillis start date in milliseconds
     * @param nEndMillis end date in milliseconds
     * @return The sum of tokens used between two dates.
     */
    private ContentValues getTokens(long nStartMillis, long nEndMillis) {
        // Always returns a non-null ContentValues holding all three keys, with zeros when no rows
        // match.
        ContentValues result = new ContentValues();
        long nCompletionTokens = 0;
        long nPromptTokens = 0;
        double dCredits = 0;
        String[] sValues = {Long.toString(nStartMillis), Long.toString(nEndMillis)};
        // Selects conversations by their modified timestamp, with both bounds inclusive.
        List<ContentValues> contentValues = App.DB.Conversations.getRecordsAsValues("modified>=? AND modified <= ?", sValues, null);
        if (contentValues != null) {
            for (ContentValues content: contentValues) {
                nCompletionTokens += content.getAsLong("completionTokens");
                nPromptTokens += content.getAsLong("promptTokens");
                // Credits are summed as a double so that fractional credits add up exactly as
                // stored, while token counts are summed as longs.
                dCredits += content.getAsDouble("credits");
            }
        }

        result.put("completionTokens", nCompletionTokens);
        result.put("promptTokens", nPromptTokens);
        result.put("credits", dCredits);
        return result;
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        // Clears the binding so that the destroyed view hierarchy is not kept;
        // updateTokenSummary's posted work checks for this null.
        this.binding = null;
    }

    @Override
    protected boolean onContextItemSelected(MenuItem item, Bundle bundle) {
        // The base class handles the item first; only an item it did not handle is compared
        // against the JSON export action.
        boolean result = super.onContextItemSelected(item, bundle);
        if (!result) {
            int nItemID = item.getItemId();
            if (nItemID == R.id.action_email_json) {
                // IDField from the base class names the id key in the row bundle; the topic name
                // becomes the share subject.
                onEmailJSON(bundle.getLong(IDField), bundle.getString("name"));
                result = true;
            }
        }
        return result;
    }
    @Override
    protected void onEdit(long id) {
        // Edit opens the same TopicFragment destination as a row tap, passing the given id.
        super.onEdit(id);

        Bundle args = new Bundle();
        args.putLong("id", id);
        navigate(R.id.TopicFragment, args);
    }

    /**
     * Emails the current topic as the raw json data
     *   So this can take the conversations, pair up sent and responses and write to a json file to be emailed, solely for debug
     *   reasons.
     */
    private void onEmailJSON(long lTopicID, String sName) {
        Log.d(TAG, "onEmailJSON("+lTopicID+")");

        // Rows are read on the calling thread in creation order, so the export keeps the order of
        // the conversation; with no rows, nothing is written or shared.
        List<ContentValues> listConversationsContentValues = App.DB.Conversations.getRecordsAsValues("topicID=?", new String[] {Long.toString(lTopicID)}, "created ASC");
        if (listConversationsContentValues != null && listConversationsContentValues.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            String sData = "";

            for (ContentValues content : listConversationsContentValues) {
                String sResponse = content.getAsString("responseJSON");
                String sSent     = content.getAsString("sentJSON");

                // A row whose sent and response texts are both null or empty is skipped entirely.
                if ((sResponse != null && sResponse.length() > 0) || (sSent != null && sSent.length() > 0)) {
                    try {
                        JSONObject entryJSON = new JSONObject();
                        // A side with no text is left out of the entry.
                        JSONObject sentJSON = (sSent != null && sSent.length() > 0) ? new JSONObject(sSent) : null;
                        JSONObject responseJSON = (sResponse != null && sResponse.length() > 0) ? new JSONObject(sResponse) : null;

                        entryJSON.put("sent", sentJSON);
                        entryJSON.put("response", responseJSON);

                        jsonArray.put(entryJSON);
                    } catch (Exception e) {
                        // Text that does not parse as JSON drops only this row, and the loop
                        // carries on with the next one.
                        Log.e(TAG, "onEmailJSON()", e);
                    }
                }
            }

            sData = jsonArray.toString();
            // Each export overwrites the same fixed file name; the app folder path is joined to it
            // directly with no separator added here.
            String sFilePath = App.getAppFolder(getContext()) + "export.txt";
            Utility.stringToFile(sFilePath, sData);

            // Now attach the file and email it
            File file = new File(sFilePath);
            // SharedFileHelper builds the share intent for the file with the JSON MIME type, and
            // the topic name is added as the subject.
            Intent shareIntent = SharedFileHelper.getSharedFileIntent(getContext(), file, "application/json");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, sName);

            startActivity(shareIntent);
        }
    }

    /**
     * Called to enable and disable extra items in the context menu.
     * @param menu The context menu instance
     */
    private void onPrepareListContextMenu(ContextMenu menu) {
        // Nothing to prepare without a menu.
        if(menu == null)
            return;

        // The export item comes from menu_histories but is visible only while debug mode is on;
        // findItem's result is used directly, so the item must be present in that menu.
        menu.findItem(R.id.action_email_json).setVisible(App.Prefs.General.isDebugMode());
    }
}
