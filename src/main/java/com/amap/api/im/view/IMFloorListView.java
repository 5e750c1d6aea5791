/*
 * Floor picker for the indoor map: loadFloors rebuilds one inflated row per IMFloorInfo, sizes the
 * scroll area to at most five rows, then reads the current floor from the attached
 * IMIndoorGLMapView and highlights it. Two pieces of state drive every repaint: the selection
 * (hasSelection, selectedFloor, selectedIndex) and the location flag (hasLocation, locationFloor),
 * both applied to all rows by updateItemStates. The up and down buttons move selectedIndex by one
 * and call performClick on the neighbouring row, so the move goes through the same
 * FloorListClickListener as a tap. setIndoorGLMapView must be called before loadFloors or
 * selectFloor, because both dereference glMapView.
 */
package com.amap.api.im.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.im.mapcore.IMFloorInfo;
import com.amap.api.im.util.IMLog;
import com.amap.im.demo.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Must be inflated from a layout holding the indoor_floor_* ids; onFinishInflate is the only place
 * container, scrollView and the buttons are set, so a view built in code would fail in loadFloors.
 */
public class IMFloorListView extends LinearLayout implements View.OnClickListener {

    /**
     * Height in pixels of one row, measured from the first row ever added; loadFloors never resets
     * it, so later loads reuse the first measurement.
     */
    private int itemHeight = 0;
    private boolean hasLocation = false;
    private int locationFloor = 0;
    private boolean hasSelection = false;
    private int selectedFloor = 0;
    private LinearLayout container;
    private ScrollView scrollView;
    private View upButton;
    private View downButton;
    /**
     * Position of the selected row in itemViews, not a floor number; the up and down buttons step
     * through this index.
     */
    private int selectedIndex = 0;
    /**
     * Rows in the same order as the container's children; each row's tag holds its
     * FloorItemHolder.
     */
    private List itemViews = new ArrayList();
    IMIndoorGLMapView glMapView = null;
    private int unusedCounter = 0;
    private Context context = null;
    private List floorInfos = new ArrayList();


