// Stand-in for at.markushi's CircleButton (at.markushi.ui.CircleButton), which no registry here
// serves: a plain ImageView, without the round pressed-state drawing.
package at.markushi.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleButton extends ImageView {
    public CircleButton(Context context) {
        super(context);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
