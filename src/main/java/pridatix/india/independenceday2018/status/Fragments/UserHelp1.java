package pridatix.india.independenceday2018.status.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import pridatix.india.independenceday2018.status.R;

/**
 * One page of HowToDownloadVideos: the picture of step "int_data" (0 to 3). The step heading
 * belongs to the activity.
 */
public class UserHelp1 extends Fragment {
    /**
     * Picture per step index.
     */
    public static final int[] STEP_PICTURES = {R.drawable.help_page_0, R.drawable.help_page_1, R.drawable.help_page_2, R.drawable.help_page_3};

    public UserHelp1() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_help, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the page is the first step.
        int step = getArguments() != null ? getArguments().getInt("int_data", 0) : 0;
        ImageView picture = view.findViewById(R.id.helpPicture);
        picture.setImageResource(STEP_PICTURES[step]);
    }
}
