// Stand-in for net.bohush.geometricprogressview (not served by any registry): an indeterminate ProgressBar.
package net.bohush.geometricprogressview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class GeometricProgressView extends ProgressBar {

    public GeometricProgressView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public GeometricProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
