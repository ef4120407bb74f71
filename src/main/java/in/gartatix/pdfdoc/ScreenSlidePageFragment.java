package in.gartatix.pdfdoc;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import in.gartatix.play.R;

public class ScreenSlidePageFragment extends Fragment
{
    public static final String ARG_PAGE = "page";
    private int mPage;

    /**
     * The page number travels in the arguments bundle so the fragment can be rebuilt by the
     * framework without this factory; the page bytes are read from the activity's file, so they
     * stay out of the saved state.
     */
    public static ScreenSlidePageFragment create(int page)
    {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are always set by create, so this assumes the fragment was made through it.
        mPage = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_screen_slide_page, container, false);

        ImageView image = rootView.findViewById(R.id.iv);
        // Read here, not in onCreate: a restored fragment is created before its activity has its
        // file.
        byte[] imageBytes = ((ScreenSlidePagerActivity) getActivity()).mPDFFile.getPDFPage(mPage);
        // decodeByteArray returns null for bytes it cannot decode, which leaves the image empty
        // rather than failing.
        image.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes,0,imageBytes.length));

        return rootView;
    }
}
