package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;

/**
 * Typed handle on the views of R.layout.fragment_account_settings. Only bind() builds one, and
 * only after every view below has been found, so no field is ever null.
 */
public final class FragmentAccountSettingsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatButton buttonLogin;

    @NonNull
    public final EditText editTextEmail;

    @NonNull
    public final EditText editTextPassword;

    @NonNull
    public final EditText editTextPublicID;

    /**
     * The argument order must match the call in bind(). The three EditTexts share a type, so a
     * swap still compiles.
     */
    private FragmentAccountSettingsBinding(@NonNull LinearLayout rootView,
                                           @NonNull AppCompatButton buttonLogin, @NonNull EditText editTextEmail,
                                           @NonNull EditText editTextPassword, @NonNull EditText editTextPublicID) {
        this.rootView = rootView;
        this.buttonLogin = buttonLogin;
        this.editTextEmail = editTextEmail;
        this.editTextPassword = editTextPassword;
        this.editTextPublicID = editTextPublicID;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAccountSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAccountSettingsBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false makes the returned view the layout's own root;
        // the parent still supplies the layout params.
        View root = inflater.inflate(R.layout.fragment_account_settings, parent, false);
        // When attachToParent is true, parent must be non-null or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAccountSettingsBinding bind(@NonNull View rootView) {
        // Each lookup breaks out to the error below with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.buttonLogin;
            AppCompatButton buttonLogin = ViewBindings.findChildViewById(rootView, id);
            if (buttonLogin == null) {
                break missingId;
            }

            id = R.id.editTextEmail;
            EditText editTextEmail = ViewBindings.findChildViewById(rootView, id);
            if (editTextEmail == null) {
                break missingId;
            }

            id = R.id.editTextPassword;
            EditText editTextPassword = ViewBindings.findChildViewById(rootView, id);
            if (editTextPassword == null) {
                break missingId;
            }

            id = R.id.editTextPublicID;
            EditText editTextPublicID = ViewBindings.findChildViewById(rootView, id);
            if (editTextPublicID == null) {
                break missingId;
            }

            // The inflated root itself must be a LinearLayout; any other root type throws
            // ClassCastException at this cast.
            return new FragmentAccountSettingsBinding((LinearLayout) rootView, buttonLogin,
                    editTextEmail, editTextPassword, editTextPublicID);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
