package de.eldelio.lis.speech2list.EditList;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.eldelio.lis.speech2list.R;

/**
 * Fakes the reorder on screen. A screenshot of the list is cut into top, middle (hole) and bottom
 * images, the middle image slides by one row height, and all overlays are hidden after 300 ms.
 */
public class ListAnimator
{
    private final ImageView imageTop;
    private final ImageView imageMiddle;
    private final ImageView imageBottom;
    private final ImageView listHider;
    private final ImageView dragShadow;
    private final EditListFragment editListFragment;

    /**
     * The fragment's view must already exist, because every overlay is looked up from getView().
     */
    public ListAnimator(EditListFragment editListFragment)
    {
        this.editListFragment = editListFragment;
        imageTop = (ImageView) editListFragment.getView().findViewById(R.id.listImageTop);
        imageMiddle = (ImageView) editListFragment.getView().findViewById(R.id.listImageMiddle);
        imageBottom = (ImageView) editListFragment.getView().findViewById(R.id.listImageBottom);
        listHider = (ImageView) editListFragment.getView().findViewById(R.id.listImageHider);
        dragShadow = (ImageView)editListFragment.getView().findViewById(R.id.dragShadow);
    }

    /**
     * Animates the target position of the input. This will be done by covering the hole at the actual input-location of the list with the height
     * of the input-cell (height of the drag-shadow). Then the list part between the old and the new position will be shifted by that height.
     * @param dropViewPosition position of the drop view
     * @param draggedViewPosition position of the dragged view
     */
    public void animateListInput(int dropViewPosition, int draggedViewPosition)
    {
        editListFragment.disableHighlightedDivider();
        // only animate if the item was moved far enough
        if (Math.abs(draggedViewPosition - dropViewPosition) >= 2)
        {
            int topPos = 0;
            int middlePos = 0;
            int bottomPos;

            // get a screenshot of the current listView
            editListFragment.getListView().setDrawingCacheEnabled(true);
            Bitmap screenShot = editListFragment.getListView().getDrawingCache();

            // get item container to visualize the item drag
            int listItemHeight = dragShadow.getHeight();

            // get/calculate measurements for the drag shadow and create images for the moving item and the invisible old item
            Bitmap holeContainerImage = null;             // represents holeImage at the input position of the inserted item
            Bitmap topPart = null;
            Bitmap bottomPart;

            // list item was moved down
            if(dropViewPosition > draggedViewPosition) {
                // get upper and middle postion for the hole container
                if(editListFragment.isVisiblePosition(draggedViewPosition)) {
                    // If the dragged row has scrolled out of view, topPos and middlePos stay 0, so
                    // the hole starts at the top of the screenshot.
                    topPos = editListFragment.getViewAtPosition(draggedViewPosition).getTop();
                    middlePos = editListFragment.getViewAtPosition(draggedViewPosition).getBottom();
                }
                // the middle part moves up
                listItemHeight = -listItemHeight;
                // get inputLocation of the input and calculate the bottom position for the second garbage container
                bottomPos = editListFragment.getViewAtPosition(dropViewPosition).getTop();
                // For example, with a screenshot 1000 px high, drop row top at 600 and dragged row
                // bottom at 200, the hole is 400 px from y=200 and the bottom part is 400 px from
                // y=600.
                int listHeight = screenShot.getHeight() - bottomPos;
                int holeImageHeight = (bottomPos - middlePos);        // height of the image

                // create hole bitmap where the item was dropped to
                holeContainerImage = Bitmap.createBitmap(screenShot, 0, middlePos, screenShot.getWidth(), holeImageHeight);
                // create rest list
                bottomPart = Bitmap.createBitmap(screenShot, 0, bottomPos, screenShot.getWidth(), listHeight);

                // set bottom container
                setBackground(bottomPart, imageBottom);
                imageBottom.setMinimumHeight(bottomPart.getHeight());
                imageBottom.setMinimumWidth(bottomPart.getWidth());
            }
            // list item was moved up
            else {
                // get upper, middle and bottom postion for the hole container
                int correction = -listItemHeight;
                int listHeight;
                // get lower point of the dragged list item but ensure that we have a restList to show
                if((editListFragment.isVisiblePosition(draggedViewPosition) && draggedViewPosition != editListFragment.getListView().getLastVisiblePosition())) {
                    // only get the second container if the dragged item is visible and it's not the last visible listItem
                    bottomPos = editListFragment.getViewAtPosition(draggedViewPosition).getBottom();
                    listHeight = screenShot.getHeight() - bottomPos;
                    int widthBitmap = screenShot.getWidth();
                    // createBitmap rejects a height of zero or less, so the height is clamped to
                    // 1.
                    if (listHeight <= 0) {
                        listHeight = 1;
                    }
                    // set bottom container
                    bottomPart = Bitmap.createBitmap(screenShot, 0, bottomPos, widthBitmap, listHeight);
                    setBackground(bottomPart, imageBottom);
                    imageBottom.setMinimumHeight(bottomPart.getHeight());
                    imageBottom.setMinimumWidth(bottomPart.getWidth());
                }
                else {
                    // dragged item is not visible or it is the last visible item
                    bottomPos = editListFragment.getView().getHeight();
                }

                // get top position for hole container
                topPos = editListFragment.getViewAtPosition(dropViewPosition).getTop();
                // get middle position for hole container
                middlePos = editListFragment.getViewAtPosition(dropViewPosition).getTop();

                // create hole bitmap where the item will be dropped to
                int holeHeight = bottomPos - middlePos + correction;
                // Clamped because createBitmap rejects a negative y and a height of zero or less.
                holeContainerImage = Bitmap.createBitmap(screenShot, 0, middlePos > 0 ? middlePos : 0,
                        screenShot.getWidth(), holeHeight > 0 ? holeHeight : 1);
            }

            // set top container if we have a topList
            if(draggedViewPosition > 0 && dropViewPosition > 0 && topPos > 0) {
                topPart = Bitmap.createBitmap(screenShot, 0, 0, screenShot.getWidth(), topPos);
                setBackground(topPart, imageTop);
                imageTop.setMinimumHeight(topPart.getHeight());
                imageTop.setMinimumWidth(topPart.getWidth());
                imageTop.setVisibility(ImageView.VISIBLE);
            }

            // stop the drawing cache after the bitmaps are created
            editListFragment.getListView().setDrawingCacheEnabled(false);

            // set the dimensions for the layouts
            setBackground(holeContainerImage, imageMiddle);
            imageMiddle.setMinimumHeight(holeContainerImage.getHeight());
            imageMiddle.setMinimumWidth(holeContainerImage.getWidth());
            RelativeLayout.LayoutParams layoutParamsTop = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,     // width
                    RelativeLayout.LayoutParams.WRAP_CONTENT);    // height
            // Overlays are placed by top margin inside the RelativeLayout: the middle image at
            // middlePos and the bottom image at bottomPos.
            layoutParamsTop.setMargins(0,middlePos,0,0);         // position
            imageMiddle.setLayoutParams(layoutParamsTop);

            // set the dimensions for the bottom container bitmap
            RelativeLayout.LayoutParams layoutParamsBottom = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,     // width
                    RelativeLayout.LayoutParams.WRAP_CONTENT);    // height
            layoutParamsBottom.setMargins(0, bottomPos, 0, 0);   // position
            imageBottom.setLayoutParams(layoutParamsBottom);

