/*
 * Stand-in for support-v4's android.support.v4.widget.DrawerLayout, which no registry serves.
 * The first child is the content, the second one the drawer: the drawer is shown over the
 * content while it is open and hidden while it is closed. No swipe gestures, no sliding.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private DrawerListener listener;
    private int lockMode = LOCK_MODE_UNLOCKED;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View getDrawer() {
        return getChildAt(1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getDrawer().setVisibility(View.GONE);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public void setDrawerLockMode(int lockMode) {
        this.lockMode = lockMode;
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            closeDrawers();
        }
    }

    public int getDrawerLockMode(int edgeGravity) {
        return lockMode;
    }

    public boolean isDrawerOpen(int drawerGravity) {
        return getDrawer().getVisibility() == View.VISIBLE;
    }

    public void openDrawer(int gravity) {
        if (!isDrawerOpen(gravity)) {
            getDrawer().setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onDrawerOpened(getDrawer());
            }
        }
    }

    public void closeDrawer(int gravity) {
        if (isDrawerOpen(gravity)) {
            getDrawer().setVisibility(View.GONE);
            if (listener != null) {
                listener.onDrawerClosed(getDrawer());
            }
        }
    }

    public void closeDrawers() {
        closeDrawer(android.view.Gravity.START);
    }
}
