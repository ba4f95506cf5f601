/*
 * Stand-in for a drag-to-reorder grid library that no registry serves: a GridView in which
 * startEditMode(position) picks up a cell, and lifting the finger over another cell reports the
 * move to the OnDragListener.
 */
package com.exchange.replacement.griditem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    private OnDragListener dragListener;
    private int dragPosition = INVALID_POSITION;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public void startEditMode(int position) {
        dragPosition = position;
        if (dragListener != null) {
            dragListener.onDragStarted(position);
        }
    }

    public void stopEditMode() {
        dragPosition = INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            int from = dragPosition;
            int to = pointToPosition((int) event.getX(), (int) event.getY());
            stopEditMode();
            if (to != INVALID_POSITION && to != from && dragListener != null) {
                dragListener.onDragPositionsChanged(from, to);
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            stopEditMode();
        }
        return true;
    }
}
