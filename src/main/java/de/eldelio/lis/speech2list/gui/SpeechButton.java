/*
 * Image button with an extra listening drawable state: setListening stores the flag and calls
 * refreshDrawableState, so the framework calls onCreateDrawableState again and the listening
 * attribute is merged into the reserved slot only while the flag is true.
 */
package de.eldelio.lis.speech2list.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import de.eldelio.lis.speech2list.R;

public class SpeechButton extends ImageButton {
    private static final int[] STATE_ISLISTENING = { R.attr.state_isListening };

    private boolean isListening = false;

    public SpeechButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isListening() { return isListening; }

    public void setListening(boolean value) {
        isListening = value;
        refreshDrawableState();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserve one extra slot for the custom listening state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isListening)
        {
            mergeDrawableStates(drawableState, STATE_ISLISTENING);
        }
        return drawableState;
    }
}