    public IMFloorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public IMFloorListView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Runs after the layout's children exist, so the findViewById lookups here succeed; until then
     * container and scrollView are null.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.findViewById(R.id.indoor_floor_up).setOnClickListener(this);
        this.findViewById(R.id.indoor_floor_down).setOnClickListener(this);
        this.container = (LinearLayout) this.findViewById(R.id.indoor_floor_list_container);
        this.scrollView = (ScrollView) this.findViewById(R.id.indoor_floor_list);
        this.upButton = this.findViewById(R.id.indoor_floor_up);
        this.downButton = this.findViewById(R.id.indoor_floor_down);
    }

    /**
     * Each element must be an IMFloorInfo, or the cast below throws. Rebuilds from scratch each
     * time, so calling it twice does not duplicate rows.
     */
    public void loadFloors(List nameAndNums) {
        IMLog.logd("#######loadAllFloorNames init");
        this.floorInfos.clear();
        this.itemViews.clear();
        this.container.removeAllViews();

        int itemCount = nameAndNums.size();
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps.gravity = Gravity.CENTER_HORIZONTAL;
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        Iterator i = nameAndNums.iterator();

        while(i.hasNext()) {
            IMFloorInfo entry = (IMFloorInfo)i.next();
            this.addFloorItem(inflater, lps, entry.getFloorNo(), entry.getFloorNona());
        }

        // Show at most five items; more become scrollable with up/down buttons
        ViewGroup.LayoutParams lp = this.scrollView.getLayoutParams();
        if (itemCount <= 5) {
            this.upButton.setVisibility(View.GONE);
            this.downButton.setVisibility(View.GONE);
            // For example, three floors with an itemHeight of 60 give a height of 180; an empty
            // list gives 0.
            lp.height = this.itemHeight * itemCount;
        } else {
            this.upButton.setVisibility(View.VISIBLE);
            this.downButton.setVisibility(View.VISIBLE);
            // Eight floors with an itemHeight of 60 give 300, which shows five rows and leaves the
            // other three to scroll.
            lp.height = this.itemHeight * 5;
        }
        this.scrollView.setLayoutParams(lp);

        // The highlight comes from the native current floor rather than the first row in the list.
        this.selectedFloor = glMapView.getCurrentFloorNo();
        this.hasSelection = true;
        this.updateItemStates();

        // An empty list makes the picker INVISIBLE, which hides it but keeps its layout space,
        // unlike GONE.
        if (nameAndNums.size() > 0) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * The row is inflated with no parent, so the shared lps are applied only when it is added to
     * the container.
     */
    private void addFloorItem(LayoutInflater inflater, LinearLayout.LayoutParams lps, int floorNo, String floorNameAndNum) {
        View item = inflater.inflate(R.layout.indoor_floor_item, null);
        FloorItemHolder holder = new FloorItemHolder(this);
        holder.flagView = (ImageView) item.findViewById(R.id.indoor_floor_flag);
        holder.floorNo = floorNo;
        holder.floorNameView = (TextView) item.findViewById(R.id.indoor_floor_nano);
        item.setTag(holder);
        // measure(0, 0) passes UNSPECIFIED specs and yields the row's natural height. Only the
        // first row is measured; if that height comes out 0, the next row is measured again.
        if (0 == this.itemHeight) {
            item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            item.measure(0, 0);
            this.itemHeight = item.getMeasuredHeight();
        }

        holder.floorNameView.setText(floorNameAndNum);
        item.setOnClickListener(new FloorListClickListener(this));

        this.container.addView(item, lps);
        this.itemViews.add(item);

    }

    /**
     * Unlike setSelectFloor, this also passes the floor to MapRenderer and switches the map to
     * continuous rendering, and it runs even when the floor is unchanged.
     */
    public void selectFloor(int floorNo) {
        this.hasSelection = true;
        this.selectedFloor = floorNo;
        this.updateItemStates();

        MapRenderer.selectFloor(floorNo);
        glMapView.startRendering();
    }

    /**
     * The flag shows on the location floor's row while hasLocation is set, and backgrounds change
     * only while hasSelection is set. If no row matches selectedFloor, selectedIndex keeps its old
     * value.
     */
    private void updateItemStates() {
        int index = 0;

        // index advances in the loop header together with the iterator, so it always matches the
        // row's position in itemViews.
        for (Iterator i = this.itemViews.iterator(); i.hasNext(); ++index) {
            View itemView = (View) i.next();
            FloorItemHolder holder = (FloorItemHolder) itemView.getTag();
            if (this.hasLocation) {
                if (holder.floorNo == this.locationFloor) {
                    holder.flagView.setVisibility(View.VISIBLE);
                } else {
                    holder.flagView.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.flagView.setVisibility(View.INVISIBLE);
            }

            if (this.hasSelection) {
                if (holder.floorNo == this.selectedFloor) {
                    this.selectedIndex = index;
                    holder.floorNameView.setTextColor(Color.WHITE);
                    itemView.setBackgroundColor(Color.parseColor("#4a92ff"));
                    holder.flagView.setBackgroundColor(Color.parseColor("#4a92ff"));
                    // Asks the ScrollView to scroll the selected row into view, which matters once
                    // there are more than five rows.
                    this.scrollView.requestChildFocus(itemView, itemView);
                } else {
                    holder.floorNameView.setTextColor(Color.parseColor("#777777"));
                    itemView.setBackgroundColor(Color.WHITE);
                    holder.flagView.setBackgroundColor(Color.WHITE);
                }
            }
        }

    }

    /**
     * Only the two arrow buttons use this listener; rows have their own FloorListClickListener.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.indoor_floor_down) {
            this.moveToNextFloor();
        } else if (v.getId() == R.id.indoor_floor_up) {
            this.moveToPreviousFloor();
        }

    }

    /**
     * With selectedIndex at 2, this selects row 1 and clicks it; at 0 it does nothing. Without a
     * selection it also does nothing.
     */
    private void moveToPreviousFloor() {
        if (this.hasSelection) {
            if (this.selectedIndex <= 0) {
                return;
            }

            --this.selectedIndex;
            View anchor = (View) this.itemViews.get(this.selectedIndex);
            FloorItemHolder holder = (FloorItemHolder) anchor.getTag();
            this.selectedFloor = holder.floorNo;
            anchor.performClick();
        }

    }

    private void moveToNextFloor() {
        if (this.hasSelection) {
            // With an empty list, size() - 1 is -1, so any index returns here and get() is never
            // reached.
            if (this.selectedIndex >= this.itemViews.size() - 1) {
                return;
            }

            ++this.selectedIndex;
            View anchor = (View) this.itemViews.get(this.selectedIndex);
            FloorItemHolder holder = (FloorItemHolder) anchor.getTag();
            this.selectedFloor = holder.floorNo;
            anchor.performClick();
        }

    }

    /**
     * Repaints only when the location floor changes or no location was set yet.
     */
    public void setLocationFLoor(int floorNo) {
        if (!this.hasLocation || this.locationFloor != floorNo) {
            this.hasLocation = true;
            this.locationFloor = floorNo;
            this.updateItemStates();
        }
    }

    /**
     * Also resets locationFloor to 0, so a later setLocationFLoor(0) still repaints because
     * hasLocation is false.
     */
    public void clearLocationFloor() {
        this.hasLocation = false;
        this.locationFloor = 0;
        this.updateItemStates();
    }

    public void setSelectFloor(int floorNo) {
        if (!this.hasSelection || this.selectedFloor != floorNo) {
            this.selectedFloor = floorNo;
            this.hasSelection = true;
            this.updateItemStates();
        }
    }

    public void setIndoorGLMapView(IMIndoorGLMapView glView) {
        this.glMapView = glView;
    }

}
