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
 * One onboarding page of AppDataStart: the picture of page "int_data" (0, 1 or 2). The heading and
 * text under it belong to the activity, which changes them as the pages scroll.
 */
public class FragmentForIntro extends Fragment {
    /**
     * Picture per page index.
     */
    public static final int[] PAGE_PICTURES = {R.drawable.intro_page_0, R.drawable.intro_page_1, R.drawable.intro_page_2};

    public FragmentForIntro() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_for_intro, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the page is the first one.
        int page = getArguments() != null ? getArguments().getInt("int_data", 0) : 0;
        ImageView picture = view.findViewById(R.id.introPicture);
        picture.setImageResource(PAGE_PICTURES[page]);
    }
}
