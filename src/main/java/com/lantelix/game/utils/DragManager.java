/*
 * Lets the player drag a view with a finger and restores the drop position on the next visit,
 * stored in the "drag_prefs" file under keys built from activityKey plus "_x" and "_y".
 */
package com.lantelix.game.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;

/**
 * Utility to make any floating view draggable with fluid, real-time coordinate tracking.
 * Saves and automatically restores the drag positions in SharedPreferences for every screen visit.
 */
public class DragManager {

    public static void makeViewDraggableAndPersistent(final View targetView, final String activityKey) {
        if (targetView == null) return;

        final SharedPreferences prefs = targetView.getContext().getSharedPreferences("drag_prefs", Context.MODE_PRIVATE);

        // 1. Restore previously saved coordinates on screen draw
        float savedX = prefs.getFloat(activityKey + "_x", -1f);
        float savedY = prefs.getFloat(activityKey + "_y", -1f);

        // -1 marks a position that was never saved, so a stored value of exactly -1 on either axis
        // is also treated as unsaved.
        if (savedX != -1f && savedY != -1f) {
            // Posted so the position is set after layout has fixed the view's left and top, since
            // setX and setY are applied relative to them.
            targetView.post(() -> {
                targetView.setX(savedX);
                targetView.setY(savedY);
            });
        }

        // 2. Drag logic
        targetView.setOnTouchListener(new View.OnTouchListener() {
            private float dX, dY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // dX and dY hold the gap between the view's corner and the finger in raw
                        // screen coordinates. For example, a view at x=100 touched at rawX=130
                        // gives dX=-30, so moving the finger to 200 places the view at 170.
                        dX = view.getX() - event.getRawX();
                        dY = view.getY() - event.getRawY();
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        view.setX(event.getRawX() + dX);
                        view.setY(event.getRawY() + dY);
                        return true;

                    // Only ACTION_UP saves. ACTION_CANCEL falls to the default case, so a
                    // cancelled drag keeps the moved position on screen without storing it.
                    case MotionEvent.ACTION_UP:
                        // 3. Save new coordinates when let go
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putFloat(activityKey + "_x", view.getX());
                        editor.putFloat(activityKey + "_y", view.getY());
                        editor.apply();
                        return true;

                    default:
                        return false;
                }
            }
        });
    }
}
