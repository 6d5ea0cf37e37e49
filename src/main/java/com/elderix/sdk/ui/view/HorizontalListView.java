/*
 * Horizontal adapter view that lays items out left to right, keeps only the children overlapping
 * its width and recycles the rest as convert views. Drags move nextX, while flings, scrollTo,
 * scrollBy and page snaps drive a Scroller. Each of these requests a layout, and onLayout turns
 * the gap between currentX and nextX into removing, adding and shifting children, posting another
 * layout while the Scroller runs. In paging mode a lift snaps to a page one view width wide.
 */
package com.elderix.sdk.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

public class HorizontalListView extends AdapterView {

    protected ListAdapter adapter;
    /**
     * Scroll offset of the content at the last layout; nextX is the offset the next layout moves
     * to, clamped there to 0..maxX.
     */
    protected int currentX;
    protected int nextX;
    protected Scroller scroller;
    private GestureDetector gestureDetector;
    private OnItemSelectedListener onItemSelectedListener;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    /**
     * Adapter index just left of the first child, so the first child's index is leftViewIndex + 1,
     * which the item callbacks use.
     */
    private int     leftViewIndex   = -1;
    /**
     * Adapter index that the next child added on the right will take.
     */
    private int     rightViewIndex  = 0;
    /**
     * Unbounded until the last item has been added, then the content width minus the view width,
     * never below 0.
     */
    private int     maxX            = Integer.MAX_VALUE;
    /**
     * Left coordinate of the first child; negative while it is partly scrolled off.
     */
    private int     displayOffset   = 0;
    private int     targetX         = 0;
    private int     selectedIndex   = 0;
    /**
     * Removed children queued for reuse; any queued view may be handed to adapter.getView for any
     * position.
     */
    private Queue<View> recycledViews = new LinkedList<View>();

    private VelocityTracker velocityTracker = null;

    private boolean dataChanged = false;

    protected boolean   flingable   = false;
    protected boolean   paging      = false;
    private boolean     flinging    = false;
    private boolean     suppressTap = false;
    private boolean     scrollingRight = false;

    private float lastTouchX = 0;
    private float lastTouchY = 0;

    private float touchSlop = -1;

