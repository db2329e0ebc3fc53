/*
 * Runs one chat screen: it loads a stored topic or a command, shows the exchange as inflated
 * message bubbles, sends the history to the chosen AI service on a worker thread, and stores each
 * sent and received message with its token counts and credits. ChatCompletion holds the history
 * that goes with each request; clearMessages rebuilds it together with the bubble list. A command
 * with questions first collects one answer per send, then fills the answers into the command text
 * and sends that. Worker threads hand every view change back through m_handler. Speech bubbles,
 * keyboard-driven layout shifts, the AI source spinner and a review prompt are handled here too.
 */
package com.zaldanix.clchat.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.chatgpt.BaseAI;
import com.zaldanix.clchat.chatgpt.ChatGPT;
import com.zaldanix.clchat.chatgpt.Completion;
import com.zaldanix.clchat.chatgpt.CompletionResult;
import com.zaldanix.clchat.chatgpt.DeepSeek;
import com.zaldanix.clchat.chatgpt.Gemini;
import com.zaldanix.clchat.chatgpt.Message;
import com.zaldanix.clchat.database.Commands;
import com.zaldanix.clchat.database.Conversations;
import com.zaldanix.clchat.databinding.FragmentTopicBinding;
import com.zaldanix.clchat.helpers.FontScaleHelper;
import com.zaldanix.clchat.helpers.Log;
import com.zaldanix.clchat.helpers.MarkdownHelper;
import com.zaldanix.clchat.helpers.SpeechRecognition;
import com.zaldanix.clchat.helpers.Utility;
import com.zaldanix.clchat.prefs.GeneralPrefs;
import com.google.android.material.snackbar.Snackbar;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Inherited members used below, such as m_handler, IsAttached, MenuID, showMessage, navigate and
 * the speech and speaking hooks, come from BaseFragment or its ancestors.
 */
public class TopicFragment extends BaseFragment
{
    private static final String TAG = "TopicFragment";
    private FragmentTopicBinding binding;

    /**
     * Database id of the shown topic; 0 means a topic with no stored row yet.
     * addMessageToDBThreaded creates the row on the first stored message and sets this field.
     */
    private long     TopicID = 0;
    /**
     * Command the topic was started from; 0 means none. createCompletion reads it at call time to
     * decide whether the default system command starts the history.
     */
    private long     CommandID = 0;
    private String   CommandName = null;
    /**
     * Copied from the command's showCommand column. When true, the system command shows as a
     * bubble, and loadCommand sends "-" at once.
     */
    public  boolean  ShowCommand = false;
    private String   TopicName = null;
    /**
     * History sent with each request. Messages that verifyMaxTokensForPrompt marks Ignore stay in
     * this list. clearMessages replaces the object.
     */
    private Completion ChatCompletion = null;
    /**
     * Sent is a user bubble and Response an assistant bubble. SentSpecial is a bubble for a system
     * command or a filled-in question command. Each type picks its own layout in
     * addMessageToLayout.
     */
    private enum MessageType { Sent, Response, SentSpecial};

    /**
     * Questions come from the command's question columns. Answers collect one reply per question.
     * QuestionIndex points at the next question to show.
     */
    private List<String> Questions = new ArrayList<>();
    private List<String> Answers = new ArrayList<>();
    private int QuestionIndex = 0;
    /**
     * True while answers are still being collected. sendMessage then routes input to addAnswer
     * instead of the AI service.
     */
    private boolean IsAskingQuestions = false;
    /**
     * Command text with $n placeholders, held until every answer is in.
     */
    private String QuestionCommand = null;
    /**
     * Stays true after the questions end. A reloaded topic then shows its first user row as the
     * command bubble, and no system message is added.
     */
    private boolean HadQuestions = false;

    /**
     * Placeholder reply bubble with animated dots. addMessageToLayout or
     * addGPTErrorMessageToLayout take it over for the real reply or the error, and set this field
     * to null.
     */
    private View   ResponseProgressLayout = null;
    private boolean ShowingResponseProgressLayout = false;
    private Runnable    ResponseProgressLayoutRunnable = null;

    /**
     * Sent bubble that shows partial speech text. addMessageToLayout reuses it as the sent bubble
     * when the recognized text is sent.
     */
    private View SpeechProgressLayout = null;
    private boolean  ShowingSpeechProgressLayout = false;
    /**
     * Non-null while a suggestions timer is posted, so startNoActivityDelay does not post a second
     * one.
     */
    private Runnable NoActivityDelayRunnable = null;
    /**
     * Set in onCreateContextMenu; the copy action reads its text.
     */
    private View     LastContextMenuView = null;
    /**
     * Total tokens of the latest exchange. verifyMaxTokensForPrompt trims history once this
     * reaches 2000.
     */
    private int      LastTokensUsed = 0;
    /**
     * The tallest visible window height seen and the last height handled. Their difference is the
     * keyboard height used in shiftEditTextOnKeyboard.
     */
    private int      HighestRootHeight = 0;
    private int      LastRootHeight = 0;
    /**
     * Credits charged for the last reply. It is -1 until the first send and 0 from the start of a
     * request until its reply. updateCredits uses the sign to pick which text to show.
     */
    private double    LastCreditsUsedCommand = -1;
    /**
     * Timeout passed to each service client. After a request that returns neither a reply nor an
     * error, it becomes 30000 ms.
     */
    private int      CompletionTimeoutMS = ChatGPT.getDefaultTimeoutMS();

    private int      m_iLastScrollViewMaxHeight = 0;
    private int      m_iLastScrollViewKeyboardHeight = 0;

    /**
     * Sets the options menu resource through the inherited MenuID; onMenuItem handles its new
     * topic item.
     */
    public TopicFragment() {
        MenuID = R.menu.menu_topics;
    }

    /**
     * Chooses what onResume loads. An "id" argument opens that topic, a "commandID" argument
     * starts from that command, and otherwise the last opened topic from prefs is used. When
     * arguments exist but hold neither key, both ids are reset and useLast stays true, so the
     * stored last topic is used.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        boolean useLast = true;
        if(args != null) {
            TopicID = 0;
            CommandID = 0;
            if(args.containsKey("id")) {
                TopicID = args.getLong("id");
                useLast = false;
            } else if(args.containsKey("commandID")) {
                CommandID = args.getLong("commandID");
                useLast = true;
            }
        }

        if(TopicID == 0 && CommandID == 0 && useLast == true) {
            TopicID = App.Prefs.General.getLastTopicID();
        }
    }

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        binding = FragmentTopicBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        // Each relayout of the main constraint layout rechecks whether the message list should be
        // pinned to the top, for example after bubbles are added.
        binding.constraintMain.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateScrollViewMaxHeight();
            }
        });

        return view;
    }

    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        binding.buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonSend();
            }
        });

        binding.buttonAISource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAISource();
            }
        });


        // These run once per created view. shiftEditTextOnKeyboard adds a global layout listener
        // on the new root, and setupSpinnerAISource gives the new spinner its adapter.
        setupSpinnerAISource();
        updateCredits();
        updateDebugDisplay();
        shiftEditTextOnKeyboard();
        updateAISourceDisplay();
        updateAccountName();

        // Posted, so the review check runs on a later pass of the main loop, after onViewCreated
        // returns.
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                checkLaunchCounterForDialog();
            }
        });
    }

    public void onDestroyView() {
        super.onDestroyView();

        // From here on, callbacks that test binding for null skip their view work.
        binding = null;
        // The progress bubble belonged to the destroyed view, so a later reply does not reuse it.
        ResponseProgressLayout = null;
    }

    /**
     * Reloads from the database on every resume, so bubbles and history are rebuilt from stored
     * rows. A reply stored while the view was gone appears here. After a command's first exchange
     * is stored, TopicID is set, and resume reopens that topic instead of restarting the command.
     */
    public void onResume() {
        super.onResume();

        if(TopicID != 0) {
            loadTopic(TopicID);
        } else if(CommandID != 0) {
            loadCommand(CommandID);
        } else {
            loadTopic(0);
        }


        updateListeningDisplay();
        // Latency listeners are set only between resume and pause.
        startChatGPTLatencyListener();

        // false keeps the info snackbar hidden. This applies the model name of the current source
        // to ChatCompletion and passes the user key to Gemini again, after prefs may have changed
        // elsewhere.
        updateAISourceAndKey(false);
        updateAccountName();
    }

    public void onPause() {
        super.onPause();

        stopChatGPTLatencyListener();
    }

    /**
     * Entry point for typed and spoken text. Empty input goes to onDebugTest. While questions are
     * pending, the text becomes an answer. With zero or fewer credits, only an error message is
     * shown and nothing is sent.
     */
    private synchronized void sendMessage(String sMessage) {
        if (sMessage == null || sMessage.length() == 0) {
            onDebugTest();
            return;
        }

        MessageType type = MessageType.Sent;
        // Example with two questions: the first send stores answer 1, shows question 2 and
        // returns. The second send stores answer 2 and clears IsAskingQuestions, and the filled-in
        // command goes on as the message, shown as SentSpecial.
        if(IsAskingQuestions) {
            addAnswer(sMessage);
            if(IsAskingQuestions) {
                nextQuestion();
                return;
            } else {
                sMessage = buildMessageWithQuestionAnswer();
                type = MessageType.SentSpecial;
            }
        }

        Log.d(TAG, "sendText(" + sMessage + ")");

        if(App.Prefs.General.getCredits() <= 0) {
            Log.d(TAG, "sendText() Ignoring, out of credits");
            showMessage(getString(R.string.error_out_of_credits));
            return;
        }

        // "-" as the first message sends only the system command
        boolean bSystemCommandOnly = false;
        // getMessageCount counts bubbles, so "-" has this meaning only on an empty screen.
        // sMessage becomes null, which also skips storing a sent row in startSendMessageThread.
        if(sMessage.equalsIgnoreCase("-") && getMessageCount() == 0) {
            bSystemCommandOnly = true;
            sMessage = null;
        }

        boolean showSystemCommand = bSystemCommandOnly || App.Prefs.General.isDebugMode();

        // The system command shows as a bubble only when the first history entry has the System
        // role; a topic with questions has none.
        if(showSystemCommand == true && ChatCompletion.Messages.size() > 0 && ChatCompletion.Messages.get(0).getRoleType() == Message.RoleType.System) {
            addMessageToLayout(ChatCompletion.Messages.get(0).Content, MessageType.SentSpecial);
        }

        // true also drops the user message just before a leftover error bubble, from the screen
        // and from the history. The failed message is then not sent again along with the new one.
        removeGPTErrorMessageFromLayout(true);

        if(!bSystemCommandOnly) {
            addMessageToLayout(sMessage, type);
            ChatCompletion.addMessage(new Message(Message.RoleType.User, sMessage));
        }

        startSendMessageThread(sMessage);
    }

    /**
     * Chooses the client by the AI source pref at call time. Gemini and DeepSeek sources have
     * their own clients, and every other source goes to the ChatGPT client. The client fills
     * serverError on failure. A null result or null message with no error is the third outcome
     * handled by the caller.
     */
    private CompletionResult getCompletion(Completion completion, BaseAI.ServerError serverError) {
        if(GeneralPrefs.isGemini(App.Prefs.General.getAISource()))
            return Gemini.getCompletions(completion, serverError, CompletionTimeoutMS);
        else if(GeneralPrefs.isDeepSeek(App.Prefs.General.getAISource()))
            return DeepSeek.getCompletions(completion, serverError, CompletionTimeoutMS);
        return ChatGPT.getCompletions(completion, serverError, CompletionTimeoutMS);
    }

