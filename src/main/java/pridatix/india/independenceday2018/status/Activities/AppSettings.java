package pridatix.india.independenceday2018.status.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import pridatix.india.independenceday2018.status.R;

/**
 * Settings screen, opened from the home screen's settings icon on top of it; Back returns there.
 */
public class AppSettings extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);
    }
}
