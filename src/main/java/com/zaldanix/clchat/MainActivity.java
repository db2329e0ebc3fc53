/*
 * Hosts every screen in one navigation host and acts as the hub between the bottom bar and
 * whichever fragment resumed most recently. A fragment reports in through onFragmentAttached and
 * becomes the target of the microphone, speaking and permission actions. It then reports its
 * microphone and speaking states back through the listener callbacks, which update the bar icons.
 * A main-thread timer stops listening once a whole delay passes with no speech sent and nothing
 * speaking. The activity also keeps the calibration flag and the shared progress bar that
 * fragments drive.
 */
package com.zaldanix.clchat;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.snackbar.Snackbar;
import com.zaldanix.clchat.databinding.NavigationSideBinding;
import com.zaldanix.clchat.fragments.BaseFragment;
import com.zaldanix.clchat.helpers.FontScaleHelper;
import com.zaldanix.clchat.helpers.Log;
import com.zaldanix.clchat.helpers.SpeechRecognition;
import com.zaldanix.clchat.prefs.GeneralPrefs;

import java.text.NumberFormat;

/**
 * The one activity of the app. It hosts the fragments in its NavHostFragment, with the side
 * drawer, the bottom bar (categories, microphone, speaking, chat) and the progress indicator.
 */
public class MainActivity extends AppCompatActivity implements BaseFragment.OnMicrophoneListener, BaseFragment.OnSpeakingListener
{
	private static final String TAG = "MainActivity";

	private NavController m_navController = null;
	private DrawerLayout m_drawerLayout = null;
	private NavigationSideBinding m_navigationSide = null;
	private ProgressBar m_progress = null;
	/**
	 * The fragment that last called onFragmentAttached; it is null until the first one does, and
	 * every microphone or speaking action is skipped while it is null.
	 */
	private BaseFragment m_currentFragment = null;
	/**
	 * Mirrors the last state reported to onMicrophoneState, so the bar button knows whether a tap
	 * should start or stop listening.
	 */
	private BaseFragment.MicrophoneState m_microphoneState = BaseFragment.MicrophoneState.Off;
	/**
	 * Read by the auto-disable timer so the microphone is not turned off while a reply is still
	 * being spoken.
	 */
	private BaseFragment.SpeakingState m_speakingState = BaseFragment.SpeakingState.Off;
	/**
	 * Set by a long press on the microphone and cleared only by stopMicrophoneCalibration.
	 */
	private boolean m_bCalibratingMicrophone = false;
	private Snackbar m_snackbarCalibrate = null;
	/**
	 * Must be registered in onCreate, because AndroidX requires result launchers to be registered
	 * before the activity is started.
	 */
	private ActivityResultLauncher<String> m_recordAudioLauncher = null;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	/**
	 * The recogniser's sent count when the timer was scheduled; a different count when it fires
	 * means speech was sent in the meantime.
	 */
	private long m_lAutoDisableSentIndex = 0;

