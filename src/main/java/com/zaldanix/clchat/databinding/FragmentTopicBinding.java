/*
 * Wraps the fragment_topic layout, whose root is a LinearLayout, in an object whose final fields
 * reference 23 of its descendant views. Both inflate overloads inflate the layout and pass the
 * result to bind. Callers can also use bind on a tree they inflated themselves. bind resolves the
 * 23 ids one after another and builds the binding only when every lookup returns a view, so no
 * field is ever null. The first missing id aborts with an exception naming it, and the fields are
 * set once in the private constructor and never reassigned.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;

public final class FragmentTopicBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button buttonAISource;

    @NonNull
    public final Button buttonSend;

    /**
     * This is always a different object from rootView: it is a ConstraintLayout, while the root
     * must cast to LinearLayout, so one view could not pass both casts.
     */
    @NonNull
    public final ConstraintLayout constraintMain;

    @NonNull
    public final EditText editTextSend;

    @NonNull
    public final ImageView imageMain;

    @NonNull
    public final LinearLayout layoutListening;

    @NonNull
    public final LinearLayout layoutSuggestions;

    @NonNull
    public final LinearLayout layoutText;

    @NonNull
    public final LinearLayout layoutTopPanelLeft;

    /**
     * Declared as RelativeLayout despite the linearLayout prefix, so the layout must use a
     * RelativeLayout for this id or the assignment in bind fails with ClassCastException.
     */
    @NonNull
    public final RelativeLayout linearLayoutBottomInput;

    @NonNull
    public final LinearLayout linearLayoutMessages;

    /**
     * Typed as NestedScrollView, so the view with this id must be that class or a subclass for the
     * assignment in bind to succeed.
     */
    @NonNull
    public final NestedScrollView scrollViewMessages;

    @NonNull
    public final Spinner spinnerAISource;

    /**
     * The seven textDebug fields are plain TextViews and, like every other field, are required, so
     * a layout variant without them cannot be bound.
     */
    @NonNull
    public final TextView textDebugAverageAmplitude;

    @NonNull
    public final TextView textDebugAverageLatencyCompletions;

    @NonNull
    public final TextView textDebugAverageLatencySpeechToText;

    @NonNull
    public final TextView textDebugAverageLatencyTextToSpeech;

    @NonNull
    public final TextView textDebugCurrentAmplitude;

    @NonNull
    public final TextView textDebugLastSpeechAmplitude;

    @NonNull
    public final TextView textDebugTargetAmplitude;

    @NonNull
    public final TextView textListening;

    @NonNull
    public final TextView textViewAccount;

    @NonNull
    public final TextView textViewCredits;

    /**
     * Parameters follow the field declarations and the lookup order in bind. Many share a type, so
     * swapping two TextViews in a call would compile and assign each to the other's field.
     */
    private FragmentTopicBinding(@NonNull LinearLayout rootView, @NonNull Button buttonAISource,
                                 @NonNull Button buttonSend, @NonNull ConstraintLayout constraintMain,
                                 @NonNull EditText editTextSend, @NonNull ImageView imageMain,
                                 @NonNull LinearLayout layoutListening, @NonNull LinearLayout layoutSuggestions,
                                 @NonNull LinearLayout layoutText, @NonNull LinearLayout layoutTopPanelLeft,
                                 @NonNull RelativeLayout linearLayoutBottomInput,
                                 @NonNull LinearLayout linearLayoutMessages,
                                 @NonNull NestedScrollView scrollViewMessages,
                                 @NonNull Spinner spinnerAISource, @NonNull TextView textDebugAverageAmplitude,
                                 @NonNull TextView textDebugAverageLatencyCompletions,
                                 @NonNull TextView textDebugAverageLatencySpeechToText,
                                 @NonNull TextView textDebugAverageLatencyTextToSpeech,
                                 @NonNull TextView textDebugCurrentAmplitude,
                                 @NonNull TextView textDebugLastSpeechAmplitude,
                                 @NonNull TextView textDebugTargetAmplitude, @NonNull TextView textListening,
                                 @NonNull TextView textViewAccount, @NonNull TextView textViewCredits) {
        this.rootView = rootView;
        this.buttonAISource = buttonAISource;
        this.buttonSend = buttonSend;
        this.constraintMain = constraintMain;
        this.editTextSend = editTextSend;
        this.imageMain = imageMain;
        this.layoutListening = layoutListening;
        this.layoutSuggestions = layoutSuggestions;
        this.layoutText = layoutText;
        this.layoutTopPanelLeft = layoutTopPanelLeft;
        this.linearLayoutBottomInput = linearLayoutBottomInput;
        this.linearLayoutMessages = linearLayoutMessages;
        this.scrollViewMessages = scrollViewMessages;
        this.spinnerAISource = spinnerAISource;
        this.textDebugAverageAmplitude = textDebugAverageAmplitude;
        this.textDebugAverageLatencyCompletions = textDebugAverageLatencyCompletions;
        this.textDebugAverageLatencySpeechToText = textDebugAverageLatencySpeechToText;
        this.textDebugAverageLatencyTextToSpeech = textDebugAverageLatencyTextToSpeech;
        this.textDebugCurrentAmplitude = textDebugCurrentAmplitude;
        this.textDebugLastSpeechAmplitude = textDebugLastSpeechAmplitude;
        this.textDebugTargetAmplitude = textDebugTargetAmplitude;
        this.textListening = textListening;
        this.textViewAccount = textViewAccount;
        this.textViewCredits = textViewCredits;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the LinearLayout handed to bind; after inflate with attachToParent true, it is
        // also the child just added to parent.
        return rootView;
    }

    @NonNull
    public static FragmentTopicBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attachment, so the returned root is detached and its
        // declared layout parameters are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentTopicBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false because true would make inflate return parent rather than the
        // layout's own root, which bind needs; a non-null parent still lets the inflater build
        // layout parameters for the root.
        View root = inflater.inflate(R.layout.fragment_topic, parent, false);
        if (attachToParent) {
            // attachToParent true requires a non-null parent. addView runs before bind, so if bind
            // then throws, the inflated view stays attached to parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentTopicBinding bind(@NonNull View rootView) {
        // Each lookup breaks out to the error below with the id of the first missing view.
        int id;
        // Worked case: with every view present except textViewCredits, the 22 earlier lookups
        // succeed, id ends as R.id.textViewCredits, and the break skips the constructor call.
        missingId: {
            id = R.id.buttonAISource;
            Button buttonAISource = ViewBindings.findChildViewById(rootView, id);
            if (buttonAISource == null) {
                break missingId;
            }

            id = R.id.buttonSend;
            Button buttonSend = ViewBindings.findChildViewById(rootView, id);
            if (buttonSend == null) {
                break missingId;
            }

            id = R.id.constraintMain;
            ConstraintLayout constraintMain = ViewBindings.findChildViewById(rootView, id);
            if (constraintMain == null) {
                break missingId;
            }

            id = R.id.editTextSend;
            EditText editTextSend = ViewBindings.findChildViewById(rootView, id);
            if (editTextSend == null) {
                break missingId;
            }

            id = R.id.imageMain;
            ImageView imageMain = ViewBindings.findChildViewById(rootView, id);
            if (imageMain == null) {
                break missingId;
            }

            id = R.id.layoutListening;
            LinearLayout layoutListening = ViewBindings.findChildViewById(rootView, id);
            if (layoutListening == null) {
                break missingId;
            }

            id = R.id.layoutSuggestions;
            LinearLayout layoutSuggestions = ViewBindings.findChildViewById(rootView, id);
            if (layoutSuggestions == null) {
                break missingId;
            }

            id = R.id.layoutText;
            LinearLayout layoutText = ViewBindings.findChildViewById(rootView, id);
            if (layoutText == null) {
                break missingId;
            }

            id = R.id.layoutTopPanelLeft;
            LinearLayout layoutTopPanelLeft = ViewBindings.findChildViewById(rootView, id);
            if (layoutTopPanelLeft == null) {
                break missingId;
            }

            id = R.id.linearLayoutBottomInput;
            RelativeLayout linearLayoutBottomInput = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutBottomInput == null) {
                break missingId;
            }

            id = R.id.linearLayoutMessages;
            LinearLayout linearLayoutMessages = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutMessages == null) {
                break missingId;
            }

            id = R.id.scrollViewMessages;
            NestedScrollView scrollViewMessages = ViewBindings.findChildViewById(rootView, id);
            if (scrollViewMessages == null) {
                break missingId;
            }

            id = R.id.spinnerAISource;
            Spinner spinnerAISource = ViewBindings.findChildViewById(rootView, id);
            if (spinnerAISource == null) {
                break missingId;
            }

            // The seven textDebug lookups sit between spinnerAISource and textListening. Without
            // textDebugCurrentAmplitude, the error names it even when textViewAccount is also
            // absent, because the later lookup never runs.
            id = R.id.textDebugAverageAmplitude;
            TextView textDebugAverageAmplitude = ViewBindings.findChildViewById(rootView, id);
            if (textDebugAverageAmplitude == null) {
                break missingId;
            }

            id = R.id.textDebugAverageLatencyCompletions;
            TextView textDebugAverageLatencyCompletions = ViewBindings.findChildViewById(rootView, id);
            if (textDebugAverageLatencyCompletions == null) {
                break missingId;
            }

            id = R.id.textDebugAverageLatencySpeechToText;
            TextView textDebugAverageLatencySpeechToText = ViewBindings.findChildViewById(rootView, id);
            if (textDebugAverageLatencySpeechToText == null) {
                break missingId;
            }

            id = R.id.textDebugAverageLatencyTextToSpeech;
            TextView textDebugAverageLatencyTextToSpeech = ViewBindings.findChildViewById(rootView, id);
            if (textDebugAverageLatencyTextToSpeech == null) {
                break missingId;
            }

            id = R.id.textDebugCurrentAmplitude;
            TextView textDebugCurrentAmplitude = ViewBindings.findChildViewById(rootView, id);
            if (textDebugCurrentAmplitude == null) {
                break missingId;
            }

            id = R.id.textDebugLastSpeechAmplitude;
            TextView textDebugLastSpeechAmplitude = ViewBindings.findChildViewById(rootView, id);
            if (textDebugLastSpeechAmplitude == null) {
                break missingId;
            }

            id = R.id.textDebugTargetAmplitude;
            TextView textDebugTargetAmplitude = ViewBindings.findChildViewById(rootView, id);
            if (textDebugTargetAmplitude == null) {
                break missingId;
            }

            id = R.id.textListening;
            TextView textListening = ViewBindings.findChildViewById(rootView, id);
            if (textListening == null) {
                break missingId;
            }

            id = R.id.textViewAccount;
            TextView textViewAccount = ViewBindings.findChildViewById(rootView, id);
            if (textViewAccount == null) {
                break missingId;
            }

            id = R.id.textViewCredits;
            TextView textViewCredits = ViewBindings.findChildViewById(rootView, id);
            if (textViewCredits == null) {
                break missingId;
            }

            // The cast requires the bound root to be a LinearLayout; it is checked only after all
            // 23 lookups succeed, and a wrong root type gives ClassCastException rather than the
            // missing-view error.
            return new FragmentTopicBinding((LinearLayout) rootView, buttonAISource, buttonSend,
                    constraintMain, editTextSend, imageMain, layoutListening, layoutSuggestions,
                    layoutText, layoutTopPanelLeft, linearLayoutBottomInput, linearLayoutMessages,
                    scrollViewMessages, spinnerAISource, textDebugAverageAmplitude,
                    textDebugAverageLatencyCompletions, textDebugAverageLatencySpeechToText,
                    textDebugAverageLatencyTextToSpeech, textDebugCurrentAmplitude,
                    textDebugLastSpeechAmplitude, textDebugTargetAmplitude, textListening,
                    textViewAccount, textViewCredits);
        }
        // getResourceName yields "package:id/name", for example
        // "com.zaldanix.clchat:id/buttonSend" when buttonAISource is found but buttonSend is
        // absent.
        String missingId = rootView.getResources().getResourceName(id);
        // bind never returns null: it returns a binding with all fields set, or it throws this
        // exception, whose message ends with the failing id's resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
