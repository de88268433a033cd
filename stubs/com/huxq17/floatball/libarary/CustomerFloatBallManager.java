/* Stand-in for the FloatBall UI library (com.huxq17.floatball), which no registry serves: the
 * customer-service ball, a second FloatBallManager docked on the right edge. */
package com.huxq17.floatball.libarary;

import android.content.Context;
import android.graphics.Color;

public class CustomerFloatBallManager extends FloatBallManager {
    private static CustomerFloatBallManager instance;

    private CustomerFloatBallManager() {
        super("客服", Color.rgb(30, 120, 220));
    }

    public static CustomerFloatBallManager getInstance() {
        if (instance == null) {
            instance = new CustomerFloatBallManager();
        }
        return instance;
    }

    public void init(Context context) {
        init(context, true);
    }
}