	/**
	 * Stops listening when no speech was sent since it was scheduled, otherwise waits again.
	 */
	private final Runnable m_autoDisableMicrophone = new Runnable()
	{
		@Override
		public void run()
		{
			// For example, if the timer was scheduled at count 7 and the count is now 8, or if
			// speech is still playing, it waits one more full delay from the new count.
			if (SpeechRecognition.getSentIndex() != m_lAutoDisableSentIndex || m_speakingState != BaseFragment.SpeakingState.Off)
				startAutoDisableMicrophone();
			else if (m_currentFragment != null)
			{
				Log.d(TAG, "Microphone auto-disabled");
				m_currentFragment.stopListening();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		m_drawerLayout = findViewById(R.id.drawerLayout);
		// The app name serves as both the open and the close description for accessibility.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, m_drawerLayout, toolbar, R.string.app_name, R.string.app_name);
		m_drawerLayout.addDrawerListener(toggle);
		// Refreshes the header on every open, so credits or account details changed since onCreate
		// are shown.
		m_drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener()
		{
			@Override
			public void onDrawerOpened(View drawerView)
			{
				updateNavigationSide();
			}
		});
		toggle.syncState();

		// The layout must hold a NavHostFragment with this id, or the cast or the following call
		// fails.
		NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main);
		m_navController = navHostFragment.getNavController();
		// Each screen's label is the title; the topic screen then sets its own as it loads
		m_navController.addOnDestinationChangedListener((controller, destination, arguments) -> getSupportActionBar().setTitle(destination.getLabel()));
		m_progress = findViewById(R.id.progress);

		// Side drawer
		m_navigationSide = NavigationSideBinding.bind(findViewById(R.id.navigationSide));
		setDrawerDestination(m_navigationSide.buttonLayoutCategories, R.id.CategoriesListFragment);
		setDrawerDestination(m_navigationSide.buttonLayoutHistory, R.id.HistoriesListFragment);
		setDrawerDestination(m_navigationSide.buttonLayoutAudioSettings, R.id.AudioSettingsFragment);
		setDrawerDestination(m_navigationSide.buttonLayoutAccountSettings, R.id.AccountSettingsFragment);
		setDrawerDestination(m_navigationSide.buttonLayoutBuyCredits, R.id.BuyCreditsFragment);
		setDrawerDestination(m_navigationSide.buttonLayoutHelp, R.id.SupportFragment);
		updateNavigationSide();

		// Bottom bar
		findViewById(R.id.imageViewBottomBarCategories).setOnClickListener(v -> m_navController.navigate(R.id.CategoriesListFragment));
		findViewById(R.id.imageViewBottomBarChat).setOnClickListener(v -> {
			// Back to the topic screen in the back stack, or a new one if there is none
			if (m_navController.popBackStack(R.id.TopicFragment, false) == false)
				m_navController.navigate(R.id.TopicFragment);
		});
		findViewById(R.id.imageViewBottomBarMicrophone).setOnClickListener(v -> {
			// Only Off starts listening; any other state, Preparing included, stops it.
			if (m_microphoneState == BaseFragment.MicrophoneState.Off)
				startListening();
			else if (m_currentFragment != null)
				m_currentFragment.stopListening();
		});
		// Returning true consumes the long press, so the click handler does not also toggle the
		// microphone.
		findViewById(R.id.imageViewBottomBarMicrophone).setOnLongClickListener(v -> {
			startMicrophoneCalibration();
			return true;
		});
		findViewById(R.id.imageViewBottomBarSpeaking).setOnClickListener(v -> {
			if (m_currentFragment != null)
				m_currentFragment.stopSpeaking();
		});

		// Runs after the permission dialog and starts listening only if access was granted; a
		// denial does nothing.
		m_recordAudioLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), bGranted -> {
			if (bGranted && m_currentFragment != null)
				m_currentFragment.startListening();
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		App.verifyVolume(this, true);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		App.updateAppVolume(this, true);
	}

	/**
	 * The drawer is closed before navigating, so the new screen is not left behind an open drawer.
	 */
	private void setDrawerDestination(View button, final int iDestinationID)
	{
		button.setOnClickListener(v -> {
			m_drawerLayout.closeDrawers();
			m_navController.navigate(iDestinationID);
		});
	}

	/**
	 * Shows the account, credits and version in the side drawer's header.
	 */
	private void updateNavigationSide()
	{
		String sName = App.Prefs.General.getAccountName();
		String sEmail = App.Prefs.General.getAccountEmail();
		// Falls back from the name to the email and then to an empty string, so substring below
		// never sees null.
		String sInitials = (sName != null && sName.length() > 0 ? sName : (sEmail != null ? sEmail : ""));

		m_navigationSide.textViewName.setText(sName);
		m_navigationSide.textViewEmail.setText(sEmail);
		m_navigationSide.textViewPublicID.setText(App.Prefs.General.getAccountPublicID());
		// A name of "zed" shows "Z"; when both name and email are empty the initials are left
		// blank.
		m_navigationSide.textViewInitials.setText(sInitials.length() > 0 ? sInitials.substring(0, 1).toUpperCase() : "");
		m_navigationSide.textViewAccountType.setText(App.Prefs.General.getAccountType() == GeneralPrefs.ACCOUNT_TYPE_PAY_AS_YOU_GO ? R.string.account_type_pay_as_you_go : R.string.account_type_free);
		// The cast to long drops any fraction, and the locale format adds grouping, so 1234.9
		// credits reads "1,234" in English.
		m_navigationSide.textViewCredits.setText(getString(R.string.credits) + ": " + NumberFormat.getInstance().format((long)App.Prefs.General.getCredits()));
		m_navigationSide.textVersion.setText(App.getAppName(this, true, true));
	}

	/**
	 * Called by each fragment as it resumes: it becomes the current fragment and reports its
	 * microphone and speaking states here.
	 */
	public void onFragmentAttached(BaseFragment fragment)
	{
		Log.d(TAG, "onFragmentAttached(" + fragment.getClass().getSimpleName() + ")");
		m_currentFragment = fragment;
		fragment.setMicrophoneListener(this);
		fragment.setSpeakingListener(this);

		// The flag is cleared before listening starts, so only the first fragment that attaches
		// after launch starts the microphone.
		if (App.isListenOnLaunch())
		{
			App.clearListenOnLaunch();
			startListening();
		}
	}

	/**
	 * Asks for the microphone permission first if it is not granted yet.
	 */
	private void startListening()
	{
		if (m_currentFragment == null)
			return;

		if (App.hasPermission(this, Manifest.permission.RECORD_AUDIO))
			m_currentFragment.startListening();
		else
			m_recordAudioLauncher.launch(Manifest.permission.RECORD_AUDIO);
	}

