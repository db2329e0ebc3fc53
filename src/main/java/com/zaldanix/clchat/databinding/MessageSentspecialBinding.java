/*
 * Binds the message_sentspecial layout, a LinearLayout root with one required TextView, through
 * the same inflate-then-bind path as the other bindings.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;

public final class MessageSentspecialBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView textViewMessage;

    private MessageSentspecialBinding(@NonNull LinearLayout rootView,
                                      @NonNull TextView textViewMessage) {
        this.rootView = rootView;
        this.textViewMessage = textViewMessage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MessageSentspecialBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MessageSentspecialBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent,
                                                    boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout's root rather than parent;
        // attaching happens next and needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.message_sentspecial, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MessageSentspecialBinding bind(@NonNull View rootView) {
        // With one view there is no chain of lookups, so the check and the error are inline; the
        // message names the textViewMessage resource when it is absent.
        int id = R.id.textViewMessage;
        TextView textViewMessage = ViewBindings.findChildViewById(rootView, id);
        if (textViewMessage == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The cast requires the bound root to be a LinearLayout; otherwise ClassCastException
        // follows the successful lookup.
        return new MessageSentspecialBinding((LinearLayout) rootView, textViewMessage);
    }
}
