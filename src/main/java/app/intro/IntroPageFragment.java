/*
 * Shows one intro page, chosen by an integer position passed through the fragment arguments.
 * newInstance stores the position, onCreate reads it back, and onCreateView uses it to pick the
 * image and description from two parallel arrays.
 */
package app.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.mvp.BaseFragment;
import app.mvp.BasePresenter;

import com.storevn.applock.R;

public class IntroPageFragment extends BaseFragment {
    /**
     * Stays 0, the first page, when no position argument is present.
     */
    private int position = 0;
    /**
     * Parallel three-element arrays. A position outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException when the view is created.
     */
    private int[] iconResources = new int[]{R.drawable.intro_sdcard_01, R.drawable.intro_sdcard_02, R.drawable.intro_sdcard_03};
    private int[] textResources = new int[]{R.string.lbl_description_intro_1, R.string.lbl_description_intro_2, R.string.lbl_description_intro_3};

    public static IntroPageFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        IntroPageFragment fragment = new IntroPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // If arguments are missing or lack the key, the page falls back to the first entry.
        if (arguments != null && arguments.containsKey("position")) {
            position = arguments.getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_introduction_sdcard, container, false);
        ImageView iconView = (ImageView) rootView.findViewById(R.id.iv_introduction_icon);
        ImageView contentView = (ImageView) rootView.findViewById(R.id.iv_introduction_content);
        TextView tvMessage = (TextView) rootView.findViewById(R.id.tv_description);

        iconView.setVisibility(View.VISIBLE);
        // The top icon appears only on the first page; pages 1 and 2 hide it.
        if (position > 0) {
            iconView.setVisibility(View.GONE);
        }
        contentView.setImageResource(iconResources[position]);
        tvMessage.setText(textResources[position]);
        return rootView;
    }
}