	@Override
	public void onMicrophoneState(BaseFragment.MicrophoneState state)
	{
		Log.d(TAG, "onMicrophoneState(" + state + ")");
		// This compares against the previous state, so it must run before the assignment below.
		// Off cancels the timer, and leaving Off starts it. A change between two active states
		// leaves the running timer alone.
		if (state == BaseFragment.MicrophoneState.Off)
			m_handler.removeCallbacks(m_autoDisableMicrophone);
		else if (m_microphoneState == BaseFragment.MicrophoneState.Off)
			startAutoDisableMicrophone();
		m_microphoneState = state;

		ImageView imageMicrophone = findViewById(R.id.imageViewBottomBarMicrophone);
		if (state == BaseFragment.MicrophoneState.Off)
			imageMicrophone.setImageResource(R.drawable.microphone_select);
		else if (state == BaseFragment.MicrophoneState.Preparing)
			imageMicrophone.setImageResource(R.drawable.microphone);
		else
			imageMicrophone.setImageResource(R.drawable.microphone_active);
	}

	@Override
	public void onSpeakingState(BaseFragment.SpeakingState state)
	{
		Log.d(TAG, "onSpeakingState(" + state + ")");
		m_speakingState = state;

		// The speaking row is shown for any state other than Off, and only Playing gets the active
		// icon.
		findViewById(R.id.layoutSpeaking).setVisibility(state == BaseFragment.SpeakingState.Off ? View.GONE : View.VISIBLE);
		((ImageView) findViewById(R.id.imageViewBottomBarSpeaking)).setImageResource(state == BaseFragment.SpeakingState.Playing ? R.drawable.gpt_microphone_active : R.drawable.gpt_microphone);
	}

	private void startAutoDisableMicrophone()
	{
		// Removing any pending run first keeps at most one timer queued, so a restart pushes the
		// deadline back.
		m_handler.removeCallbacks(m_autoDisableMicrophone);
		m_lAutoDisableSentIndex = SpeechRecognition.getSentIndex();
		m_handler.postDelayed(m_autoDisableMicrophone, App.Prefs.Audio.getAutoDisableMicMS());
	}

	public BaseFragment.MicrophoneState getMicrophoneState()
	{
		return m_microphoneState;
	}

	/**
	 * The next speech recognised sets the target amplitude of the microphone.
	 */
	private void startMicrophoneCalibration()
	{
		// The snackbar is indefinite and stays until stopMicrophoneCalibration dismisses it.
		m_bCalibratingMicrophone = true;
		m_snackbarCalibrate = Snackbar.make(m_drawerLayout, R.string.speak_aloud_to_calibrate_your_microphone, Snackbar.LENGTH_INDEFINITE);
		m_snackbarCalibrate.show();
		// Listening is started only when the microphone is off, so a session already running is
		// reused for calibration.
		if (m_microphoneState == BaseFragment.MicrophoneState.Off)
			startListening();
	}

	public boolean isCalibratingMicrophone()
	{
		return m_bCalibratingMicrophone;
	}

	public void stopMicrophoneCalibration()
	{
		// With no calibration running, this only resets the flag, because the snackbar is already
		// null.
		m_bCalibratingMicrophone = false;
		if (m_snackbarCalibrate != null)
			m_snackbarCalibrate.dismiss();
		m_snackbarCalibrate = null;
	}

	public void showProgress()
	{
		m_progress.setIndeterminate(true);
		m_progress.setVisibility(View.VISIBLE);
	}

	/**
	 * For example, 3 of 10 fills the bar 30 percent and puts the message in the toolbar subtitle.
	 */
	public void showProgress(int iProgress, int iMax, String sMessage)
	{
		m_progress.setIndeterminate(false);
		m_progress.setMax(iMax);
		m_progress.setProgress(iProgress);
		m_progress.setVisibility(View.VISIBLE);
		getSupportActionBar().setSubtitle(sMessage);
	}

	public void hideProgress()
	{
		m_progress.setVisibility(View.GONE);
		// Clears the subtitle that the determinate showProgress may have set.
		getSupportActionBar().setSubtitle(null);
	}

	public boolean isProgressVisibile()
	{
		return m_progress.getVisibility() == View.VISIBLE;
	}

	/**
	 * Scales the text of every view by the font scale setting. The messages of a topic are left
	 * out: they are scaled as they are added.
	 */
	public void scaleFonts()
	{
		// The font scale setting is truncated to an int, and the messages layout is passed as the
		// one id to skip.
		FontScaleHelper.scaleFonts(findViewById(R.id.drawerLayout), (int) App.Prefs.General.getFontScale(), new int[] { R.id.linearLayoutMessages });
	}
}