    /**
     * Runs one request on a new thread and ends in one of three posted branches: server error,
     * reply, or no reply. sMessage is used only for the stored sent row and for the retry handler.
     * It is null for a command-only send.
     */
    private void startSendMessageThread(final String sMessage) {

        showProgress();
        // Send stays disabled until one of the three outcomes below re-enables
        // it, so the button cannot start a second request while one is running.
        binding.buttonSend.setEnabled(false);
        showResponseProgressLayout(true);

        // Reset before the request, so a failed request leaves no earlier reply cost in
        // getLastCreditsUsed.
        LastCreditsUsedCommand = 0;

        new Thread() {
            public void run() {
                final BaseAI.ServerError chatGPTError = new BaseAI.ServerError();

                // completion is the history captured for this request. The reply is added below to
                // the ChatCompletion field as it is when the reply arrives.
                Completion completion = ChatCompletion;
                final CompletionResult completionResult = getCompletion(completion, chatGPTError);
                Message messageReceived = null;
                if(completionResult != null)
                    messageReceived = completionResult.getMessage();

                // The model code from the request is stored with both rows and is used to price
                // their tokens.
                final int model = Conversations.toModel(completion.Model);
                if(chatGPTError.HasError) {
                    m_handler.post(new Runnable() {
                        public void run() {
                            // A Gemini quota error shows a persistent snackbar whose action
                            // opens the support screen, in place of the error snackbar, which
                            // would replace it at once.
                            if(GeneralPrefs.isGemini(App.Prefs.General.getAISource()) && chatGPTError.ErrorCode != null && chatGPTError.ErrorCode.equalsIgnoreCase("RESOURCE_EXHAUSTED")) {
                                onGeminiErrorResourceExhausted();
                            } else
                                showMessage(getServerErrorMessage());
                            // The error bubble takes over the dots placeholder. It keeps sMessage
                            // for its retry handler and carries the server error code for the
                            // invalid-key texts.
                            addGPTErrorMessageToLayout(sMessage, chatGPTError.ErrorCode);
                            hideProgress();
                            // The view can be gone when the request ends, so binding is checked
                            // here. The other two branches check IsAttached instead.
                            if(binding != null)
                                binding.buttonSend.setEnabled(true);
                            showResponseProgressLayout(false);
                        }
                    });
                } else if(messageReceived != null) {
                    // History, database rows and credits are updated on the worker thread, before
                    // any view work, so they are kept even when the fragment is detached.
                    ChatCompletion.addMessage(messageReceived);
                    if (sMessage != null && sMessage.length() > 0)
                        addMessageToDB(sMessage, MessageType.Sent, completionResult.getPromptTokens(), model, completionResult.getSentString(), completionResult.getResponseString());

                    // updateDailyTokens returns the credits for this exchange, which are charged
                    // only when the current source tracks token usage. Example: a cost of 3.5 with
                    // 100 credits left leaves 96.5 in prefs.
                    double creditsUsed = App.DB.DailyTokens.updateDailyTokens(completionResult.getCompletionTokens(), completionResult.getPromptTokens(), model);
                    if(isCompletionTokensUsageTracked() == false)
                        creditsUsed = 0;

                    LastCreditsUsedCommand = creditsUsed;
                    // The sent row carries the prompt token count and the raw request and response
                    // text. The response row carries the completion token count.
                    addMessageToDB(messageReceived.Content, MessageType.Response, completionResult.getCompletionTokens(), model);
                    App.Prefs.General.setCredits(App.Prefs.General.getCredits() - creditsUsed);
                    App.Prefs.saveInBackground();

                    // The total is checked at once, so when it is 2000 or more the next request
                    // already has its oldest exchange marked Ignore.
                    LastTokensUsed = completionResult.getTotalTokens();
                    Log.d(TAG, "LastTokensUsed: " + LastTokensUsed);
                    verifyMaxTokensForPrompt();

                    final Message message = messageReceived;
                    m_handler.post(new Runnable() {
                        public void run() {
                            // The fragment may have been detached, or its view destroyed, while the
                            // request ran; the reply is then stored but not shown until the topic
                            // reloads. The progress still ends.
                            if(IsAttached == false) {
                                hideProgress();
                                return;
                            }

                            addMessageToLayout(message.Content, MessageType.Response);
                            hideProgress();
                            binding.buttonSend.setEnabled(true);
                            showResponseProgressLayout(false);
                            updateCredits();
                            // A reply is read aloud, with markdown stripped, only when auto speak
                            // is on and the microphone is listening.
                            if(AutoSpeakResponsesIfMicrophoneActive && isListening()) {
                                startSpeaking(MarkdownHelper.stripMarkdown(message.Content));
                            }
                        }
                    });
                } else {
                    m_handler.post(new Runnable() {
                        public void run() {
                            if(IsAttached == false) {
                                hideProgress();
                                return;
                            }

                            // Requests after one that returned nothing use a 30000 ms timeout.
                            CompletionTimeoutMS = 30000;
                            // With no error code, the bubble shows the generic connection text for
                            // the current service.
                            addGPTErrorMessageToLayout(sMessage);
                            hideProgress();
                            binding.buttonSend.setEnabled(true);
                            showResponseProgressLayout(false);
                            showMessage(getServerErrorMessage());
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Adds or removes the dots placeholder at the bottom of the list. Showing inflates a new
     * received bubble on each call. Hiding removes whichever bubble ResponseProgressLayout still
     * holds, which is null once a reply or error has taken it over.
     */
    private void showResponseProgressLayout(boolean bShow) {
        Log.d(TAG, "showResponseProgressLayout(" + bShow + ")");

        if(IsAttached == false)
            return;

        if(binding == null) {
            return;
        }

        if(bShow == false) {
            if(ResponseProgressLayout != null) {
                binding.linearLayoutMessages.removeView(ResponseProgressLayout);
                ResponseProgressLayout = null;
            }
            ShowingResponseProgressLayout = false;
            return;
        }

        // Inflating with a root attaches the new view to the list and returns the root, so the new
        // bubble is read back as the last child.
        View layout = getLayoutInflater().inflate(R.layout.message_received, binding.linearLayoutMessages);
        if (layout != null) {
            View messageLayout = binding.linearLayoutMessages.getChildAt(binding.linearLayoutMessages.getChildCount() - 1);
            TextView textViewMessage = messageLayout.findViewById(R.id.textViewMessage);
            if (textViewMessage != null) {
                textViewMessage.setText(".");
            }
            ResponseProgressLayout = messageLayout;

            // Animates the dots while waiting for a response
            if (ResponseProgressLayoutRunnable == null) {
                // Cycles ".", "..", "..." every 500 ms, and at three characters starts again at
                // one. It stops rescheduling once ShowingResponseProgressLayout is false or the
                // bubble is gone. The same Runnable object serves every later request.
                ResponseProgressLayoutRunnable = new Runnable() {
                    public void run() {
                        if (ShowingResponseProgressLayout) {
                            View layout = ResponseProgressLayout;
                            if (layout != null) {
                                TextView textViewMessage = layout.findViewById(R.id.textViewMessage);
                                if (textViewMessage != null) {
                                    String sText = textViewMessage.getText().toString();
                                    if (sText.length() < 3)
                                        textViewMessage.setText(sText + ".");
                                    else
                                        textViewMessage.setText(".");
                                    m_handler.postDelayed(ResponseProgressLayoutRunnable, 500);
                                }
                            }
                        }
                    }
                };
            }
            m_handler.postDelayed(ResponseProgressLayoutRunnable, 500);
        }

        // Posted to run after the current work on the main thread, when the list includes the new
        // bubble.
        m_handler.post(new Runnable() {
            public void run() {
                binding.scrollViewMessages.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        ShowingResponseProgressLayout = true;
    }

    /**
     * Shows partial speech text in a sent bubble. It creates the bubble on first use and
     * afterwards only changes its text. Null or empty text removes the bubble.
     */
    private void showSpeechProgressLayout(String sText) {
        Log.d(TAG, "showSpeechProgressLayout(" + sText + ")");

        if(IsAttached == false)
            return;

        if(sText == null || sText.length() == 0) {
            if(SpeechProgressLayout != null) {
                binding.linearLayoutMessages.removeView(SpeechProgressLayout);
                SpeechProgressLayout = null;
            }
            ShowingSpeechProgressLayout = false;
            return;
        }

        View messageLayout = SpeechProgressLayout;
        if (messageLayout == null) {
            getLayoutInflater().inflate(R.layout.message_sent, binding.linearLayoutMessages);
            messageLayout = binding.linearLayoutMessages.getChildAt(binding.linearLayoutMessages.getChildCount() - 1);
            SpeechProgressLayout = messageLayout;
        }

        if (messageLayout != null) {
            TextView textViewMessage = messageLayout.findViewById(R.id.textViewMessage);
            if (textViewMessage != null) {
                textViewMessage.setText(sText);
            }
        }

        m_handler.post(new Runnable() {
            public void run() {
                binding.scrollViewMessages.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Adds one bubble. Sent types reuse a pending speech bubble and Response reuses the dots
     * bubble; otherwise the layout for the type is inflated. Empty or null content adds nothing.
     * Any bubble hides the start image and the suggestions.
     */
    private synchronized void addMessageToLayout(String sContent, MessageType type) {

        if(IsAttached == false)
            return;

        if(sContent == null || sContent.length() == 0)
            return;

        binding.imageMain.setVisibility(View.GONE);
        binding.layoutSuggestions.setVisibility(View.GONE);

        String log = sContent;
        // Example: a 120-character message is logged as its first 50 characters followed by "...".
        if(log.length() > 50) log = log.substring(0, 50) + "...";
        Log.d(TAG, "addMessageToLayout(" + type + ", " + log + ")");

        // Reuse a pending progress bubble if there is one
        View messageLayout = null;
        // A typed send while a speech bubble is pending takes over that bubble, so no second
        // bubble appears.
        if ((type == MessageType.Sent || type == MessageType.SentSpecial) && SpeechProgressLayout != null) {
            messageLayout = SpeechProgressLayout;
            SpeechProgressLayout = null;
            ShowingSpeechProgressLayout = false;
        } else if (type == MessageType.Response && ResponseProgressLayout != null) {
            messageLayout = ResponseProgressLayout;
            ResponseProgressLayout = null;
            ShowingResponseProgressLayout = false;
        }

        if (messageLayout == null) {
            int iResId = 0;
            switch (type) {
                case Sent: {
                    iResId = R.layout.message_sent;
                    break;
                }
                case Response: {
                    iResId = R.layout.message_received;
                    break;
                }
                case SentSpecial: {
                    iResId = R.layout.message_sentspecial;
                    break;
                }
                default: {
                    break;
                }
            }

            getLayoutInflater().inflate(iResId, binding.linearLayoutMessages);
            messageLayout = binding.linearLayoutMessages.getChildAt(binding.linearLayoutMessages.getChildCount() - 1);
        }

        if(messageLayout != null) {
            final TextView textViewMessage = messageLayout.findViewById(R.id.textViewMessage);
            if (textViewMessage != null) {
                textViewMessage.setText(sContent);

                // The font scale pref is cut to an int before scaling.
                int fontScale = (int)App.Prefs.General.getFontScale();
                FontScaleHelper.scaleFont(textViewMessage, fontScale);
                boolean hasMarkdownURL = false;
                // Debug mode shows raw text, with no markdown and no link span.
                if(App.Prefs.General.isDebugMode() == false) {
                    MarkdownHelper.addMarkdown(textViewMessage);
                    hasMarkdownURL = MarkdownHelper.hasURLMarkdown(sContent);
                }

                // When the markdown holds a link, a span over the whole text calls
                // onClickResponse, so a tap on the text itself can speak the reply. The span draws
                // no underline.
                if(hasMarkdownURL == true && textViewMessage.getText() instanceof Spannable) {
                    Spannable spans = (Spannable) textViewMessage.getText();
                    String sPlainText = textViewMessage.getText().toString();
                    spans.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            onClickResponse(widget);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    }, 0, sPlainText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }

            m_handler.post(new Runnable() {
                public void run() {
                    binding.scrollViewMessages.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });

            // Tapping a Response bubble toggles speech. Tapping a SentSpecial bubble opens the
            // command editor. Sent bubbles get no tap handler.
            if (type == MessageType.Response) {
                messageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickResponse(v);
                    }
                });
            } else if(type == MessageType.SentSpecial) {
                messageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onEditCommand();
                    }
                });
            }

            // Registering each bubble lets onCreateContextMenu record which bubble was
            // long-pressed.
            registerForContextMenu(messageLayout);
        }
    }

    /**
     * Toggles speech: a tap while speaking stops it, otherwise the bubble's displayed text is
     * spoken. A null view does nothing.
     */
    private void onClickResponse(View v) {
        if(v == null)
            return;

        if (isSpeaking()) {
            stopSpeaking();
        } else {
            TextView textViewMessage = v.findViewById(R.id.textViewMessage);
            startSpeaking(textViewMessage.getText().toString());
        }
    }

    /**
     * Error bubble with no error code, so the generic connection text is used.
     */
    private synchronized void addGPTErrorMessageToLayout(String sMessageSent) {
        addGPTErrorMessageToLayout(sMessageSent, null);
    }

    /**
     * Shows a red italic error bubble whose tap retries the request. The text is the service's
     * connection error plus a retry hint. Either invalid key code replaces that with a key message
     * instead.
     */
    private synchronized void addGPTErrorMessageToLayout(String sMessageSent, String sErrorCode) {

        if(IsAttached == false)
            return;

        String sContent = getServerErrorMessage();
        sContent += "\n" + getString(R.string.tap_to_retry);

        if(sErrorCode != null) {
            // Both spellings of the invalid key code are matched, ignoring case.
            if(sErrorCode.equalsIgnoreCase("invalid_api_key") || sErrorCode.equalsIgnoreCase("API_KEY_INVALID")) {
                if (GeneralPrefs.isGemini(App.Prefs.General.getAISource())) {
                    // With the user's own non-blank key in use, the message points at that key;
                    // otherwise the built-in token message is shown.
                    if(App.Prefs.General.getUseAPIKey() && Utility.isNullOrWhiteSpace(App.Prefs.General.getAPIKey()) == false) {
                        sContent = getString(R.string.error_invalid_private_key);
                    } else {
                        sContent = getString(R.string.gemini_error_invalid_token);
                    }
                } else {
                    sContent = getString(R.string.gpt_error_invalid_token);
                }
            }
        }

        binding.imageMain.setVisibility(View.GONE);
        binding.layoutSuggestions.setVisibility(View.GONE);

        Log.d(TAG, "addGPTErrorMessageToLayout()");

        // Removes any older error bubble together with the message just before it, so no earlier
        // error stays next to the new one.
        removeGPTErrorMessageFromLayout(true);

        View messageLayout = null;
        if (ResponseProgressLayout != null) {
            messageLayout = ResponseProgressLayout;
            ResponseProgressLayout = null;
            ShowingResponseProgressLayout = false;
        }

        if (messageLayout == null) {
            getLayoutInflater().inflate(R.layout.message_received, binding.linearLayoutMessages);
            messageLayout = binding.linearLayoutMessages.getChildAt(binding.linearLayoutMessages.getChildCount() - 1);
        }

        if(messageLayout != null) {
            final TextView textViewMessage = messageLayout.findViewById(R.id.textViewMessage);
            if (textViewMessage != null) {
                textViewMessage.setText(sContent);
                textViewMessage.setTypeface(null, Typeface.ITALIC);
                textViewMessage.setTextColor(getContext().getColor(R.color.red));
            }
            // removeGPTErrorMessageFromLayout finds error bubbles by this tag.
            messageLayout.setTag("error");

            m_handler.post(new Runnable() {
                public void run() {
                    binding.scrollViewMessages.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });

            // Tapping the error retries the request
            messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeGPTErrorMessageFromLayout(false);
                    // Retries through startSendMessageThread rather than sendMessage. The user
                    // message is already in ChatCompletion and on screen, and going through
                    // sendMessage would add it a second time. startSendMessageThread locks Send and
                    // shows the progress, so the retry cannot overlap another request.
                    startSendMessageThread(sMessageSent);
                }
            });
        }
    }

    // Removes the error bubble and, if bOnlySentMessage, the message right before it
    private void removeGPTErrorMessageFromLayout(boolean bOnlySentMessage) {

        if(IsAttached == false)
            return;

        // Walks the children from the bottom up. A view tagged "error" is removed. With
        // bOnlySentMessage, the view just above it is removed next. Example with [sent A, error]:
        // i=1 removes the error and arms the check, then i=0 removes sent A. Removing at index i
        // is safe because the walk then moves to lower indices.
        int iCount = binding.linearLayoutMessages.getChildCount();
        int iRemove = 0;
        boolean bCheckForSentMessage = false;
        boolean bRemoving = false;
        for (int i = iCount - 1; i >= iRemove; i--) {
            View messageLayout = binding.linearLayoutMessages.getChildAt(i);
            Object oTag = messageLayout.getTag();

            if(oTag != null && oTag instanceof String) {
                String sTag = (String)oTag;
                if(sTag.equalsIgnoreCase("error")) {
                    bCheckForSentMessage = true;
                    bRemoving = true;
                }
            }

            if(bRemoving == false && bOnlySentMessage) {
                if(bCheckForSentMessage) {
                    bCheckForSentMessage = false;
                    bRemoving = true;
                    // The failed message leaves ChatCompletion too, so it is not sent with the
                    // next one. It is the last message there when it got no reply.
                    int iLast = ChatCompletion.Messages.size() - 1;
                    if(iLast >= 0 && ChatCompletion.Messages.get(iLast).getRoleType() == Message.RoleType.User)
                        ChatCompletion.Messages.remove(iLast);
                }
            }

            if(bRemoving) {
                binding.linearLayoutMessages.removeView(messageLayout);
                bRemoving = false;
            }
        }
    }

    /**
     * Empties the bubble list and starts a fresh history from createCompletion. That history gets
     * the default system command only when CommandID is 0 at call time. With no view, nothing
     * changes.
     */
    private void clearMessages() {

        if(binding == null) {
            return;
        }

        binding.linearLayoutMessages.removeAllViews();
        ChatCompletion = createCompletion();
    }

    /**
     * Stops any speech, then starts a new topic that keeps the current command, so a command
     * screen restarts its command.
     */
    private void onNewTopic() {
        stopSpeaking();
        createNewTopic(false);
    }

    /**
     * Forgets the topic id, so the next stored message creates a new topic row; bResetCommandID
     * also drops the command. Progress is ended and Send is enabled for the new screen.
     */
    public void createNewTopic(boolean bResetCommandID) {
        Log.d(TAG, "onNewTopic()");


        TopicID = 0;

        if(bResetCommandID) {
            CommandID = 0;
        }


        if(CommandID != 0) {
            loadCommand(CommandID);
        } else {
            loadTopic(0);
        }

        hideProgress();
        binding.buttonSend.setEnabled(true);
    }

    /**
     * The title is the command name if there is one, then the topic name, then the new-topic
     * string.
     */
    private void updateTitle() {

        if(CommandName != null && CommandName.length() > 0)
            setTitle(CommandName);
        else if(TopicName != null && TopicName.length() > 0)
            setTitle(TopicName);
        else
            setTitle(getString(R.string.new_topic));
    }

    /**
     * Shows the start image only on an empty list. The topic is recorded as the last opened, so a
     * later start with no arguments reopens it; a new topic records 0.
     */
    private void postLoad() {

        updateTitle();
        if(binding != null) {
            binding.imageMain.setVisibility(getMessageCount() == 0 ? View.VISIBLE : View.GONE);
        }


        if(TopicID != App.Prefs.General.getLastTopicID()) {
            App.Prefs.General.setLastTopicID(TopicID);
        }
    }

    /**
     * Resets per-topic state before a load. ChatCompletion is kept if it exists, because the
     * callers have just replaced it through clearMessages when a view exists.
     */
    private void loadInit() {

        TopicID = 0;
        CommandID = 0;
        CommandName = null;
        ShowCommand = false;
        TopicName = null;
        Questions.clear();
        Answers.clear();
        QuestionIndex = 0;
        IsAskingQuestions = false;
        HadQuestions = false;
        QuestionCommand = null;
        LastTokensUsed = 0;
        NextSentIndex = SpeechRecognition.getSentIndex();

        if(ChatCompletion == null)
            ChatCompletion = createCompletion();
    }

    /**
     * Loads a stored topic on a worker thread. The topic row gives the name and command. The
     * command row gives the command name, visibility, system text and whether it has questions.
     * Conversation rows are read in modified order. The posted part rebuilds bubbles and history
     * together. Id 0 shows an empty new topic with the tutorial.
     */
    private void loadTopic(final long lTopicID) {

        Log.d(TAG, "loadTopic(" + lTopicID + ")");
        // This first clear empties the screen at once. Its history may use the previous CommandID,
        // so the posted part clears again.
        clearMessages();

        loadInit();
        TopicID = lTopicID;

        if(lTopicID > 0) {
            new Thread() {
                public void run() {
                    ContentValues topic = App.DB.Topics.getRecordAsValues(TopicID);
                    if(topic != null) {
                        TopicName = topic.getAsString("name");
                        long lMaxTokens = topic.getAsLong("maxTokens");
                        CommandID = topic.getAsLong("commandID");
                    }

                    String sCommandText = null;
                    if(CommandID != 0) {
                        ContentValues command = App.DB.Commands.getRecordAsValues(CommandID);
                        if(command != null) {
                            CommandName = command.getAsString("name");
                            ShowCommand = command.getAsLong("showCommand") == 1;
                            sCommandText = command.getAsString("command");
                            for (int i = 1; i <= Commands.Fields.getQuestionCount(); i++) {
                                String sQuestion = command.getAsString(Commands.Fields.getQuestionColumn(i));
                                if (sQuestion != null && sQuestion.trim().length() > 0) {
                                    HadQuestions = true;
                                    break;
                                }
                            }
                        }
                    }

                    // In debug mode, a topic with no command gets the default system command,
                    // which then also shows as a bubble.
                    if(App.Prefs.General.isDebugMode() && sCommandText == null && CommandID == 0) {
                        sCommandText = App.Prefs.General.getDefaultSystemCommand();
                    }


                    final String sCommandMessage = sCommandText;

                    final List<ContentValues> records = App.DB.Conversations.getRecordsAsValues("topicID=?", new String[]{Long.toString(lTopicID)}, "modified ASC");

                    m_handler.post(new Runnable() {
                        public void run() {
                            if(records != null) {
                                // This second clear runs with the loaded CommandID. A command
                                // topic therefore gets no default system message, and the
                                // command's own text is added below.
                                clearMessages();
                                ChatCompletion.MaxTokens = 600;

                                // Commands with questions add no system message, because the
                                // filled-in command was stored as the first user row.
                                if(HadQuestions == false && sCommandMessage != null && sCommandMessage.length() > 0) {
                                    Message message = new Message(Message.RoleType.System, sCommandMessage);
                                    ChatCompletion.Messages.add(message);

                                    if(ShowCommand || App.Prefs.General.isDebugMode()) {
                                        addMessageToLayout(sCommandMessage, MessageType.SentSpecial);
                                    }
                                }

                                // A user row sets the prompt count, and the next assistant row
                                // adds its completion count. Example: prompt 1500 and completion
                                // 600 give LastTokensUsed 2100, which marks the oldest exchange
                                // Ignore. Each high exchange in the replay marks one more, as
                                // happened at send time.
                                boolean bFirstRecord = true;
                                long sendTokens = 0;
                                long lastSendTokens = 0;
                                for (ContentValues record : records) {
                                    String sMessage = record.getAsString("message");
                                    String sRole = record.getAsString("role");
                                    Message.RoleType roleType = Message.toRoleType(sRole);

                                    if(roleType == Message.RoleType.User) {
                                        sendTokens = record.getAsLong("promptTokens");
                                        lastSendTokens = sendTokens;
                                    } else if(roleType == Message.RoleType.Assistant) {
                                        lastSendTokens = record.getAsLong("completionTokens");
                                    }

                                    switch (roleType) {
                                        case User: {
                                            // With questions, the first stored user row is the
                                            // filled-in command and shows as SentSpecial.
                                            if(bFirstRecord == true && HadQuestions == true)
                                                addMessageToLayout(sMessage, MessageType.SentSpecial);
                                            else
                                                addMessageToLayout(sMessage, MessageType.Sent);
                                            break;
                                        }
                                        case Assistant: {
                                            addMessageToLayout(sMessage, MessageType.Response);
                                            break;
                                        }
                                    }

                                    // Every record enters the history, including roles that add no
                                    // bubble.
                                    Message message = new Message(roleType, sMessage);
                                    ChatCompletion.Messages.add(message);

                                    if(roleType == Message.RoleType.Assistant) {
                                        LastTokensUsed = (int) (lastSendTokens + sendTokens);
                                        verifyMaxTokensForPrompt();
                                    }

                                    if (bFirstRecord)
                                        bFirstRecord = false;
                                }
                            }

                            Log.d(TAG, "LastTokensUsed: " + LastTokensUsed);
                            postLoad();
                        }
                    });
                }
            }.start();
        } else {
            postLoad();
            onNoActivityDelay();
        }
    }

    /**
     * Starts a new topic from a command. A worker thread reads the command's name, visibility,
     * category, questions and preferred AI source. The main thread then begins the question flow
     * or adds the command as the system message. Play-game commands and commands with ShowCommand
     * send "-" at once, so the service answers the command before the user types.
     */
    private void loadCommand(final long lCommandID) {

        Log.d(TAG, "loadCommand(" + lCommandID + ")");
        clearMessages();

        loadInit();
        CommandID = lCommandID;

        if(lCommandID > 0) {
            new Thread() {
                public void run() {
                    ContentValues command = App.DB.Commands.getRecordAsValues(lCommandID);

                    String sCommand = null;
                    if (command != null)
                        sCommand = command.getAsString("command");

                    long lMaxTokens = 0;
                    if (command != null)
                        lMaxTokens = command.getAsLong("maxTokens");

                    long lCategoryID = 0;
                    if(command != null)
                        lCategoryID = command.getAsLong("appID");

                    if (command != null) {
                        CommandName = command.getAsString("name");
                        ShowCommand = command.getAsLong("showCommand") == 1;
                    }

                    if (command != null) {
                        // Only non-blank question columns count, so gaps among the columns are
                        // skipped and the remaining questions keep their order.
                        for (int i = 1; i <= Commands.Fields.getQuestionCount(); i++) {
                            String sQuestion = command.getAsString(Commands.Fields.getQuestionColumn(i));
                            if (sQuestion != null && sQuestion.trim().length() > 0)
                                Questions.add(sQuestion);
                        }
                    }

                    IsAskingQuestions = Questions != null && Questions.size() > 0;
                    HadQuestions = IsAskingQuestions;

                    // A command can force an AI source. When it differs from the pref, the pref
                    // changes and the spinner and button follow on the main thread.
                    // DEFAULT_AI_SOURCE_CURRENT keeps the user's choice.
                    long lAISource = command != null ? command.getAsLong("defaultAISource") : Commands.DEFAULT_AI_SOURCE_CURRENT;
                    if (lAISource != Commands.DEFAULT_AI_SOURCE_CURRENT) {
                        if(App.Prefs.General.getAISource() != lAISource) {
                            App.Prefs.General.setAISource(lAISource);
                            // The spinner and button are views, so they change on the UI thread.
                            m_handler.post(new Runnable() {
                                public void run() {
                                    if(binding == null)
                                        return;
                                    selectCurrentAISourceItem();
                                    updateAISourceAndKey(false);
                                }
                            });
                            App.Prefs.saveInBackground();
                        }
                    }



                    final String sCommand2 = sCommand;
                    final long lCategoryID2 = lCategoryID;
                    m_handler.post(new Runnable() {
                        public void run() {
                            postLoad();

                            // Cleared after the command row is read. createCompletion then sees
                            // the new CommandID, leaves out the default system command, and uses
                            // the AI source the command may have set.
                            clearMessages();
                            if(IsAskingQuestions) {
                                // With questions, the command text waits here for its $n
                                // placeholders and is not sent as a system message.
                                QuestionCommand = sCommand2;
                            } else {
                                ChatCompletion.addMessage(new Message(Message.RoleType.System, sCommand2));
                            }

                            ChatCompletion.MaxTokens = 600;

                            if(IsAskingQuestions) {
                                nextQuestion();
                            } else {
                                if(lCategoryID2 == Commands.CATEGORY_ID_PLAY_GAME || ShowCommand == true)
                                    sendMessage("-");
                            }
                        }
                    });
                }
            }.start();
        } else {
            // Id 0 shows an empty new topic with the suggestions hidden.
            postLoad();
            binding.layoutSuggestions.setVisibility(View.GONE);
        }
    }

    private void setTitle(String sTitle) {

        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if(activity != null && activity.getSupportActionBar() != null)
            activity.getSupportActionBar().setTitle(sTitle);
    }

    /**
     * The topic name is the first 40 characters of the first stored message, and null or empty
     * text gives null. Example: a 100-character question is cut to its first 40 characters.
     */
    private String getTopicName(String sTopicText) {
        String sText = null;
        if(sTopicText != null && sTopicText.length() != 0) {
            sText = sTopicText;
            if(sText.length() > 40)
                sText = sText.substring(0, 40);
        }
        return sText;
    }

    private void addMessageToDB(final String sMessage, final MessageType messageType, final long lTokens, final long lModel) {
        addMessageToDB(sMessage, messageType, lTokens, lModel, null, null);
    }

    /**
     * Writes on a new thread, then refreshes the title on the main thread. When this write created
     * the topic, so TopicID differs from the captured value, the new id is saved as the last
     * topic. The synchronized writer runs one call at a time, so only the first write on a new
     * topic creates the topic row.
     */
    private void addMessageToDB(final String sMessage, final MessageType messageType, final long lTokens, final long lModel, final String sSentJSON, final String sResponseJSON) {

        Log.d(TAG, "addMessageToDB(" + sMessage + ", " + messageType + ", " + lTokens + ")");

        // Captured before the write, so the posted check can tell whether this call created the
        // topic.
        final long lTopicID = TopicID;
        new Thread() {
            public void run() {
                addMessageToDBThreaded(sMessage, messageType, System.currentTimeMillis(), lTokens, lModel, sSentJSON, sResponseJSON);

                m_handler.post(new Runnable() {
                    public void run() {
                        updateTitle();
                        if(TopicID != lTopicID) {
                            App.Prefs.General.setLastTopicID(TopicID);
                            App.Prefs.saveInBackground();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Creates the topic row on the first message, or otherwise updates its modified time, then
     * adds one conversation row. Sent rows store prompt tokens and their credit value. Response
     * rows store completion tokens and theirs. Any other type stores no role or tokens. created
     * and modified share one timestamp.
     */
    private synchronized void addMessageToDBThreaded(String sMessage, MessageType messageType, long lModified, long lTokens, long lModel, String sSentJSON, String sResponseJSON) {

        if(TopicID == 0) {
            ContentValues topic = new ContentValues();
            // Also sets TopicName, which the posted updateTitle then shows.
            topic.put("name", TopicName = getTopicName(sMessage));
            topic.put("commandID", CommandID);
            topic.put("modified", lModified);
            topic.put("created", lModified);
            if(ChatCompletion != null)
                topic.put("maxTokens", ChatCompletion.MaxTokens);
            // From here on, every later write and every resume uses this id.
            TopicID = App.DB.Topics.addRecord(topic);
        } else {
            ContentValues topic = new ContentValues();
            topic.put("modified", lModified);
            App.DB.Topics.updateRecord(TopicID, topic);
        }

        ContentValues conversation = new ContentValues();
        conversation.put("topicID", TopicID);
        if(messageType == MessageType.Sent) {
            conversation.put("role", Message.toRole(Message.RoleType.User));
            conversation.put("promptTokens", lTokens);
            conversation.put("credits", Conversations.getCreditsFromPromptToken(lTokens, lModel));
        } else if(messageType == MessageType.Response) {
            conversation.put("role", Message.toRole(Message.RoleType.Assistant));
            conversation.put("completionTokens", lTokens);
            conversation.put("credits", Conversations.getCreditsFromCompletionToken(lTokens, lModel));
        }

        conversation.put("message", sMessage);
        conversation.put("model", lModel);
        // Raw request and response text are passed only for the sent row; the response row gets
        // null for both.
        if(sSentJSON != null)
            conversation.put("sentJSON", sSentJSON);
        if(sResponseJSON != null)
            conversation.put("responseJSON", sResponseJSON);
        conversation.put("modified", lModified);
        conversation.put("created", lModified);
        App.DB.Conversations.addRecord(conversation);
    }

    /**
     * The default system command goes only into topics without a command.
     */
    private Completion createCompletion() {
        return createCompletion(CommandID == 0);
    }

    /**
     * Maps the AI source pref to a model name. The values 2 and 3 and any unmatched value use the
     * same model as AI_SOURCE_GEMINI. Every new history starts with MaxTokens 600.
     */
    private Completion createCompletion(boolean bIncludeDefaultCommand) {
        Completion completion = null;
        int iAISource = (int)App.Prefs.General.getAISource();
        switch (iAISource) {
            case GeneralPrefs.AI_SOURCE_CHATGPT_3_5: {
                completion = new Completion("gpt-3.5-turbo-0125");
                break;
            }
            case GeneralPrefs.AI_SOURCE_CHATGPT_4o_MINI: {
                completion = new Completion("gpt-4o-mini");
                break;
            }
            case GeneralPrefs.AI_SOURCE_CHATGPT_o1_MINI: {
                completion = new Completion("o1-mini");
                break;
            }
            case GeneralPrefs.AI_SOURCE_GEMINI:
            case 2:
            case 3: {
                completion = new Completion("gemini-pro");
                break;
            }
            case GeneralPrefs.AI_SOURCE_GEMINI_1_5_FLASH: {
                completion = new Completion("gemini-1.5-flash");
                break;
            }
            case GeneralPrefs.AI_SOURCE_GEMINI_2_0_FLASH: {
                completion = new Completion("gemini-2.0-flash");
                break;
            }
            case GeneralPrefs.AI_SOURCE_DEEPSEEK: {
                completion = new Completion("deepseek-chat");
                break;
            }
            case GeneralPrefs.AI_SOURCE_GEMINI_2_5_PRO: {
                completion = new Completion("gemini-2.5-pro-exp-03-25");
                break;
            }
            default: {
                completion = new Completion("gemini-pro");
                break;
            }
        }

        completion.Messages = new ArrayList<>();
        if(bIncludeDefaultCommand == true) {
            Message message = new Message(Message.RoleType.System, App.Prefs.General.getDefaultSystemCommand());
            completion.Messages.add(message);
        }
        completion.MaxTokens = 600;

        return completion;
    }

    /**
     * The base class handles each item first. Only the new topic item is handled here, and nothing
     * is handled while detached or without a view.
     */
    protected boolean onMenuItem(int iItemID) {

        if(IsAttached == false || binding == null)
            return false;

        boolean bHandled = super.onMenuItem(iItemID);
        if(bHandled)
            return bHandled;

        if(iItemID == R.id.action_new_topic) {
            onNewTopic();
            return true;
        }

        return false;
    }

    /**
     * Counts bubbles on screen, including placeholder, speech and error bubbles, not history
     * entries. It needs a live binding.
     */
    private int getMessageCount() {
        return binding.linearLayoutMessages.getChildCount();
    }

    /**
     * Partial results update the speech bubble only while listening. The result is true whenever
     * the fragment is attached.
     */
    protected boolean onPartialSpeechResults(String sPartialText) {
        super.onPartialSpeechResults(sPartialText);

        if(IsAttached == false)
            return false;

        if(sPartialText != null && sPartialText.length() > 0 && isListening()) {
            Log.d(TAG, "onPartialSpeechResults() " + sPartialText);
            showSpeechProgressLayout(sPartialText);
        }

        return true;
    }

    /**
     * When the base class handles the text, only the speech bubble is cleared. Otherwise final
     * text is sent while listening. With listen-while-speaking on, text that partly matches the
     * last spoken text is dropped instead of sent.
     */
    protected boolean onSpeechResults(String sText) {
        boolean bHandled = super.onSpeechResults(sText);

        if(IsAttached == false)
            return false;

        if(bHandled) {
            showSpeechProgressLayout(null);
            return bHandled;
        }

        if(sText == null || sText.length() <= 0)
            return bHandled;

        if(isListening()) {
            Log.d(TAG, "onSpeechResults() " + sText);

            if(LastTTSText != null && App.Prefs.Audio.isListenWhileSpeaking() == true && Utility.isTextPartialSame(LastTTSText, sText)) {
                Log.d(TAG, "onSpeechResults() ignoring text, same as last chat response");
            } else {
                sendMessage(sText);
            }

            // sendMessage has already taken over the speech bubble when it showed the text. This
            // removal therefore only hits a bubble that was not sent, such as dropped text or an
            // out-of-credits send.
            showSpeechProgressLayout(null);
            bHandled = true;
        }

        return bHandled;
    }

    /**
     * Shows a "..." speech bubble when speech starts and none is showing; partial results then
     * replace its text.
     */
    protected void onBeginningOfSpeech() {
        super.onBeginningOfSpeech();

        if(IsAttached == false)
            return;

        if(ShowingSpeechProgressLayout == false) {
            showSpeechProgressLayout("...");
        }
    }

    public void startListening() {
        super.startListening();

        if(IsAttached == false)
            return;

        // The listening panel replaces the text input while the microphone is on.
        updateListeningDisplay();
        updateDebugDisplay();
    }

    public void stopListening() {
        super.stopListening();

        if(IsAttached == false)
            return;

        updateListeningDisplay();
        // Leaving listening drops any partial speech bubble that was not sent.
        showSpeechProgressLayout(null);
    }

    /**
     * Hides the suggestions, then after 10000 ms shows them only if the history holds no
     * non-system message yet. While a timer is pending, later calls post nothing.
     */
    private void startNoActivityDelay() {

        if(IsAttached == false)
            return;

        Log.d(TAG, "startNoActivityDelay()");

        binding.layoutSuggestions.setVisibility(View.GONE);
        if(NoActivityDelayRunnable == null) {
            NoActivityDelayRunnable = new Runnable() {
                public void run() {
                    Completion completion = ChatCompletion;
                    int iCountMessages = 0;
                    if(completion != null) {
                        for(Message message : completion.Messages) {
                            if(message.getRoleType() != Message.RoleType.System)
                                iCountMessages++;
                        }
                    }

                    if(iCountMessages == 0) {
                        Log.d(TAG, "startNoActivityDelay() No messages sent yet, displaying suggestions");
                        onNoActivityDelay();
                    } else {
                        Log.d(TAG, "startNoActivityDelay() Messages have been sent, not displaying suggestions (" + iCountMessages + " messages)");
                    }
                }
            };
            m_handler.postDelayed(NoActivityDelayRunnable, 10000);
        }
    }

    /**
     * Shows the tutorial steps; the random command suggestions are a separate path.
     */
    private void onNoActivityDelay() {

        Log.d(TAG, "onNoActivityDelay()");

        onNoActivityDelayTutorial();
    }

    /**
     * Fills the suggestions area with four tutorial rows from string resources. The first row gets
     * an extra 20 dp top margin, converted with the display density; at density 2.0 that is 40 px.
     * Clearing NoActivityDelayRunnable allows a new timer, and the overlap check runs last.
     */
    private void onNoActivityDelayTutorial() {
        Log.d(TAG, "onNoActivityDelayTutorial()");

        ArrayList<String> sSteps = new ArrayList<>();
        sSteps.add(getString(R.string.tutorial_step1));
        sSteps.add(getString(R.string.tutorial_step2));
        sSteps.add(getString(R.string.tutorial_step3));
        sSteps.add(getString(R.string.tutorial_ready));

        binding.layoutSuggestions.removeAllViews();

        boolean bFirst = true;

        for(String sStep : sSteps) {
            getLayoutInflater().inflate(R.layout.tutorial_item, binding.layoutSuggestions);
            View tutorialStep = binding.layoutSuggestions.getChildAt(binding.layoutSuggestions.getChildCount() - 1);

            TextView textItem = tutorialStep.findViewById(R.id.textItem);
            textItem.setText(sStep);

            if(bFirst) {
                bFirst = false;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tutorialStep.getLayoutParams();
                DisplayMetrics dm = App.getDisplayMetrics(getContext());
                if(dm != null) {
                    int iSpacing = (int)(20f * dm.density);
                    params.topMargin += iSpacing;
                }
                tutorialStep.setLayoutParams(params);
            }
        }

        binding.layoutSuggestions.setVisibility(View.VISIBLE);
        NoActivityDelayRunnable = null;
        checkInputNotBlocked();
    }

    /**
     * Builds up to four command suggestions at random, preferring one per category (appID). Each
     * draw removes the command from the pool. The first command of a category is chosen, and later
     * ones become alternates. If fewer than four categories turn up, random alternates fill the
     * rest.
     */
    private void onNoActivityDelayRandomOptions() {

        if(IsAttached == false) {
            Log.d(TAG, "onNoActivityDelayRandomOptions() suppressed, not attached");
            return;
        }

        Log.d(TAG, "onNoActivityDelayRandomOptions()");

        Random random = new Random(System.currentTimeMillis());
        Map<Long, Boolean> mapCategories = new HashMap<>();
        List<ContentValues> selections = new ArrayList<>();
        List<ContentValues> alternateSelections = new ArrayList<>();

        // Pick up to 4 commands, preferring one per category
        List<ContentValues> commands = App.DB.Commands.getRecordsAsValues();
        if(commands != null && commands.size() > 0) {
            // The loop ends when four are chosen or the pool is empty.
            while(selections.size() < 4 && commands.size() > 0) {
                int iIndex = random.nextInt(commands.size());
                ContentValues command = commands.get(iIndex);
                long lAppID = command.getAsLong("appID");
                if(mapCategories.containsKey(lAppID) == false) {
                    mapCategories.put(lAppID, true);
                    selections.add(command);
                } else {
                    alternateSelections.add(command);
                }

                commands.remove(iIndex);
            }

            while(selections.size() < 4 && alternateSelections.size() > 0) {
                int iIndex = random.nextInt(alternateSelections.size());
                ContentValues command = alternateSelections.get(iIndex);
                selections.add(command);
            }
        }

        int iCount = selections.size();
        binding.layoutSuggestions.removeAllViews();
        for(int i = 0; i < iCount; i++) {
            ContentValues command = selections.get(i);

            getLayoutInflater().inflate(R.layout.command_suggestion, binding.layoutSuggestions);
            View commandSuggestion = binding.layoutSuggestions.getChildAt(binding.layoutSuggestions.getChildCount() - 1);

            ImageView imageSuggestion = commandSuggestion.findViewById(R.id.imageSuggestion);
            TextView textSuggestion = commandSuggestion.findViewById(R.id.textSuggestion);

            // Each known category maps to its icon; any other category keeps the answer-question
            // icon.
            int iRes = R.drawable.answer_question;
            textSuggestion.setText(command.getAsString("name"));
            int iAppID = command.getAsInteger("appID");
            switch(iAppID) {
                case Commands.CATEGORY_ID_ANSWER_QUESTION: {
                    iRes = R.drawable.answer_question;
                    break;
                }

                case Commands.CATEGORY_ID_WRITE_ARTICLE: {
                    iRes = R.drawable.write_article;
                    break;
                }

                case Commands.CATEGORY_ID_STORY: {
                    iRes = R.drawable.tell_story;
                    break;
                }

                case Commands.CATEGORY_ID_TRANSLATE: {
                    iRes = R.drawable.translation;
                    break;
                }

                case Commands.CATEGORY_ID_COMPOSE_LETTER: {
                    iRes = R.drawable.letter;
                    break;
                }

                case Commands.CATEGORY_ID_PLAY_GAME: {
                    iRes = R.drawable.game;
                    break;
                }
            }
            imageSuggestion.setImageResource(iRes);

            // Tapping a suggestion loads its command, which starts a new topic from it.
            final long lCommandID = command.getAsLong("_id");
            commandSuggestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCommand(lCommandID);
                }
            });
        }

        binding.layoutSuggestions.setVisibility(View.VISIBLE);
        NoActivityDelayRunnable = null;
        checkInputNotBlocked();
    }

    /**
     * Adds the voice and command costs of the last exchange, skipping the -1 "not yet" values and
     * any other value that is not positive, then truncates. Example: 1.7 voice plus 2.6 command
     * gives 4.
     */
    private int getLastCreditsUsed() {
        double dCredits = 0;
        if(LastCreditsUsedVoice > 0)
            dCredits += LastCreditsUsedVoice;
        if(LastCreditsUsedCommand > 0)
            dCredits += LastCreditsUsedCommand;
        return (int)dCredits;
    }

    /**
     * Reposts itself to the main thread when called from another thread. The plain balance shows
     * only while both last-cost values are negative. Once either is 0 or more, the usage string
     * shows the last cost and the balance as whole numbers without digit grouping. Example: 250.9
     * credits after a cost of 3 shows 3 and 250.
     */
    private void updateCredits() {

        if(isUIThread() == false) {
            m_handler.post(new Runnable() {
                public void run() {
                    updateCredits();
                }
            });
            return;
        }

        NumberFormat nf = NumberFormat.getNumberInstance();
        int iCreditsUsed = getLastCreditsUsed();

        Log.d(TAG, "LastCreditsUsedVoice: " + LastCreditsUsedVoice + ", LastCreditsUsedCommand: " + LastCreditsUsedCommand);

        String sCredits = getString(R.string.credits) + ": " + nf.format((long)App.Prefs.General.getCredits());
        if(iCreditsUsed > 0 || LastCreditsUsedVoice >= 0 || LastCreditsUsedCommand >= 0) {
            sCredits = Utility.getString(getString(R.string.credit_usage), Integer.toString(iCreditsUsed), Long.toString((long)App.Prefs.General.getCredits()));
        }

        binding.textViewCredits.setText(sCredits);
    }

    /**
     * Refreshes the credits line on a "credits" change and the account name on either trial pref.
     * Names are compared ignoring case.
     */
    protected void onPrefChanged(String sName) {
        super.onPrefChanged(sName);

        if(IsAttached == false)
            return;

        Log.d(TAG, "onPrefChanged(" + sName + ")");
        if(sName != null) {
            if (sName.equalsIgnoreCase("credits"))
                updateCredits();

            if(sName.equalsIgnoreCase("trialEmail") || sName.equalsIgnoreCase("isTrialAvailable"))
                updateAccountName();

        }
    }

    /**
     * In debug mode every debug line starts at zero until amplitude and latency callbacks fill it.
     * Outside debug mode, all of them are hidden.
     */
    private void updateDebugDisplay() {

        boolean bDebugMode = App.Prefs.General.isDebugMode();

        if(bDebugMode) {
            String sDebugMessage = getString(R.string.current_amplitude_abbreviation) + ": 0";
            binding.textDebugCurrentAmplitude.setText(sDebugMessage);

            sDebugMessage = getString(R.string.average_amplitude_abbreviation) + ": 0";
            binding.textDebugAverageAmplitude.setText(sDebugMessage);

            sDebugMessage = getString(R.string.target_amplitude_abbreviation) + ": 0";
            binding.textDebugTargetAmplitude.setText(sDebugMessage);

            sDebugMessage = getString(R.string.last_speech_amplitude_abbreviation) + ": 0";
            binding.textDebugLastSpeechAmplitude.setText(sDebugMessage);

            sDebugMessage = Utility.getString(getString(R.string.average_latency_completions), "0");
            binding.textDebugAverageLatencyCompletions.setText(sDebugMessage);

            sDebugMessage = Utility.getString(getString(R.string.average_latency_speech_to_text), "0");
            binding.textDebugAverageLatencySpeechToText.setText(sDebugMessage);

            sDebugMessage = Utility.getString(getString(R.string.average_latency_text_to_speech), "0");
            binding.textDebugAverageLatencyTextToSpeech.setText(sDebugMessage);
        }
        binding.textDebugCurrentAmplitude.setVisibility(bDebugMode ? View.VISIBLE : View.GONE);
        binding.textDebugAverageAmplitude.setVisibility(bDebugMode ? View.VISIBLE : View.GONE);
        binding.textDebugTargetAmplitude.setVisibility(bDebugMode ? View.VISIBLE : View.GONE);
        binding.textDebugLastSpeechAmplitude.setVisibility(bDebugMode ? View.VISIBLE : View.GONE);
        binding.textDebugAverageLatencyCompletions.setVisibility(bDebugMode ? View.VISIBLE : View.GONE);
        binding.textDebugAverageLatencySpeechToText.setVisibility(bDebugMode ? View.VISIBLE : View.GONE);
        binding.textDebugAverageLatencyTextToSpeech.setVisibility(bDebugMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Amplitude values reach the screen only in debug mode.
     */
    protected void onAmplitudeStatus(int iCurrentAmplitude, int iAverageAmplitude, int iTargetAmplitude, int iLastSpeechAmplitude) {
        super.onAmplitudeStatus(iCurrentAmplitude, iAverageAmplitude, iTargetAmplitude, iLastSpeechAmplitude);

        if(IsAttached == false)
            return;

        if(App.Prefs.General.isDebugMode()) {
            String sDebugMessage = getString(R.string.current_amplitude_abbreviation) + ": " + iCurrentAmplitude;
            binding.textDebugCurrentAmplitude.setText(sDebugMessage);

            sDebugMessage = getString(R.string.average_amplitude_abbreviation) + ": " + iAverageAmplitude;
            binding.textDebugAverageAmplitude.setText(sDebugMessage);

            sDebugMessage = getString(R.string.target_amplitude_abbreviation) + ": " + iTargetAmplitude;
            binding.textDebugTargetAmplitude.setText(sDebugMessage);

            sDebugMessage = getString(R.string.last_speech_amplitude_abbreviation) + ": " + iLastSpeechAmplitude;
            binding.textDebugLastSpeechAmplitude.setText(sDebugMessage);
        }
    }

    /**
     * A recognition error drops any speech bubble.
     */
    protected void onSpeechRecognitionError(int iError, String sMessage) {
        super.onSpeechRecognitionError(iError, sMessage);

        if(IsAttached == false)
            return;

        showSpeechProgressLayout(null);
    }

    /**
     * Maps the recognizer state to the status text; other states leave the text unchanged.
     */
    protected void onSpeechProcessing(final SpeechRecognition.ProcessingState state) {
        super.onSpeechProcessing(state);

        if(IsAttached == false)
            return;

        if(state == SpeechRecognition.ProcessingState.Listening)
            binding.textListening.setText(R.string.listening);
        else if(state == SpeechRecognition.ProcessingState.ProcessingPartial)
            binding.textListening.setText(R.string.processing_voice_partial);
        else if(state == SpeechRecognition.ProcessingState.ProcessingFull)
            binding.textListening.setText(R.string.processing_voice);
    }

    /**
     * Posted to the main thread. Preparing and Playing show in both the status line and the input
     * hint. Any other state restores the listening text and the question hint.
     */
    protected void onSpeakingState(final SpeakingState state) {
        super.onSpeakingState(state);

        if(IsAttached == false)
            return;

        m_handler.post(new Runnable() {
            public void run() {
                if (state == SpeakingState.Preparing) {
                    binding.textListening.setText(R.string.preparing_text);
                    binding.editTextSend.setHint(R.string.preparing_text);
                } else if(state == SpeakingState.Playing) {
                    binding.textListening.setText(R.string.speaking);
                    binding.editTextSend.setHint(R.string.speaking);
                } else {
                    binding.textListening.setText(R.string.listening);
                    binding.editTextSend.setHint(R.string.question);
                }
            }
        });
    }

    /**
     * While listening, the text input is INVISIBLE rather than GONE, so it keeps its space in the
     * layout.
     */
    private void updateListeningDisplay() {

        if(isListening()) {
            binding.layoutText.setVisibility(View.INVISIBLE);
            binding.layoutListening.setVisibility(View.VISIBLE);
        } else {
            binding.layoutText.setVisibility(View.VISIBLE);
            binding.layoutListening.setVisibility(View.GONE);
        }
    }

    protected void stopMicrophoneCalibration() {
        super.stopMicrophoneCalibration();
        // Ending calibration also clears the speech bubble.
        showSpeechProgressLayout(null);
    }

    /**
     * Writes the three latency averages, in ms, to the debug lines. It returns early when the
     * fragment has no context.
     */
    private void onChatGPTLatency(long lCompletionMS, long lTextToSpeechMS, long lSpeechToTextMS) {

        if(getContext() == null) {
            return;
        }

        String sDebugMessage = Utility.getString(getString(R.string.average_latency_completions), Long.toString(lCompletionMS));
        binding.textDebugAverageLatencyCompletions.setText(sDebugMessage);

        sDebugMessage = Utility.getString(getString(R.string.average_latency_speech_to_text), Long.toString(lSpeechToTextMS));
        binding.textDebugAverageLatencySpeechToText.setText(sDebugMessage);

        sDebugMessage = Utility.getString(getString(R.string.average_latency_text_to_speech), Long.toString(lTextToSpeechMS));
        binding.textDebugAverageLatencyTextToSpeech.setText(sDebugMessage);
    }

    /**
     * Each callback posts to m_handler before touching views.
     */
    private void startChatGPTLatencyListener() {
        ChatGPT.setLatencyListener(new BaseAI.OnLatencyListener() {
            public void onLatency(long lCompletionMS, long lTextToSpeechMS, long lSpeechToTextMS) {
                m_handler.post(new Runnable() {
                    public void run() {
                        onChatGPTLatency(lCompletionMS, lTextToSpeechMS, lSpeechToTextMS);
                    }
                });
            }
        });
        DeepSeek.setLatencyListener(new DeepSeek.OnLatencyListener() {
            public void onLatency(long lCompletionMS, long lTextToSpeechMS, long lSpeechToTextMS) {
                m_handler.post(new Runnable() {
                    public void run() {
                        onChatGPTLatency(lCompletionMS, lTextToSpeechMS, lSpeechToTextMS);
                    }
                });
            }
        });
    }

    /**
     * Cleared on pause, so no latency callbacks reach a paused fragment.
     */
    private void stopChatGPTLatencyListener() {
        ChatGPT.setLatencyListener(null);
        DeepSeek.setLatencyListener(null);
    }

    /**
     * Shows the next question as a reply bubble and advances QuestionIndex. Past the last question
     * it does nothing.
     */
    private void nextQuestion() {
        if(Questions == null || Questions.size() == 0)
            return;

        if(QuestionIndex >= Questions.size())
            return;

        addMessageToLayout(Questions.get(QuestionIndex++), MessageType.Response);
    }

    /**
     * Stores the answer and shows it as a sent bubble. The question flow ends when there are as
     * many answers as questions. Example: with 3 questions, the third answer sets
     * IsAskingQuestions to false.
     */
    private void addAnswer(String sAnswer) {
        if (Answers == null)
            return;

        Answers.add(sAnswer);
        addMessageToLayout(sAnswer, MessageType.Sent);
        if (Answers.size() == Questions.size()) {
            IsAskingQuestions = false;
        }
    }

    // Replaces $1, $2, ... in the command with the answers
    private String buildMessageWithQuestionAnswer() {
        // Returns null when there are no questions or no answers. Answers are trimmed. Example:
        // "Translate $1 into $2" with answers " hello" and "French" gives "Translate hello into
        // French".
        String sMessage = null;
        if(Questions == null || Questions.size() == 0)
            return sMessage;
        if(Answers == null || Answers.size() == 0)
            return sMessage;

        sMessage = QuestionCommand;
        for (int i = 0, iCount = Answers.size(); i < iCount; i++)
            sMessage = sMessage.replace("$" + (i + 1), Answers.get(i).trim());
        return sMessage;
    }

    /**
     * Remembers which bubble was long-pressed, for the copy action.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        getActivity().getMenuInflater().inflate(R.menu.menu_chatbubble, menu);
        LastContextMenuView = v;
    }

    /**
     * Copy takes the text of the remembered bubble. Share sends the whole topic, whichever bubble
     * was pressed. Both mark the item handled.
     */
    public boolean onContextItemSelected(MenuItem item) {
        boolean bReturn = super.onContextItemSelected(item);

        if(item.getItemId() == R.id.action_copy_to_clipboard) {
            if (LastContextMenuView != null) {
                TextView textViewRow = LastContextMenuView.findViewById(R.id.textViewMessage);
                String sText = textViewRow.getText().toString();
                App.copyToClipboard(getContext(), sText);

                showMessage(getString(R.string.copied_to_clipboard), Snackbar.LENGTH_SHORT);
            }
            bReturn = true;
        } else if(item.getItemId() == R.id.action_share) {
            shareTopic();
            bReturn = true;
        }

        return bReturn;
    }

    /**
     * Builds plain text from the history, skipping system messages. Each user and assistant
     * message is formatted by its string resource, with a blank line between messages, and the
     * share chooser opens. Messages marked Ignore are included. Any exception is logged.
     */
    private void shareTopic() { try {
        Log.d(TAG, "shareTopic()");
        String sShareBody = "";

        for(Message message : ChatCompletion.Messages) {
            Message.RoleType roleType = message.getRoleType();
            if(roleType == Message.RoleType.System)
                continue;

            if(sShareBody.length() > 0)
                sShareBody += "\n\n";

            if(roleType == Message.RoleType.User) {
                sShareBody += Utility.getString(getString(R.string.sent_message), message.Content);
            } else if(roleType == Message.RoleType.Assistant) {
                sShareBody += Utility.getString(getString(R.string.received_message), message.Content);
            }
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, sShareBody);
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, null);
        startActivity(shareIntent);

    } catch(Exception e) {
        Log.e(TAG, "shareTopic()", e);
    }}

    /**
     * Uses the stored keyboard height.
     */
    private void updateScrollViewMaxHeight() {
        updateScrollViewMaxHeight(m_iLastScrollViewKeyboardHeight);
    }

    // Pins the message list to the top only when it is taller than the layout
    private void updateScrollViewMaxHeight(int iKeyboardHeight) {

        // These are the last measured heights, so the result matches the screen after a layout
        // pass. The layout-change listener calls this from there.
        int iHeight = binding.constraintMain.getMeasuredHeight();
        binding.scrollViewMessages.getMeasuredHeight();
        int iMessagesHeight = binding.linearLayoutMessages.getMeasuredHeight();

        // Applying a ConstraintSet lays the layout out again, so it is applied only on a change
        if((((ConstraintLayout.LayoutParams)binding.scrollViewMessages.getLayoutParams()).topToTop == ConstraintSet.PARENT_ID) == (iMessagesHeight > iHeight))
            return;

        // Example: with the layout 1800 px tall, a 2400 px message list gets its top tied to the
        // parent, and at 1200 px the top constraint is cleared.
        if(iMessagesHeight > iHeight) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(binding.constraintMain);
            constraintSet.connect(R.id.scrollViewMessages, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.applyTo(binding.constraintMain);
        } else {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(binding.constraintMain);
            constraintSet.clear(R.id.scrollViewMessages, ConstraintSet.TOP);
            constraintSet.applyTo(binding.constraintMain);
        }
    }

    // Drops the oldest exchange from future prompts once the token count gets high
    private void verifyMaxTokensForPrompt() {
        // Works only once the last total is 2000 or more, and marks one step per call. That step
        // is the first non-system message not yet ignored, plus the assistant reply right after it
        // when that message is a user message. Example: [system, user A, reply A, user B, reply B]
        // at 2100 tokens marks user A and reply A.
        Completion completion = ChatCompletion;

        if(LastTokensUsed >= 2000 && completion != null) {
            Log.d(TAG, "verifyMaxTokensForPrompt() Reducing messages from history (LastTokensUsed: " + LastTokensUsed + ")");

            int iCount = completion.Messages.size();
            for(int i = 0; i < iCount; i++) {
                Message message = completion.Messages.get(i);
                if(message.getRoleType() == Message.RoleType.System)
                    continue;
                if(message.Ignore)
                    continue;

                Log.d(TAG, "verifyMaxTokensForPrompt() Ignoring message for future prompts: [" + message.Role + "] " + message.Content);

                message.Ignore = true;

                if(message.getRoleType() == Message.RoleType.User) {
                    if(i + 1 < iCount) {
                        Message messageNext = completion.Messages.get(i + 1);
                        if (messageNext.getRoleType() == Message.RoleType.Assistant) {
                            messageNext.Ignore = true;
                            Log.d(TAG, "verifyMaxTokensForPrompt() Ignoring message for future prompts: [" + messageNext.Role + "] " + messageNext.Content);
                        }
                    }
                }

                break;
            }

            Log.d(TAG, "Prompt: " + completion.toJSON());
        }
    }

    /**
     * Opens the command editor for this topic's command; topics without one do nothing.
     */
    private void onEditCommand() {

        if(CommandID == 0) {
            return;
        }

        Log.d(TAG, "onEditCommand(" + CommandID + ")");
        Bundle bundle = new Bundle();
        bundle.putLong("id", CommandID);
        navigate(R.id.CommandsEditFragment, bundle);
    }

    private void shiftEditTextOnKeyboard() {

        // Takes the keyboard height as the drop in visible window height below the tallest height
        // seen, and acts only when the height changes. Example: tallest 2200 px and now 1400 px
        // give an 800 px bottom margin; back at 2200 px the margin is 0.
        binding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if(binding == null)
                    return;

                Rect rect = new Rect();
                View view = binding.getRoot();
                view.getWindowVisibleDisplayFrame(rect);
                if(rect.height() > HighestRootHeight) {
                    HighestRootHeight = rect.height();
                }

                if(rect.height() > 0 && LastRootHeight != rect.height()) {
                    LastRootHeight = rect.height();
                    if(rect.height() < HighestRootHeight) {
                        shiftEditTextMarginForKeyboard(HighestRootHeight - rect.height());
                    } else {
                        shiftEditTextMarginForKeyboard(0);
                    }
                }
            }
        });
    }

    /**
     * Lifts the input bar by the keyboard height, then checks for overlaps and for the message
     * list pin again.
     */
    private void shiftEditTextMarginForKeyboard(int iKeyboardPixels) {

        Log.d(TAG, "shiftEditTextMarginForKeyboard(" + iKeyboardPixels + ")");

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)binding.linearLayoutBottomInput.getLayoutParams();
        lp.bottomMargin = iKeyboardPixels;
        binding.linearLayoutBottomInput.setLayoutParams(lp);

        checkInputNotBlocked();
        updateScrollViewMaxHeight(iKeyboardPixels);
    }

    // Hides the suggestions or the main image when the input area overlaps them
    private void checkInputNotBlocked() {

        // Posted to run later on the main thread. It compares window y positions: first the top of
        // the input bar against the bottom of the suggestions, and only if they do not overlap,
        // against the bottom of the image. Example: suggestions ending at y=1500 and the input
        // starting at y=1300 hide the suggestions.
        m_handler.post(new Runnable() {
            public void run() {

                if(binding == null)
                    return;

                int[] laInput = new int[2];
                int[] laSuggestions = new int[2];
                int[] laImage = new int[2];

                binding.linearLayoutBottomInput.getLocationInWindow(laInput);
                binding.layoutSuggestions.getLocationInWindow(laSuggestions);
                binding.imageMain.getLocationInWindow(laImage);

                int iSuggestionsY = laSuggestions[1] + binding.layoutSuggestions.getMeasuredHeight();
                int iInputY = laInput[1];
                int iImageY = laImage[1] + binding.imageMain.getMeasuredHeight();

                if(iInputY < iSuggestionsY) {
                    binding.layoutSuggestions.setVisibility(View.GONE);
                } else if(iInputY < iImageY) {
                    binding.imageMain.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Writes the source's label on the button. An unmatched source value is replaced in prefs by
     * AI_SOURCE_CHATGPT_4o_MINI, and the prefs are not saved here. In debug mode the left top
     * panel takes the spare width (width 0, weight 1); otherwise it wraps its content.
     */
    private void updateAISourceDisplay() {

        String sSource = null;
        final int iAISource = (int)App.Prefs.General.getAISource();
        switch (iAISource) {
            case GeneralPrefs.AI_SOURCE_CHATGPT_3_5: {
                sSource = getString(R.string.ai_source_chatgpt_3_5);
                break;
            }
            case GeneralPrefs.AI_SOURCE_CHATGPT_4o_MINI: {
                sSource = getString(R.string.ai_source_chatgpt_4o_mini);
                break;
            }
            case GeneralPrefs.AI_SOURCE_CHATGPT_o1_MINI: {
                sSource = getString(R.string.ai_source_chatgpt_o1_mini);
                break;
            }
            case GeneralPrefs.AI_SOURCE_GEMINI: {
                sSource = getString(R.string.ai_source_gemini);
                break;
            }
            case GeneralPrefs.AI_SOURCE_GEMINI_1_5_FLASH: {
                sSource = getString(R.string.ai_source_gemini_1_5_flash);
                break;
            }
            case GeneralPrefs.AI_SOURCE_GEMINI_2_0_FLASH: {
                sSource = getString(R.string.ai_source_gemini_2_0_flash);
                break;
            }
            case GeneralPrefs.AI_SOURCE_DEEPSEEK: {
                sSource = getString(R.string.ai_source_deepseek);
                break;
            }
            case GeneralPrefs.AI_SOURCE_GEMINI_2_5_PRO: {
                sSource = getString(R.string.ai_source_gemini_2_5_pro);
                break;
            }
            default: {
                App.Prefs.General.setAISource(GeneralPrefs.AI_SOURCE_CHATGPT_4o_MINI);
                sSource = getString(R.string.ai_source_chatgpt_4o_mini);
                break;
            }
        }
        binding.buttonAISource.setText(sSource);

        LinearLayout.LayoutParams defaultParams = (LinearLayout.LayoutParams)binding.layoutTopPanelLeft.getLayoutParams();
        if(App.Prefs.General.isDebugMode() == false) {
            defaultParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            defaultParams.weight = 0;
            binding.layoutTopPanelLeft.setLayoutParams(defaultParams);
        } else {
            defaultParams.width = 0;
            defaultParams.weight = 1;
            binding.layoutTopPanelLeft.setLayoutParams(defaultParams);
        }
    }

    /**
     * The button opens the spinner's dropdown; the spinner's listener handles the choice.
     */
    private void toggleAISource() {
        binding.spinnerAISource.performClick();
    }

    /**
     * Steps to the next source in a fixed cycle. DeepSeek and any unmatched value wrap to
     * AI_SOURCE_CHATGPT_3_5. The source info is shown afterwards.
     */
    private void toggleAISourceOld() {

        int iAISource = (int)App.Prefs.General.getAISource();
        switch (iAISource) {
            case GeneralPrefs.AI_SOURCE_CHATGPT_3_5: {
                iAISource = GeneralPrefs.AI_SOURCE_CHATGPT_4o_MINI;
                break;
            }

            case GeneralPrefs.AI_SOURCE_CHATGPT_4o_MINI: {
                iAISource = GeneralPrefs.AI_SOURCE_CHATGPT_o1_MINI;
                break;
            }

            case GeneralPrefs.AI_SOURCE_CHATGPT_o1_MINI: {
                iAISource = GeneralPrefs.AI_SOURCE_GEMINI;
                break;
            }

            case GeneralPrefs.AI_SOURCE_GEMINI: {
                iAISource = GeneralPrefs.AI_SOURCE_GEMINI_1_5_FLASH;
                break;
            }

            case GeneralPrefs.AI_SOURCE_GEMINI_1_5_FLASH: {
                iAISource = GeneralPrefs.AI_SOURCE_GEMINI_2_0_FLASH;
                break;
            }

            case GeneralPrefs.AI_SOURCE_GEMINI_2_0_FLASH: {
                iAISource = GeneralPrefs.AI_SOURCE_GEMINI_2_5_PRO;
                break;
            }

            case GeneralPrefs.AI_SOURCE_GEMINI_2_5_PRO: {
                iAISource = GeneralPrefs.AI_SOURCE_DEEPSEEK;
                break;
            }

            default: {
                iAISource = GeneralPrefs.AI_SOURCE_CHATGPT_3_5;
                break;
            }
        }

        App.Prefs.General.setAISource(iAISource);
        updateAISourceAndKey(true);
    }

    /**
     * Looks up the info text and model for the source and refreshes the button, showing the info
     * when asked. It sets the model on the current history, so the next request uses it without
     * clearing the topic. Gemini gets the user's key when the own-key pref is on, and null
     * otherwise.
     */
    private void updateAISourceAndKey(boolean bDisplayInfo) {

        String sInfo = null;
        String sModel = null;
        final String sUserAPIKey = null;

        final int iAISource = (int)App.Prefs.General.getAISource();
        switch(iAISource) {
            case GeneralPrefs.AI_SOURCE_CHATGPT_3_5: {
                sInfo = getString(R.string.chatgpt35_info);
                sModel = "gpt-3.5-turbo-0125";
                break;
            }

            case GeneralPrefs.AI_SOURCE_CHATGPT_4o_MINI: {
                sInfo = getString(R.string.chatgpt4_info);
                sModel = "gpt-4o-mini";
                break;
            }

            case GeneralPrefs.AI_SOURCE_CHATGPT_o1_MINI: {
                sInfo = getString(R.string.chatgpto1_mini_info);
                sModel = "o1-mini";
                break;
            }

            case GeneralPrefs.AI_SOURCE_GEMINI: {
                sInfo = getString(R.string.gemini_info);
                sModel = "gemini-pro";
                break;
            }

            case GeneralPrefs.AI_SOURCE_GEMINI_1_5_FLASH: {
                sInfo = getString(R.string.gemini_info);
                sModel = "gemini-1.5-flash";
                break;
            }

            case GeneralPrefs.AI_SOURCE_GEMINI_2_0_FLASH: {
                sInfo = getString(R.string.gemini_info);
                sModel = "gemini-2.0-flash";
                break;
            }

            case GeneralPrefs.AI_SOURCE_GEMINI_2_5_PRO: {
                sInfo = getString(R.string.gemini_info);
                sModel = "gemini-2.5-pro-exp-03-25";
                break;
            }

            case GeneralPrefs.AI_SOURCE_DEEPSEEK: {
                sInfo = getString(R.string.deepseek_info);
                sModel = "deepseek-chat";
                break;
            }
        }

        updateAISourceDisplay();
        if(bDisplayInfo)
            showMessage(sInfo, Snackbar.LENGTH_LONG);

        if(ChatCompletion != null)
            ChatCompletion.Model = sModel;

        Gemini.setUserAPIKey(App.Prefs.General.getUseAPIKey() ? App.Prefs.General.getAPIKey() : sUserAPIKey);
    }

    /**
     * Returns true for non-Gemini sources and false for Gemini sources, so only non-Gemini replies
     * reduce the credits balance.
     */
    private boolean isCompletionTokensUsageTracked() {
        boolean bPreview = false;

        if(GeneralPrefs.isGemini(App.Prefs.General.getAISource())) {
            Calendar today = Calendar.getInstance();
            Calendar freeDate = Calendar.getInstance();

            freeDate.set(Calendar.YEAR, 2024);
            freeDate.set(Calendar.MONTH, Calendar.MAY);
            freeDate.set(Calendar.DATE, 1);
            freeDate.set(Calendar.HOUR_OF_DAY, 0);
            freeDate.set(Calendar.MINUTE, 0);
            freeDate.set(Calendar.SECOND, 0);
            freeDate.set(Calendar.MILLISECOND, 0);

            if(today.getTimeInMillis() < freeDate.getTimeInMillis()) {
                bPreview = false;
            } else {
                Gemini.isUserAPIKey();
                bPreview = false;
            }
        } else {
            bPreview = true;
        }

        return bPreview;
    }

    /**
     * Connection error text for the current service; null when the fragment has no context.
     */
    private String getServerErrorMessage() {
        String sMessage = null;
        if(getContext() == null) {
            return sMessage;
        }

        if(GeneralPrefs.isGemini(App.Prefs.General.getAISource())) {
            sMessage = getString(R.string.server_error_unable_to_connect_to_gemini);
        } else if(GeneralPrefs.isDeepSeek(App.Prefs.General.getAISource())) {
            sMessage = getString(R.string.server_error_unable_to_connect_to_deepseek);
        } else {
            sMessage = getString(R.string.server_error_unable_to_connect_to_chatgpt);
        }
        return sMessage;
    }

    private void onDebugTest() {
        if(App.Prefs.General.isDebugMode() == false) {
            return;
        }
    }

    /**
     * Shows a snackbar that stays until dismissed; its OK action opens the support screen.
     */
    private void onGeminiErrorResourceExhausted() {
        Log.d(TAG, "onGeminiErrorResourceExhausted()");

        if(binding == null)
            return;

        Snackbar snackbar = Snackbar.make(binding.getRoot(), R.string.gemini_error_resource_exhausted, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigate(R.id.SupportFragment);
            }
        });
        snackbar.show();
    }

    /**
     * Asks for a review once the launch count reaches 10, unless a review was already left or the
     * last prompt is under 7 days old. A stored prompt time of 0 counts as never prompted and
     * passes the 7-day check. Example: after a prompt at time T, the check passes again from T
     * plus 7 days.
     */
    private void checkLaunchCounterForDialog() {

        if (App.Prefs.General.hasLeftReview()) {
            Log.d(TAG, "checkLaunchCounterForDialog() User has already left a review");
            return;
        }

        if (App.Prefs.General.getLaunchCount() < 10) {
            Log.d(TAG, "checkLaunchCounterForDialog() LaunchCount = " + App.Prefs.General.getLaunchCount());
            return;
        }

        Calendar prompt = Calendar.getInstance();
        prompt.setTimeInMillis(App.Prefs.General.getLastReviewDialogPromptTime());
        prompt.add(Calendar.DATE, 7);

        if (prompt.getTimeInMillis() > System.currentTimeMillis()) {
            Log.d(TAG, "checkLaunchCounterForDialog() Already prompted within last 7 days (" + App.getDateTimeFormatCL(getContext()).format(App.Prefs.General.getLastReviewDialogPromptTime()) + ")");
            return;
        }

        Log.d(TAG, "checkLaunchCounterForDialog() Launching prompt for review (Last prompt: " + (App.Prefs.General.getLastReviewDialogPromptTime() == 0 ? "Never" : App.getDateTimeFormatCL(getContext()).format(App.Prefs.General.getLastReviewDialogPromptTime())) + ")");
        showDialogAskForReview();
    }

    /**
     * Stores the prompt time before building the dialog, so the 7-day wait starts even when no
     * dialog can be shown. Yes marks the review as left and opens the store. No asks what would
     * make the app better.
     */
    private void showDialogAskForReview() {
        Log.d(TAG, "showDialogAskForReview()");

        App.Prefs.General.setLastReviewDialogPromptTime(System.currentTimeMillis());
        App.Prefs.saveInBackground();

        Context context = getContext();
        if(context == null) {
            Log.d(TAG, "showDialogAskForReview() Unable to show dialog, invalid context");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_name);
        builder.setMessage(Utility.getString(getString(R.string.leave_a_review_prompt), getString(R.string.app_name)));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "showDialogAskForReview() Launching review intent");
                App.Prefs.General.setHasLeftReview(true);
                App.Prefs.saveInBackground();

                try {
                    Intent intent = App.getAppStoreIntent(getContext());
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "showDialogAskForReview()", e);
                }
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDialogWhatCanMakeItBetter();
            }
        });
        builder.show();
    }

    /**
     * Yes opens an email app with the support address and the app name in the subject and text,
     * and logs a failure to start it. No just closes the dialog.
     */
    private void showDialogWhatCanMakeItBetter() {
        Log.d(TAG, "showDialogWhatCanMakeItBetter()");

        Context context = getContext();
        if(context == null) {
            Log.d(TAG, "showDialogAskForReview() Unable to show dialog, invalid context");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.can_you_tell_us_what_would_make_it_better);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "showDialogWhatCanMakeItBetter() Launching email");

                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                    sendIntent.setData(Uri.parse("mailto:"));
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{App.getSupportEmail()});
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getContext().getString(R.string.app_name) + " Suggestions");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.app_name) + " Suggestions");
                    getContext().startActivity(sendIntent);
                } catch (Exception e) {
                    Log.e(TAG, "showDialogWhatCanMakeItBetter()", e);
                }
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    /**
     * Clears the voice cost, so the credits line counts only this typed exchange. It then sends
     * the text and empties the box. Empty text still reaches sendMessage, which passes it to
     * onDebugTest.
     */
    private void onButtonSend() {
        Log.d(TAG, "onButtonSend()");
        App.Prefs.General.getAISource();
        LastCreditsUsedVoice = 0;
        sendMessage(binding.editTextSend.getText().toString());
        binding.editTextSend.setText("");
    }

    /**
     * Reposts itself to the main thread when needed. It shows the trial email with a trailing
     * gmail suffix (its last 10 characters) removed, matched ignoring case. It hides the line when
     * nothing is left, so an email that is only the suffix also hides it.
     */
    private void updateAccountName() {

        if(isUIThread() == false) {
            m_handler.post(new Runnable() {
                public void run() {
                    updateAccountName();
                }
            });
            return;
        }

        Log.d(TAG, "updateAccountName()");
        if(binding != null) {
            String sEmail = App.Prefs.General.getTrialEmail();
            if(sEmail != null && sEmail.toLowerCase().endsWith("@gmail.com"))
                sEmail = sEmail.substring(0, sEmail.length() - 10);

            if(sEmail == null || sEmail.length() == 0) {
                binding.textViewAccount.setVisibility(View.GONE);
            } else {
                binding.textViewAccount.setText(sEmail);
                binding.textViewAccount.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the spinner from a fixed list of sources and selects the stored one. On a change it
     * stores the new source, updates model and key with the info snackbar, and saves prefs.
     * Choosing the stored source again does nothing, which covers the selection made by
     * selectCurrentAISourceItem.
     */
    private void setupSpinnerAISource() {

        ArrayList<AISourceOption> options = new ArrayList<>();
        options.add(new AISourceOption(GeneralPrefs.AI_SOURCE_CHATGPT_3_5, getString(R.string.ai_source_chatgpt_3_5)));
        options.add(new AISourceOption(GeneralPrefs.AI_SOURCE_CHATGPT_4o_MINI, getString(R.string.ai_source_chatgpt_4o_mini)));
        options.add(new AISourceOption(GeneralPrefs.AI_SOURCE_CHATGPT_o1_MINI, getString(R.string.ai_source_chatgpt_o1_mini)));
        options.add(new AISourceOption(GeneralPrefs.AI_SOURCE_GEMINI, getString(R.string.ai_source_gemini)));
        options.add(new AISourceOption(GeneralPrefs.AI_SOURCE_GEMINI_1_5_FLASH, getString(R.string.ai_source_gemini_1_5_flash)));
        options.add(new AISourceOption(GeneralPrefs.AI_SOURCE_GEMINI_2_0_FLASH, getString(R.string.ai_source_gemini_2_0_flash)));
        options.add(new AISourceOption(GeneralPrefs.AI_SOURCE_DEEPSEEK, getString(R.string.ai_source_deepseek)));

        AISourceSpinnerAdapter spinnerAdapter = new AISourceSpinnerAdapter(getContext(), options);
        binding.spinnerAISource.setAdapter(spinnerAdapter);
        selectCurrentAISourceItem();

        binding.spinnerAISource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                AISourceOption option = (AISourceOption)parent.getItemAtPosition(i);
                if(option != null) {
                    if(App.Prefs.General.getAISource() != option.ID) {
                        App.Prefs.General.setAISource(option.ID);
                        updateAISourceAndKey(true);
                        App.Prefs.saveInBackground();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Selects the entry whose ID matches the stored source; with no match, the spinner keeps its
     * current selection.
     */
    private void selectCurrentAISourceItem() {
        long lAISource = App.Prefs.General.getAISource();
        int iCount = binding.spinnerAISource.getCount();
        for(int i = 0; i < iCount; i++) {
            AISourceOption option = (AISourceOption)binding.spinnerAISource.getItemAtPosition(i);
            if(option.ID == lAISource) {
                binding.spinnerAISource.setSelection(i);
                break;
            }
        }
    }

    /**
     * Spinner entry pairing an AI source pref value with its label.
     */
    public static class AISourceOption {
        public long ID = 0;
        public String Name = null;

        public AISourceOption() {
        }

        public AISourceOption(long lID, String sName) {
            ID = lID;
            Name = sName;
        }
    }

    /**
     * Adapter over the option list. Positions out of range give a null item and id 0.
     */
    public static class AISourceSpinnerAdapter extends BaseAdapter {
        private Context m_cContext = null;
        private LayoutInflater m_inflater = null;

        public ArrayList<AISourceOption> Options = null;

        public AISourceSpinnerAdapter(Context cContext, ArrayList<AISourceOption> options) {
            m_cContext = cContext;
            Options = options;
            // The inflater comes from the context given here, so the adapter needs a non-null
            // context.
            m_inflater = LayoutInflater.from(getContext());
        }

        public int getCount() {
            return Options != null ? Options.size() : 0;
        }

        public Object getItem(int iPosition) {
            Object object = null;
            if(Options == null)
                return object;
            if(iPosition < 0)
                return object;
            if(iPosition >= Options.size())
                return object;

            object = Options.get(iPosition);
            return object;
        }

        public long getItemId(int iPosition) {
            long lID = 0;
            AISourceOption item = (AISourceOption)getItem(iPosition);
            if(item != null)
                lID = item.ID;
            return lID;
        }

        /**
         * Reuses the supplied row view when one is given. BaseAdapter's default getDropDownView
         * calls getView, so the dropdown rows use this same layout.
         */
        public View getView(int iPosition, View viewSupplied, ViewGroup viewParent) {
            final AISourceOption item = (AISourceOption)getItem(iPosition);

            if (viewSupplied == null)
                viewSupplied = m_inflater.inflate(R.layout.aisource_spinneritem, null);

            TextView textName = viewSupplied.findViewById(R.id.textName);
            textName.setText(item.Name);

            // One "$" per cost level of the model
            TextView textCost = viewSupplied.findViewById(R.id.textCost);
            String sCost = "";
            // Example: a source whose model has 2 cost symbols shows "$$", and 0 symbols shows an
            // empty string.
            int iSymbols = Conversations.getCostSymbols(Conversations.toModelFromAISource(item.ID));
            for(int i = 0; i < iSymbols; i++)
                sCost += "$";
            textCost.setText(sCost);

            return viewSupplied;
        }

        private Context getContext() {
            return m_cContext;
        }
    }
}
