/*
 * Button with an extra editing drawable state: setEditing stores the flag and calls
 * refreshDrawableState, which makes the framework rebuild the state through onCreateDrawableState,
 * where the editing attribute is merged in only while the flag is set, so a state-list drawable
 * can match it.
 */
package de.eldelio.lis.speech2list.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import de.eldelio.lis.speech2list.R;

public class AddButton extends Button {
    private static final int[] STATE_ISEDITING = { R.attr.state_isEditing };
    private boolean isEditing = false;

    public AddButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isEditing() { return isEditing; }
    public void setEditing(boolean value) {
        isEditing = value;
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserve one extra slot for the custom editing state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isEditing)
        {
            mergeDrawableStates(drawableState, STATE_ISEDITING);
        }
        return drawableState;
    }
}
