/*
 * Feeds VideoItem rows to a ListView. getView inflates a row only when none is recycled and caches
 * its child views in a ViewHolder stored as the row's tag. bindView then puts the row into a
 * loading state and asks Picasso for the thumbnail. Only when the thumbnail arrives does the row
 * show its title and video area and receive a play handler, which opens the video in the YouTube
 * app or, failing that, its web page. A failed load is only logged, so that row keeps its spinner.
 */
package pt.fraunhofer.goliveactive;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;

public class GlActiveListAdapter extends BaseAdapter {

    private final List<VideoItem> items;
    private final Context context;
    private final LayoutInflater inflater;

    public GlActiveListAdapter(Context context, List<VideoItem> items) {
        this.items = items;
        // The inflater is fetched once from the context's system service and reused for every row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }


    /**
     * Holds a row's child views so findViewById runs once per inflated row instead of once per
     * bind.
     */
    private static class ViewHolder {

        final TextView title;
        final ImageView thumbnail;
        final ImageView loadingSpinner;
        final View playButton;

        final View videoContainer;

        public ViewHolder(View view) {
            this.title = (TextView) view.findViewById(R.id.video_title);
            this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            this.playButton = view.findViewById(R.id.play_button);
            this.loadingSpinner = (ImageView) view.findViewById(R.id.loading_spinner);
            this.videoContainer = view.findViewById(R.id.video_container);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids follow the list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // Rows handed back by the ListView already carry a ViewHolder tag, so only new rows need
        // one.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.goliveactive_list_item, parent, false);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        bindView(position, convertView);

        return convertView;
    }

    private void bindView(int position, View convertView) {
        final VideoItem item = items.get(position);
        final ViewHolder holder = (ViewHolder) convertView.getTag();

        // A recycled row may still hold the previous item's handler and visible state. Clearing
        // them first keeps the row from playing the wrong video before its new thumbnail loads.
        holder.playButton.setOnClickListener(null);
        holder.loadingSpinner.setVisibility(View.VISIBLE);
        holder.title.setVisibility(View.GONE);
        holder.videoContainer.setVisibility(View.GONE);

        // Posted so the animation starts once the spinner is attached and laid out. The cast
        // expects the background to be an AnimationDrawable; the null check covers a spinner with
        // no background.
        holder.loadingSpinner.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable background = (AnimationDrawable) holder.loadingSpinner
                        .getBackground();
                if (background != null) {
                    background.start();
                }
            }
        });

        holder.title.setText(item.getTitle());

        // The title is already set but stays hidden; the callback reveals the row and installs the
        // play handler only after the thumbnail has been placed.
        Picasso.get().load(item.getThumbnailUrl()).into(holder.thumbnail, new Callback() {
            @Override
            public void onSuccess() {
                Log.d("GlActiveListAdapter", "onSuccess() called");
                holder.loadingSpinner.setVisibility(View.GONE);
                holder.title.setVisibility(View.VISIBLE);
                holder.videoContainer.setVisibility(View.VISIBLE);

                holder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // There are two intents: the vnd.youtube URI targets the YouTube app, and
                        // the http URL targets any browser.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("vnd.youtube:" + item.getVideoId()));
                        Intent intent2 = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://www.youtube.com/watch?v=" + item.getVideoId()));
                        // startActivity throws ActivityNotFoundException when nothing handles the
                        // app URI, and the web URL is opened instead.
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(intent2);
                        }

                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // Only logs; the row keeps its spinner and gets no play handler.
                Log.d("GlActiveListAdapter", "onError() called with: e = [" + e
                        .getMessage() + "]");
            }
        });

    }

}
