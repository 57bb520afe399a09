/*
 * Shows one of two fixed lists of five videos, each built from a title and a video id read from
 * string resources. The factory methods store a list-type code in the fragment arguments.
 * onViewCreated binds the ListView, reads the code and hands the matching list to
 * GlActiveListAdapter. With no arguments, or with a code other than the two handled, no adapter is
 * set and the list stays empty.
 */
package pt.fraunhofer.goliveactive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;

public class GlActiveFragment extends Fragment {

    private static final String TAG = GlActiveFragment.class.getSimpleName();
    /**
     * Argument key built from the class name and shared by both factories and onViewCreated.
     */
    private static final String ARG_TYPE = TAG + ".fragment_type";

    @BindView(R.id.list_view)
    ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.goliveactive_fit_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding here, after inflation, fills mListView before it is used below.
        ButterKnife.bind(this, view);
        Bundle args = getArguments();

        if (args != null) {
            // 723: fitness videos, 70: vital videos
            int type = args.getInt(ARG_TYPE, 723);
            // getInt falls back to 723 when the key is absent, so a bundle without it shows the
            // fitness list.
            if (type == 723) {
                mListView.setAdapter(new GlActiveListAdapter(getContext(), fitVideos()));
            } else if (type == 70) {
                mListView.setAdapter(new GlActiveListAdapter(getContext(), vitalVideos()));
            }
        }

    }

    /**
     * Title and video id resources are paired by number. getString needs the fragment to be
     * attached, which holds while onViewCreated runs.
     */
    private List<VideoItem> fitVideos() {
        List<VideoItem> items = new ArrayList<>();
        items.add(new VideoItem(getString(R.string.golive_fit_title_1),
                getString(R.string.golive_fit_video_id_1)));
        items.add(new VideoItem(getString(R.string.golive_fit_title_2),
                getString(R.string.golive_fit_video_id_2)));
        items.add(new VideoItem(getString(R.string.golive_fit_title_3),
                getString(R.string.golive_fit_video_id_3)));
        items.add(new VideoItem(getString(R.string.golive_fit_title_4),
                getString(R.string.golive_fit_video_id_4)));
        items.add(new VideoItem(getString(R.string.golive_fit_title_5),
                getString(R.string.golive_fit_video_id_5)));

        return items;
    }

    /**
     * Same shape as fitVideos, but using the vital resources.
     */
    private List<VideoItem> vitalVideos() {
        List<VideoItem> items = new ArrayList<>();
        items.add(new VideoItem(getString(R.string.golive_vital_title_1),
                getString(R.string.golive_vital_video_id_1)));
        items.add(new VideoItem(getString(R.string.golive_vital_title_2),
                getString(R.string.golive_vital_video_id_2)));
        items.add(new VideoItem(getString(R.string.golive_vital_title_3),
                getString(R.string.golive_vital_video_id_3)));
        items.add(new VideoItem(getString(R.string.golive_vital_title_4),
                getString(R.string.golive_vital_video_id_4)));
        items.add(new VideoItem(getString(R.string.golive_vital_title_5),
                getString(R.string.golive_vital_video_id_5)));

        return items;
    }

    /**
     * The factories put the type in the arguments, which the fragment keeps when it is recreated,
     * so the chosen list survives e.g. rotation.
     */
    public static GlActiveFragment newVitalInstance() {
        GlActiveFragment fragment = new GlActiveFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, 70);
        fragment.setArguments(args);
        return fragment;
    }

    public static GlActiveFragment newFitInstance() {
        GlActiveFragment fragment = new GlActiveFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, 723);
        fragment.setArguments(args);
        return fragment;
    }
}
