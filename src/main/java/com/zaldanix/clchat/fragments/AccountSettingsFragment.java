/*
 * Settings screen for the account email, password and public ID kept in App.Prefs.General;
 * loadSettings and saveSettings copy values between those prefs and the text fields. Tapping Login
 * saves the fields, then looks the user up on a background thread and posts the outcome through
 * the inherited m_handler. On success it reports the result and may fill in the public ID; on
 * failure it offers to create the user, which runs on another thread and posts its own message.
 * Both background paths read credentials from the prefs, not from the fields.
 */
package com.zaldanix.clchat.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.databinding.FragmentAccountSettingsBinding;
import com.zaldanix.clchat.helpers.AppAccountHelper;
import com.zaldanix.clchat.helpers.AppAccountHelper.AppUser;
import com.zaldanix.clchat.helpers.Log;

public class AccountSettingsFragment extends BaseSettingsFragment {
    private static final String TAG = "AccountSettingsFragment";
    
    /**
     * The user interface elements.
     */
    private FragmentAccountSettingsBinding binding = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base result is ignored; this fragment's view is the binding root returned below.
        super.onCreateView(inflater, container, savedInstanceState);
        
        // loadSettings, saveSettings and the login callbacks all dereference binding, so none of
        // them may run before this assignment.
        binding = FragmentAccountSettingsBinding.inflate(inflater, container, false);
        
        binding.buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLogin();
            }
        });
        
        return binding.getRoot();
    }
    
	@Override
	protected void loadSettings() {
	    super.loadSettings();

        binding.editTextEmail.setText(App.Prefs.General.getAccountEmail());
        binding.editTextPassword.setText(App.Prefs.General.getAccountPassword());
        binding.editTextPublicID.setText(App.Prefs.General.getAccountPublicID());
	}

	@Override
	protected void saveSettings() {
	    super.saveSettings();
	    
        // Field text is stored as is, with no validation, so an empty field stores an empty
        // string.
        App.Prefs.General.setAccountEmail(binding.editTextEmail.getText().toString());
        App.Prefs.General.setAccountPassword(binding.editTextPassword.getText().toString());
        App.Prefs.General.setAccountPublicID(binding.editTextPublicID.getText().toString());
	}

	/**
	 * Called when the user taps the Login button.
	 */
	private void onLogin() {
	    Log.d(TAG, "onLogin()");
	    
	    // Saving first is required because the thread below reads email and password from
	    // App.Prefs, so unsaved edits in the fields would otherwise be ignored.
	    saveSettings();
	    
	    Thread pThread = new Thread() {
            @Override
            public void run() {
                super.run();
                
                // A null user from the lookup is treated as a failed login below.
                AppUser user = AppAccountHelper.getUser(App.Prefs.General.getAccountEmail(), App.Prefs.General.getAccountPassword());
                
                // Results go back through m_handler, and the fragment may have lost its context
                // meanwhile, so the check below drops the result in that case.
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if( getContext() == null ) {
                            Log.d(TAG, "onLogin() failed to display message, invalid context");
                            return; //Nothing to do
                        }
                        
                        if( user != null ) onLoginSuccessful(user);
                        else            onLoginFailed();
                    }
                });
            }
        };
        pThread.start();
	}
	
	/**
	 * Called when the user has successfully logged into the system.
	 */
	private void onLoginSuccessful(AppUser user) {
	    Log.d(TAG, "onLoginSuccessful()");
	    
	    showMessage(getString(R.string.login_successful));
	    
	    // The server's public ID is taken only if it is non-empty and the stored one is null or
	    // empty. For example, stored "" and server "abc" sets "abc", while stored "xyz" is kept.
	    if( user.PublicID != null && user.PublicID.length() > 0 && (App.Prefs.General.getAccountPublicID() == null || App.Prefs.General.getAccountPublicID().length() == 0)) {
	        App.Prefs.General.setAccountPublicID(user.PublicID);
	        App.Prefs.saveInBackground();
	        
	        // The field is updated too, because a later saveSettings writes the field back to
	        // prefs and would otherwise store the old empty ID.
	        binding.editTextPublicID.setText(user.PublicID);
	    }
	}
	
	/**
	 * Called when the user cannot login into the system.
	 */
	private void onLoginFailed() {
	    Log.d(TAG, "onLoginFailed()");
	    Context context = getContext();
	    if( context == null ) {
	        Log.d(TAG, "onLoginFailed() Unable to show dialog, invalid context");
	        return;
	    }
	    
	    // AlertDialog.Builder needs a live Context, hence the null check above.
	    AlertDialog.Builder builder  = new AlertDialog.Builder(context);
        builder.setMessage(R.string.user_not_found);
        builder.setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                createUser();
            }
        });
        // A null listener means Cancel just closes the dialog without creating a user.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
	}
	
	/**
	 * Called to create a new user with the current app prefs.
	 */
	private void createUser() {
	    Log.d(TAG, "createUser()");
	    
        Thread pThread = new Thread() {
            @Override
            public void run() {
                super.run();

                // The new user is built from the saved prefs, including the account name, which
                // has no field on this screen.
                AppUser user = new AppUser();
                user.Email = App.Prefs.General.getAccountEmail();
                user.Password = App.Prefs.General.getAccountPassword();
                user.PublicID = App.Prefs.General.getAccountPublicID();
                user.Name = App.Prefs.General.getAccountName();
                
                // The boolean from updateUser selects which message is shown once the result is
                // posted back.
                final boolean bResult = AppAccountHelper.updateUser(user);
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if( getContext() == null ) {
                            Log.d(TAG, "createUser() failed to display message, invalid context");
                            return; //Nothing to do
                        }
                        
                        if( bResult ) showMessage(getString(R.string.user_created));
                        else          showMessage(getString(R.string.failed_to_create_user));
                    }
                });
            }
        };
        pThread.start();
	    
	}
}
