/*
 * Keeps the RecyclerView's direct parent from intercepting its touches, so drags scroll the list
 * rather than the parent.
 */
package nl.alvinor.socie.listeners;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class DisableScrollOnParentListener implements RecyclerView.OnItemTouchListener {

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Runs on every intercept check; returning false lets the list handle the event
            // normally.
            rv.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
