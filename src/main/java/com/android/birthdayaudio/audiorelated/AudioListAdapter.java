/*
 * Shows the audio rows of a MediaStore cursor as a list of titles. When a row is tapped, its file
 * path and name go back to the hosting AndroidBirthdaySelect as RESULT_OK and that activity
 * finishes. bindRow moves the cursor to each position before reading it and stores the position in
 * the row's tag, so onClick can move the cursor back there. swapCursor replaces the cursor and
 * redraws every row. The context passed in must be that activity, since onClick casts it.
 */
package com.android.birthdayaudio.audiorelated;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.minimovie.R;

public class AudioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    private Cursor cursor;
    private Context context;

    public static class AudioViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout cellLayout;
        LinearLayout parentCell;
        TextView displayName;
        public AudioViewHolder(View v) {
            super(v);

        }
    }

    public AudioListAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AudioViewHolder viewHolder = null;
        View itemLayoutView;
        if (viewType == 1) {
            itemLayoutView = LayoutInflater.from(context).inflate(
                    R.layout.row_audio_list, parent, false);
            viewHolder = new AudioViewHolder(itemLayoutView);
            viewHolder.parentCell=(LinearLayout) itemLayoutView.findViewById(R.id.llGridParentCell);
            viewHolder.cellLayout = (RelativeLayout) itemLayoutView
                    .findViewById(R.id.rlGridCell);
            // One adapter handles every row tap; the row is told apart by its tag, not by the
            // view.
            viewHolder.cellLayout.setOnClickListener(this);
            viewHolder.displayName = (TextView) itemLayoutView.findViewById(R.id.tvDisplayName);


        }

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // The list is exactly as long as the cursor, so the cursor must not be null.
        return cursor.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    private void bindRow(int position, AudioViewHolder holder) {
        cursor.moveToPosition(position);
        int columnIndex  = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
        // A null title becomes the text null through the string concatenation.
        holder.displayName.setText(""
                + cursor.getString(columnIndex));
        // Stored as a string such as 3 and parsed back with Integer.parseInt in onClick.
        holder.cellLayout.setTag(position + "");
        // Even rows get the slightly darker grey and odd rows the lighter one, giving alternating
        // stripes.
        if (position % 2 == 0)
            holder.parentCell.setBackgroundColor(Color.parseColor("#eae8e8"));
        else
            holder.parentCell.setBackgroundColor(Color.parseColor("#f1f0f0"));

    }

    private void bindPlaceholder(AudioViewHolder holder) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AudioViewHolder viewHolder = (AudioViewHolder)holder;
        if (getItemViewType(position) == 1) {

            bindRow(position, viewHolder);
        } else if (getItemViewType(position) == 2) {
            bindPlaceholder(viewHolder);
        }


    }


    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.rlGridCell: {

                int position = Integer.parseInt(view.getTag() + "");
                cursor.moveToPosition(position);
                // Throws IllegalArgumentException if the cursor has no DATA column.
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                String path = cursor.getString(columnIndex);

                Intent returnIntent = new Intent();
                returnIntent.putExtra("audiopath", path + "");
                // The name is read from column index 2, so it depends on the column order the
                // cursor was queried with.
                returnIntent.putExtra("audioname", cursor.getString(2) + "");
                ((AndroidBirthdaySelect)context).setResult(Activity.RESULT_OK, returnIntent);
                ((AndroidBirthdaySelect)context).finish();
                break;
            }
        }
    }
}