    public boolean enabled = true;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initState();

    }

    /**
     * Creates a new Scroller and GestureDetector each time, so a running scroll or fling is
     * dropped on reset.
     */
    private synchronized void initState() {
        leftViewIndex   = -1;
        rightViewIndex  = 0;
        displayOffset   = 0;
        currentX        = 0;
        nextX           = 0;
        maxX            = Integer.MAX_VALUE;

        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector( getContext(), gestureListener);

    }

    @Override
    public void setOnItemSelectedListener(
            AdapterView.OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    @Override
    public Adapter getAdapter() {
        return this.getListAdapter();
    }

    @Override
    public void setAdapter(Adapter adapter) {

        this.setListAdapter((ListAdapter)adapter);

    }

    public ListAdapter getListAdapter() {

        return adapter;

    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Moves the data-set observer from the old adapter to the new one and lays out again from
     * position zero. adapter must not be null, since it is registered at once.
     */
    public void setListAdapter(ListAdapter adapter) {

        if(this.adapter != null){

            this.adapter.unregisterDataSetObserver(dataSetObserver);

        }

        this.adapter = adapter;

        this.adapter.registerDataSetObserver(dataSetObserver);


        resetView();

    }

    private synchronized void resetView() {

        initState();
        // Children are removed without each one requesting a layout; the single requestLayout then
        // refills from item 0.
        removeAllViewsInLayout();
        requestLayout();
    }

    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            synchronized(HorizontalListView.this){
                // Only flags the change; onLayout rebuilds the children while keeping the current
                // scroll offset.
                dataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Unlike onChanged, this returns the list to offset 0.
            resetView();
            invalidate();
            requestLayout();
        }


    };

    @Override
    public void setSelection(int position) {
    }

    // 좌/우 이벤트 시 child 를 root 에 add 하고 measure 한다.
    private void addAndMeasureChild(final View child, int viewPos) {

        LayoutParams params = child.getLayoutParams();
        if(params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        }

        // Adds the child without requesting a layout, since this runs inside onLayout; viewPos -1
        // appends on the right and 0 inserts on the left.
        addViewInLayout(child, viewPos, params, true);
        final int itemWidth = params.width >= 0 ? params.width : this.getWidth();
        // The child's width is bounded by its own layout width (this view's width for
        // match-parent or wrap-content) and its height by this view's height.
        child.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(this.getHeight(), MeasureSpec.AT_MOST));
    }

    @SuppressLint("NewApi")
    @Override
    protected synchronized void onLayout(boolean changed, int left, int top,
            int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);

        if(adapter == null){
            return;
        }

        // dataChanged true 이면 view 를 초기화하고 left x 값을 next x 값으로 다시 지정한다.
        if(dataChanged){

            // After a data change the list restarts at item 0 with currentX 0 but nextX at the old
            // offset, so this pass lays out from item 0 shifted left. With an old offset of 500,
            // dx is -500 and the first child lands at x -500.
            int oldCurrentX = currentX;

            initState();

            removeAllViewsInLayout();

            nextX = oldCurrentX;

            dataChanged = false;

        }

        // While a scroll or fling runs, its current position replaces nextX for this pass.
        if (scroller.computeScrollOffset()){

            int scrollx = scroller.getCurrX();

            nextX = scrollx;
        }

        // A flingable list leaves the Scroller running at the start so that the check below can
        // restart it.
        if( nextX <= 0 ) {
            nextX = 0;

            if( !flingable ) {
                scroller.forceFinished(true);
            }
        }

        if (nextX >= maxX) {
            nextX = maxX;

            scroller.forceFinished(true);

        }

        // Positive dx moves the content right, toward the start: currentX 300 and nextX 340 give
        // dx -40, which shifts every child 40 pixels left.
        int dx = currentX - nextX;

        if( dx != 0 ) {
            onOffsetChanged(nextX, currentX);
        }

        // Order matters: children still sit at their old places, so removal and filling add dx to
        // predict edges, and positioning applies dx last.
        removeNonVisibleViews(dx);
        fillList( dx );
        positionChildren(dx);

        currentX = nextX;

        boolean flingChild = false;
        // When a flingable list reaches offset 0 while moving toward the start, the Scroller is
        // restarted to reach targetX within 1 ms. Outside paging mode it is then flung from there
        // with the reversed velocity.
        if( flingable && (dx > 0 || scrollingRight) && currentX == 0 ) {

            float velocity = scroller.getCurrVelocity();

            scroller.forceFinished(true);
            scroller.startScroll(currentX, 0, targetX - currentX, 0, 1);

            this.post( new Runnable() {
                public void run() {
                    HorizontalListView.this.requestLayout();
                }
            });

            if( !paging ) {
                scroller.fling(targetX, 0, (int)-velocity, 0, -maxX, maxX, 0, 0);

                flingChild = true;
            }
        }

        // Posting another layout while the Scroller runs is what animates a scroll, one step per
        // pass; the flingable branch has already posted one.
        if( !scroller.isFinished() && !flingChild ) {
            this.post( new Runnable() {
                public void run() {
                    HorizontalListView.this.requestLayout();
                }
            });
        }

        if( scroller.isFinished() ) {
            flinging = false;
        }
    }

    protected void onOffsetChanged( int x, int prex ) {
    }

    // listview 의 현재 좌/우 offset 값을 기준으로 view 를 채운다.
    private void fillList( final int dx ) {

        // Filling starts from the right edge of the last child and the left edge of the first,
        // both 0 when there are no children.
        final View edge = getChildAt(getChildCount()-1);
        int edgeRight = 0;
        if(edge != null) {
            edgeRight = edge.getRight();

        }
        fillRight(edgeRight, dx);

        final View edge2 = getChildAt(0);
        int edgeLeft = 0;
        if(edge2 != null) {
            edgeLeft = edge2.getLeft();
        }
        fillLeft(edgeLeft, dx);
    }

    // listview 의 width 를 기준으로 화면을 채울 때까지 적재
    private void fillRight(int rightEdge, final int dx) {

        while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {

            final View child = adapter.getView(rightViewIndex, recycledViews.poll(), this);
            addAndMeasureChild(child, -1);

            rightEdge += child.getMeasuredWidth();

            if (rightViewIndex == adapter.getCount()-1) {
                // Right end of the content in content coordinates, minus the view width: with
                // currentX 0, a 720-pixel view and three 300-pixel items, the edge is 900 and maxX
                // is 180. Content narrower than the view is clamped to 0 below.
                maxX = currentX + rightEdge - getWidth(); // 총 이동 가능한 width
            }

            if (maxX < 0) {
                maxX = 0;
            }

            rightViewIndex++;
        }

    }

    private void fillLeft(int leftEdge, final int dx) {

        // Prepends earlier items while the predicted left edge is past 0, and moves displayOffset
        // left by each width so that existing children keep their place.
        while (leftEdge + dx > 0 && leftViewIndex >= 0) {

            final View child = adapter.getView(leftViewIndex, recycledViews.poll(), this);
            addAndMeasureChild(child, 0);

            leftEdge -= child.getMeasuredWidth();
            leftViewIndex--;
            displayOffset -= child.getMeasuredWidth();

        }

    }

    private void removeNonVisibleViews(final int dx) {

        View child = this.getChildAt(0);
        // Children whose predicted right edge is at or left of 0 leave on the left; their width is
        // added to displayOffset so the next child starts at the same place.
        while (child != null && child.getRight() + dx <= 0) {

            displayOffset += child.getMeasuredWidth();

            recycledViews.offer(child);
            removeViewInLayout(child);

            leftViewIndex++;

            child = this.getChildAt(0);

        }

        child = this.getChildAt(getChildCount()-1);
        // Children whose predicted left edge is at or past the view's width leave on the right,
        // and rightViewIndex steps back so that they are added again when scrolled in.
        while (child != null && child.getLeft() + dx >= getWidth()) {

            recycledViews.offer(child);
            removeViewInLayout(child);

            rightViewIndex--;

            child = this.getChildAt(getChildCount()-1);

        }

    }

    private void positionChildren( final int dx ) {
        final int childCount = getChildCount();
        if (childCount > 0) {

            // Children are placed edge to edge from displayOffset, each followed by a gap equal to
            // its right padding, top-aligned at their measured height.
            displayOffset += dx;

            int leftOffset = displayOffset;

            for (int index = 0; index < childCount; index++) {

                final View child = this.getChildAt(index);

                final int childWidth = child.getMeasuredWidth();

                child.layout(leftOffset, 0, leftOffset + childWidth, child.getMeasuredHeight());

                leftOffset += childWidth + child.getPaddingRight();

            }
        }
    }

    @Override
    public synchronized void scrollTo(final int x, final int duration) {

        // Animates from nextX to the absolute offset x; the second argument is read as a duration
        // in milliseconds.
        scroller.startScroll(nextX, 0, x - nextX, 0, duration);

        requestLayout();
    }

    // scroll 발생지점으로부터 dx 만큼 이동한다.
    @Override
    public synchronized void scrollBy(final int dx, final int duration) {

        int targetX = 0;

        // Paging first reaches the next page boundary: with width 720 and nextX 1000, offset is
        // 280 and targetX is 440, ending at 1440 + dx; on a boundary targetX is 0. It needs a
        // nonzero width, since it divides by it.
        if( paging ) {
            int offset = nextX % getWidth();

            targetX = (getWidth() - offset) % getWidth();
        }

        scroller.startScroll(nextX, 0, targetX + dx, 0, duration);

        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The non-short-circuit | runs the gesture detector on every event, even when a child
        // handles it.
        return super.dispatchTouchEvent(ev) | gestureDetector.onTouchEvent(ev);

    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        trackVelocity(event);

        final int action = event.getAction();
        float x, y;

        x = event.getX();
        y = event.getY();

        switch( action & MotionEvent.ACTION_MASK ) {
            case MotionEvent.ACTION_DOWN:

                lastTouchX = x;
                lastTouchY = y;

                break;

            case MotionEvent.ACTION_MOVE:

                // Positive when the finger moves left, the direction in which nextX grows.
                int dx = (int)(lastTouchX - x);
                int dy = (int)(lastTouchY - y);

                // 좌/우 gesture 가 상/하보다 클 때 gesture 라고 판단
                if( Math.abs(dy) > Math.abs(dx)) {

                    // Leaving before the last-touch update means later moves are measured from the
                    // last horizontal one.
                    break;

                }

                scrollingRight = ( x > lastTouchX );

                lastTouchX = x;
                lastTouchY = y;

                // 부모 view 의 slop swipe 이벤트 삼킴을 방지
                ViewParent parent = getParent();
                if( parent != null )
                    parent.requestDisallowInterceptTouchEvent( true );

                // 좌/우 이동이 touchslop 거리 이상이면 tap 을 억제하고 scroll 을 멈춘다.
                if( paging && isBeyondTouchSlop(dx) ) {

                    suppressTap = true;

                    scroller.forceFinished(true);
                }

                break;

            case MotionEvent.ACTION_UP:

                if( paging ) {

                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Pixels per second; positive when the finger moves right.
                    velocityTracker.computeCurrentVelocity(1000);

                    int velocity = (int) velocityTracker.getXVelocity();

                    // Pages are one view width each, so this index matches the first visible item
                    // only when every item is exactly that wide.
                    int position = leftViewIndex+1;

                    // swipe 의 x 속도에 따라 이동한다.
                    if( velocity > 600 ) {
                        if( selectedIndex == 0 && position > selectedIndex )
                            position = targetX / getWidth() - 1;

                        snapToPosition(position);
                    } else if( velocity < -600 ) {
                        snapToPosition(position+1);
                    } else {
                        snapToNearest();
                    }
                }

                recycleVelocityTracker();

                final ViewParent parent2 = getParent();
                if( parent2 != null )
                    parent2.requestDisallowInterceptTouchEvent( false );

                break;
        }

        // Always false; handling is reported through dispatchTouchEvent instead.
        return false;
    }

    protected boolean handleFling(MotionEvent e1, MotionEvent e2,float velocityX,      float velocityY) {

        if( !paging ) {
            synchronized(HorizontalListView.this){

                // The velocity is negated because a rightward fling lowers the offset; the range
                // -maxX..maxX lets it pass the start, which onLayout clamps to 0.
                scroller.fling(nextX, 0, (int)-velocityX, 0, -maxX, maxX, 0, 0);

                flinging = true;
            }

            requestLayout();
        }

        return true;
    }

    protected boolean handleDown(MotionEvent e) {

        // A touch stops any running scroll or fling.
        scroller.forceFinished(true);

        return true;
    }

    public boolean isBeyondTouchSlop(int dx) {

        if( touchSlop == -1 ) {
            // Scales 5 pixels per 720 of width and is cached on first use: a 1080-pixel view gives
            // 7.5, and a width of 0 at that moment keeps a slop of 0.
            touchSlop = Math.abs(getWidth() / 720f * 5f);
        }

        return dx > touchSlop;
    }

    private void snapToPosition(int position) {

        selectedIndex = position;

        int snap = getWidth() * position;

        int delta = (snap-nextX);

        // Takes two milliseconds per pixel, so a 300-pixel move lasts 600 ms.
        scroller.startScroll(nextX, 0, delta, 0, Math.abs(delta)*2 );

        requestLayout();
    }

    private void snapToNearest() {

        // Rounds to the page holding the view's centre: nextX 1000 in a 720-pixel view gives midX
        // 1360 and page 1, which snaps to 720.
        int midX = nextX + getWidth()/2;

        int midPosition = midX / getWidth();

        snapToPosition(midPosition);

    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {

            // fling 중에 down 이 오면 다음 tap 을 억제한다.
            if( flinging ) {
                suppressTap = true;
            }

            // In paging mode, a touch does not stop a running snap.
            return paging ? true : handleDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {

            synchronized(HorizontalListView.this){

                // distanceX is the previous position minus the current one, so a leftward drag
                // raises nextX.
                nextX += (int)distanceX;

            }

            requestLayout();

            return true;

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {

            return handleFling(e1, e2, velocityX, velocityY);

        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // A suppressed tap is swallowed and the flag cleared, so only one tap is lost.
            if( !suppressTap ) {
                for(int i=0;i<getChildCount();i++){

                    View child = getChildAt(i);

                    if( hitTest(e, child) ) {
                        if(onItemClickListener != null) {
                            // The child's adapter position is leftViewIndex + 1 plus its child
                            // index.
                            onItemClickListener.onItemClick(HorizontalListView.this, child, leftViewIndex +1 +i, adapter.getItemId(leftViewIndex +1 +i));

                        }

                        if(onItemSelectedListener != null){
                            onItemSelectedListener.onItemSelected(HorizontalListView.this, child, leftViewIndex +1 +i, adapter.getItemId(leftViewIndex +1 +i));

                        }

                        return true;
                    }

                }

                return true;

            } else {
                suppressTap = false;
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

            int childCount = getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);

                if( hitTest(e, child) ) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(HorizontalListView.this, child, leftViewIndex + 1 + i, adapter.getItemId(i + (leftViewIndex + 1)));
                    }

                    break;
                }
            }
        }

        // Compares screen coordinates, so each child's offset within this view does not matter.
        private boolean hitTest(MotionEvent e, View view) {

            Rect viewRect = new Rect();

            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;

            int[] location = new int[2];
            view.getLocationOnScreen(location);
            left = location[0];
            right = left+view.getWidth();
            top = location[1];
            bottom = top+view.getHeight();

            viewRect.set(left, top, right, bottom);

            return viewRect.contains((int)e.getRawX(), (int)e.getRawY());
        }

    };

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();

        velocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

}
