/*
 * Feedback screen. The submit button checks that text was entered and that a network is available,
 * then shows a progress bar, hides the button and disables back for 1.5 seconds. After that it
 * shows a success message, clears the text and finishes. Empty text and a missing network each get
 * their own message and leave the form as it is.
 */
package pridatix.india.independenceday2018.status.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import pridatix.india.independenceday2018.status.MainVIDApp;
import pridatix.india.independenceday2018.status.R;
import pridatix.india.independenceday2018.status.Utils.UtilsDataVID;

public class AppFeedback extends AppCompatActivity implements View.OnClickListener {

  public TextView feedbackText;
  public RelativeLayout submitButton;
  public ProgressBar progressBar;
  public ImageView backButton;
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_feedback);
    getWindow().setStatusBarColor(Color.parseColor("#E1E1E1"));
    getWindow().setNavigationBarColor(Color.parseColor("#F7F7F7"));


    feedbackText = findViewById(R.id.feedbackTxt);
    submitButton = findViewById(R.id.submitBtn);

    progressBar = findViewById(R.id.progress);
    backButton = findViewById(R.id.back);
    submitButton.setOnClickListener(this);
    /*Get bundle data*/
    Bundle bundle = getIntent().getExtras();
    // page_url comes from the page_url extra when extras exist and stays empty otherwise.
    String page_url = "";
    if (bundle != null) {
      page_url = bundle.getString("page_url");
    }

    MainVIDApp.getInstance().ClickCenterVoid();
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });
  }


  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.submitBtn) {

      // Text that is empty after trimming counts as no feedback and only shows a toast.
      if (!feedbackText.getText().toString().trim().equalsIgnoreCase("")) {
        if (UtilsDataVID.isNetworkAvailable(AppFeedback.this)) {
          progressBar.setVisibility(View.VISIBLE);
          submitButton.setVisibility(View.GONE);
          // Back is disabled while the delayed completion is pending, so the screen cannot be left
          // before it runs.
          backButton.setEnabled(false);

          // Runs on the main looper after 1500 ms, and the activity finishes at the end of it.
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
              submitButton.setVisibility(View.VISIBLE);
              progressBar.setVisibility(View.GONE);
              UtilsDataVID.showOwnToastMsg("Success!", AppFeedback.this, false);
              feedbackText.setText(null);
              finish();
            }
          }, 1500);
        } else {
          UtilsDataVID.showOwnToastMsg(getResources().getString(R.string.no_internet), AppFeedback.this, false);
        }
      } else {
        Toast.makeText(AppFeedback.this, getResources().getString(R.string.plz_write_feedback), Toast.LENGTH_SHORT).show();
      }
    }
  }

}
