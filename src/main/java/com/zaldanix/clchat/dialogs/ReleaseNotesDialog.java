package com.zaldanix.clchat.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.helpers.Log;
import com.zaldanix.clchat.helpers.Utility;

public class ReleaseNotesDialog extends Dialog {
  private static final String TAG = "ReleaseNotesDialog";

  /**
   * The webview where we display the app's release notes.
   */
  private WebView  m_cWebViewReleaseNotes = null;

  /**
   * A text box that shows a header or title for the release notes.  
   */
  private TextView m_cTextViewHeader = null;
  
  /**
   * The release notes.
   */
  private String   m_sReleaseNotes = null;
  
  /**
   * The button that closes the dialog.
   */
  private Button   m_cButtonOK = null;
  
  /**
   * Initialize this object for use within the "context".
   */
  public ReleaseNotesDialog(Context context) {
      super(context);
  }

  /* (non-Javadoc)
   * @see android.app.Dialog#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    m_sReleaseNotes = Utility.getAssetAsString(getContext(), "releasenotes.txt");
    // CRLF is converted to LF so the same text results whichever line endings the asset was saved
    // with.
    m_sReleaseNotes = m_sReleaseNotes.replace("\r\n", "\n");
    // Only the exact "<h2>AppName</h2>" marker is replaced; every other heading passes through
    // unchanged.
    m_sReleaseNotes = m_sReleaseNotes.replace("<h2>AppName</h2>", "<h2>" + App.getAppName(getContext(), true, true) + "</h2>"); 

    // initializeView calls requestWindowFeature, so no content view may be set before this call.
    initializeView();
  }

  /**
   * After the window is configured this code prepares each control.
   */
  protected void initializeView() {
      // Any failure while building the view is logged and swallowed. The dialog then shows with
      // only the parts set up so far.
      try {
      	requestWindowFeature(Window.FEATURE_NO_TITLE);
          setContentView(R.layout.releasenotes);
          getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

          ((TextView)findViewById(R.id.TextViewTitle)).setText(getContext().getString(R.string.app_name_ReleaseNotes));

          m_cWebViewReleaseNotes = findViewById(R.id.WebViewReleaseNotes);
          m_cTextViewHeader = findViewById(R.id.TextViewHeader);
          m_cButtonOK = findViewById(R.id.ButtonOK);

          //Remove the header, set the header color, load the release notes, and wait for the user to hit OK
          findViewById(R.id.TextViewHeader).setVisibility(View.GONE);
          m_cWebViewReleaseNotes.loadData(m_sReleaseNotes, "text/html", "utf-8");
          m_cTextViewHeader.setTextColor(Color.WHITE);
          
          m_cWebViewReleaseNotes.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	//Open any links a user clicks in a web browser.
              Intent intent = new Intent(Intent.ACTION_VIEW);
              intent.setData(Uri.parse(url));
              getContext().startActivity(intent);
              // Returning true stops the WebView from navigating itself, so every tapped link goes
              // to an ACTION_VIEW handler instead.
              return true;
            }

          });
          
          m_cButtonOK.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  //If they tap the done option then close the dialog
                  dismiss();
              }                	
          });
      }
      catch(Exception ex) {
      	Log.e(TAG, "initializeView()", ex);
      }
  }

  /**
   * Add a placeholder entry for the current app version to the release notes if
   * it is not there. The entry is inserted before the first version header; if no
   * version header is found the release notes are left unchanged.
   * 
   * @param a_sReleaseNotes The release notes
   * @return The release notes, possibly with the current version entry added
   */
  private String addCurrentVersionToReleaseNotes(String a_sReleaseNotes) {
      // Null or empty notes are returned as they are.
      if( a_sReleaseNotes == null || a_sReleaseNotes.length() == 0 ) return a_sReleaseNotes; //Nothing to do
      
      Context context = getContext();
      PackageManager packageManager = context.getPackageManager();
      String packageName = context.getPackageName();
      String sVersionName = null;
      String sVersionCode = null;

      //Check for the version name and version code
      if(packageManager != null) {
          try {
              // A NameNotFoundException leaves both version values null, and the notes are then
              // returned unchanged.
              PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
              sVersionName = packageInfo.versionName;
              sVersionCode = Integer.toString(packageInfo.versionCode);
          } catch (PackageManager.NameNotFoundException ex) {            
          }
      }

      //If we found the version name and code then inject it into the release notes if it is not already there
      if( sVersionName != null && sVersionCode != null ) {
          // The header is left without "</h3>" so it also matches entries with extra text after
          // the code. For example, version name 2.1 with code 45 gives a header ending in "2.1
          // (45)".
          String sHeader = "<h3>DejaOffice " + sVersionName + " (" + sVersionCode + ")";
          if( a_sReleaseNotes.indexOf(sHeader) < 0 ) {
              // The placeholder is a new h3 entry followed by a single list item.
              sHeader = "\r\n" + sHeader + "</h3>";
              sHeader += "\r\n  <ul>";
              sHeader += "\r\n    <li>Release Notes Coming Soon</li>";
              sHeader += "\r\n  </ul>";

              // The entry goes ahead of the first existing version header. With no such header
              // nothing is inserted.
              int nPos = a_sReleaseNotes.indexOf("<h3>DejaOffice");
              if( nPos >= 0 ) {
                  a_sReleaseNotes = a_sReleaseNotes.substring(0, nPos) + sHeader + a_sReleaseNotes.substring(nPos);
              }
          }
      }
      
      return a_sReleaseNotes;
  }      
};
