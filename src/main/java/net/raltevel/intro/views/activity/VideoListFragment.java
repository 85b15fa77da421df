/*
 * Shows a fixed list of four tutorial videos and opens the chosen one outside the app.
 * onCreateView inflates the layout and builds the video list once. It then wraps that list in a
 * RalteVelAdapter with the row_video layout, so each row is drawn through the adapter's VIDEO row
 * type. Last, it wires the header's left button to go back and the list's item clicks to launch
 * the video. The click handler indexes into the same list that backs the adapter, so the two must
 * stay in step.
 */
package net.raltevel.intro.views.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.models.Video;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.UserState;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.views.adapter.RalteVelAdapter;
import net.raltevel.intro.views.controls.RalteVelHeader;

public class VideoListFragment extends AbstractFragment {
    private RalteVelHeader mHeader;
    private ListView mList;
    private ViewGroup mVVideos;
    private RalteVelAdapter mListAdapter;

    /**
     * Backs the adapter and is read by the click handler with the clicked position. It is filled
     * only in initVideoData and kept across view recreation.
     */
    private List<Video> mDataVideos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself; passing
        // true would add it to the container twice.
        mVVideos = (ViewGroup) inflater.inflate(R.layout.fragment_video_list, container, false);


        mHeader = (RalteVelHeader) mVVideos.findViewById(R.id.video_list_header);
        mList = (ListView) mVVideos.findViewById(R.id.video_list_listview);

        // Must run before the adapter is built, because the adapter is constructed around
        // mDataVideos and would otherwise get a null list.
        initVideoData();
        mListAdapter = new RalteVelAdapter(IntroApplication.getAppContext(), R.layout.row_video, mDataVideos);
        mList.setAdapter(mListAdapter);
        mListAdapter.notifyDataSetChanged();

        wireHeader();
        wireList();

        return mVVideos;
    }

    @Override
    protected String viewName() {
        return "Video List";
    }

    private void wireHeader() {
        mHeader.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.logEvent(viewName(), "back", "click");
                ViewManager.back();
            }
        });
    }

    private void wireList() {
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logging.logEvent(viewName(), "list", "click");
                // The position maps straight to a list index because the adapter wraps this same
                // list and no header rows are added. An item at position 2 opens the third entry.
                Video vid = mDataVideos.get(position);
                // The seen-video flag is set before the intent is started, so it is recorded even
                // if no app handles the link.
                UserState.setSeenVideo(true);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(vid.getUrl())));
            }
        });
    }

    private void initVideoData(){
        // The null guard means a second onCreateView, for example after returning from the back
        // stack, reuses the existing four entries instead of appending four more.
        if(mDataVideos==null){
            mDataVideos = new ArrayList<Video>();
            Video vid1 = new Video();
            vid1.setLabel("What Gets Uploaded");
            vid1.setUrl("https://player.vimeo.com/video/101718400");
            mDataVideos.add(vid1);

            Video vid2 = new Video();
            vid2.setLabel("Resync Your Contacts");
            vid2.setUrl("https://player.vimeo.com/video/108174805");
            mDataVideos.add(vid2);

            Video vid3 = new Video();
            vid3.setLabel("Creating Alerts");
            vid3.setUrl("https://player.vimeo.com/video/108174804");
            mDataVideos.add(vid3);

            Video vid4 = new Video();
            vid4.setLabel("Groups");
            vid4.setUrl("https://player.vimeo.com/video/106992036");
            mDataVideos.add(vid4);

        }
    }
}
