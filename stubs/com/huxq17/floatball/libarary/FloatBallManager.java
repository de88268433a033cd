/* Stand-in for the FloatBall UI library (com.huxq17.floatball), which no registry serves: a round
 * button laid over the activity's decor view, whose press calls the click listener. */
package com.huxq17.floatball.libarary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * In this stub the ball sits fixed at mid-height on one edge and does not follow a drag, unlike
 * the library's ball, which the user can drag and which sticks to an edge.
 */
public class FloatBallManager {
    public interface OnFloatBallClickListener {
        void onFloatBallClick();
    }

    private static FloatBallManager instance;
    private final String label;
    private final int color;
    private Context context;
    private boolean rightSide;
    private TextView ball;
    private OnFloatBallClickListener listener;

    protected FloatBallManager(String label, int color) {
        this.label = label;
        this.color = color;
    }

    public static FloatBallManager getInstance() {
        if (instance == null) {
            instance = new FloatBallManager("福利", Color.rgb(230, 120, 20));
        }
        return instance;
    }

    /** The context must be the Activity the ball floats over; rightSide docks it on the right edge. */
    public void init(Context context, boolean rightSide) {
        if (this.context != context) {
            hide();
            ball = null;
        }
        this.context = context;
        this.rightSide = rightSide;
    }

    public void setOnFloatBallClickListener(OnFloatBallClickListener listener) {
        this.listener = listener;
    }

    public void showFloatView() {
        if (ball == null) {
            ball = new TextView(context);
            ball.setText(label);
            ball.setTextColor(Color.WHITE);
            ball.setGravity(Gravity.CENTER);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(color);
            ball.setBackground(shape);
            ball.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFloatBallClick();
                    }
                }
            });
        }
        if (ball.getParent() == null) {
            int size = (int) (48 * context.getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size,
                    Gravity.CENTER_VERTICAL | (rightSide ? Gravity.RIGHT : Gravity.LEFT));
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(ball, params);
        }
    }

    public void hide() {
        if (ball != null && ball.getParent() != null) {
            ((ViewGroup) ball.getParent()).removeView(ball);
        }
    }
}