            // image container should be visible now after the layout stuff is done
            listHider.setVisibility(ImageView.VISIBLE);
            imageMiddle.setVisibility(ImageView.VISIBLE);
            imageBottom.setVisibility(ImageView.VISIBLE);

            // animate the imageMiddle
            TranslateAnimation translation = new TranslateAnimation(0,0,0,listItemHeight);
            translation.setDuration(300);
            translation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // do nothing
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // cleanup the animation overlay at the end of the animation
                    // set not visible and do not use any space
                    listHider.setVisibility(View.GONE);
                    imageMiddle.setVisibility(View.GONE);
                    imageTop.setVisibility(View.GONE);
                    imageBottom.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // do nothing
                }
            });
            imageMiddle.startAnimation(translation);
    }
}

    /**
     * Sets the background of the imageview.
     * @param image bitmap to use as background
     * @param imageview view that gets the background
     */
    private void setBackground(Bitmap image, ImageView imageview) {
        // setBackground exists from API 16 on, which is the first level above
        // ICE_CREAM_SANDWICH_MR1. Older levels use the deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            imageview.setBackground(new BitmapDrawable(editListFragment.getResources(), image));
        } else {
            imageview.setBackgroundDrawable(new BitmapDrawable(editListFragment.getResources(), image));
        }
    }
}
