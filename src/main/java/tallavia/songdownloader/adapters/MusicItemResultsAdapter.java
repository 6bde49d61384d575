/*
 * Turns MusicItem search results into two-line platform rows, with the track name over the artist
 * name. Each row view is tagged with its item, so code holding the clicked view can read the
 * MusicItem from it.
 */
package tallavia.songdownloader.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import tallavia.songdownloader.beans.MusicItem;

import java.util.List;

/**
 * One row a track: its name over its artist. Each row view is tagged with its MusicItem.
 */
public class MusicItemResultsAdapter extends ArrayAdapter<MusicItem> {

    public MusicItemResultsAdapter(Context context, List<MusicItem> items) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super has already written MusicItem.toString(), "artist - name", into text1. Here it is
        // replaced by the bare track name.
        final View view = super.getView(position, convertView, parent);
        final MusicItem item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.getArtistName());
        // The tag is set on every call, because a recycled convertView still carries the tag of
        // the item it showed before.
        view.setTag(item);
        return view;
    }
}
