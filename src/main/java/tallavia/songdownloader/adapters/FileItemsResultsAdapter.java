/*
 * Turns a list of FileItem into two-line platform rows. ArrayAdapter inflates or recycles each
 * row, and then both lines are overwritten with the item's name and its size formatted for
 * display.
 */
package tallavia.songdownloader.adapters;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import tallavia.songdownloader.beans.FileItem;

import java.util.List;

/**
 * One row a downloaded file: its name over its size.
 */
public class FileItemsResultsAdapter extends ArrayAdapter<FileItem> {

    public FileItemsResultsAdapter(Context context, List<FileItem> items) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super fills text1 with item.toString(). FileItem doesn't override toString, so the name
        // has to be set afterwards.
        final View view = super.getView(position, convertView, parent);
        // formatShortFileSize turns the byte count into a short unit string. For example, a 3-byte
        // file shows as "3 B".
        final FileItem item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(Formatter.formatShortFileSize(getContext(), item.getSize()));
        return view;
    }
}
