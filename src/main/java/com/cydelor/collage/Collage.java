/*
 * Fits a collage template into a target rectangle, draws its cells with covers, borders, selection
 * frames and a drag image, and turns touch input into per-cell edits. setTemplate or the template
 * constructor builds the cell array, and setRegion must then run before drawing, because it maps
 * the template's normalized cell and cover rectangles into canvas coordinates. onTouchEvent
 * recomputes the selected cell, handles move and up itself, then feeds the event to a
 * GestureDetector whose listener handles long press, tap, scroll and down. mSelectIndex,
 * mLstSelectIndex and mBlShowDragImage are shared by all these paths and together drive
 * drag-and-drop swapping of cell contents.
 */
package com.cydelor.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melmemex.util.DebugUtil;
import com.cydelor.assets.TemplateCollage;

import java.util.Map;

public class Collage{
    /**
     * Callbacks to the hosting view; onRefreshBounderStrokeW maps a nominal border width to the
     * width actually drawn.
     */
    interface CollageListener{
        void onCellOptionListen(boolean blChangeEnable, RectF cellRegion);
        void onStatusChanged(boolean blRedraw);
        void onRefreshView();
        void onCellIndexListen(int index);
        void onCellExChange(int selectIndex, int targetIndex);

        float onRefreshBounderStrokeW(float w);
    }

    private static final String TAG="Collage";
    private Cell[] mCells=null;
    private Bitmap[] mCovers=null;
    private TemplateCollage mTemplate=null;

    private int mSelectIndex=-1;
    private int mLstSelectIndex=-1;
    private RectF mRegion=new RectF();
    private Paint mPaintBg=null;
    private boolean mBlShowDragImage=false;

    private CoversFull [] mCoversFulls=null;
    private GestureDetector mGestureDetector=null;
    private CollageListener mCollageListener=null;

    /**
     * Border widths chosen by mBoundIndex; slot 0 is always zero width and slots 1 to 3 are filled
     * in setListener.
     */
    private float[] mBounderStrokeW=new float[4];
    /**
     * Selection frame width, 10 until a listener supplies a converted value.
     */
    private float mBounderSelect =10;


    /**
     * Slots 1 to 3 get the listener's conversion of 2.5, 5.0 and 7.5 (i*2.5f), so index 3 asks for
     * 7.5; without a listener every border width stays 0.
     */
    public void setListener(CollageListener collageListener){
        mCollageListener=collageListener;
        if(mCollageListener!=null){
            mBounderStrokeW[0]=0;
            for(int i=1;i<mBounderStrokeW.length;i++){
                mBounderStrokeW[i]=mCollageListener.onRefreshBounderStrokeW((i)*2.5f);
            }
            mBounderSelect =mCollageListener.onRefreshBounderStrokeW(2.5f);
        }
    }

    /**
     * @param t
     * @return 相同返回true
     */
    public boolean isSameTemplate(TemplateCollage t){
        // Besides comparing paths, this ends the current cell interaction and clears both
        // selection indexes; a null template on either side throws, which is swallowed, so the
        // result is false.
        boolean bl=false;
        try {
            if(mCells != null && mSelectIndex >= 0 && mSelectIndex < mCells.length) {
                mCells[mSelectIndex].onUp(true);
            }
            mSelectIndex= -1;
            mLstSelectIndex= -1;
            bl=t.getPath().equals(mTemplate.getPath());
        } catch (NullPointerException e) {

        }
        catch (Exception ex){

        }
        return bl;
    }

    /**
     * With nothing selected, index -1 throws out of bounds, the exception is caught, and 0 is
     * returned.
     */
    public int getRotate(){
        int nRotate=0;
        try {
            nRotate=mCells[mSelectIndex].getRotate();
        } catch (Exception e) {

        }
        return nRotate;
    }

    //index into mBounderStrokeW
    private int mBoundIndex=1;
    /**
     * Returns the field itself, so a caller that edits it moves the collage's drawing area.
     */
    public RectF getRegion(){
        return mRegion;
    }
    /**
     * Touch-down point recorded in onDown; ACTION_MOVE measures the drag-image offset from it.
     */
    private PointF mPointStart=new PointF();
    public Collage(){
    }
    /**
     * One empty Cell per template cell; cell regions stay unset until setRegion runs.
     */
    public Collage(TemplateCollage t){
        mTemplate=t;
        int cellsCount=mTemplate.getCellsCount();
        mCells=new Cell[cellsCount];
        for(int i=0;i<cellsCount;i++){
            mCells[i]=new Cell();
        }
        //
        mGestureDetector=new GestureDetector(gestureListener);
    }
    /**
     * The array is kept untouched when the cell count is unchanged; otherwise properties are
     * copied by index over the overlap, so going from 4 cells to 3 keeps the first three and going
     * from 3 to 4 gives the fourth a fresh cell.
     */
    public void setTemplate(TemplateCollage t){
        mTemplate=t;
        int newCellCount=mTemplate.getCellsCount();

        if(mCells == null || (mCells!=null && mCells.length!=newCellCount)) {

            Cell[] cells=new Cell[newCellCount];
            for(int i=0;i<newCellCount;i++){
                cells[i]=new Cell();
                if(mCells!=null && i<mCells.length){
                    cells[i].setCellProperty(mCells[i].getCellProperty());
                }
            }
            mCells=cells;
        }
        //
        mGestureDetector=new GestureDetector(gestureListener);
    }

    /**
     * Requires a template; fits an aspectRatio-by-1 rectangle centered inside region, e.g. ratio
     * 0.75 into 1000x1000 gives 750x1000 starting at left 125.
     */
    public void setRegion(RectF region){
        float templateScale=(float)mTemplate.getAspectRatio();
        Matrix m=new Matrix();
        float dw=templateScale;
        float dh=1;
        RectF src=new RectF(0,0,dw,dh);
        RectF dst=region;
        m.setRectToRect(src,dst, Matrix.ScaleToFit.CENTER);
        m.mapRect(src);
        Log.d("xuan","setRegion = "+src);
        mRegion.set(src);

        float w=src.width();
        float h=src.height();
        RectF[] nativeCells=mTemplate.getCells();

        //init cover
        if(mCovers==null){
            // Covers are created on the first call only and reused afterwards until release clears
            // them.
            mCovers=mTemplate.createCovers();
        }

        //Full cover
        if(mCoversFulls==null){
            // Full covers are also built only on the first call, so their rectangles keep the
            // coordinates of that call's region even if setRegion runs again.
            Map<String,RectF> mapCoverFulls=mTemplate.getCoversFulls();
            if(mapCoverFulls!=null){
                mCoversFulls=new CoversFull[mapCoverFulls.size()];
            }
            //
            if(mapCoverFulls!=null){
                int nCount=0;
                // Slots are filled in the map's iteration order, which is the order they are drawn
                // in.
                for(String key:mapCoverFulls.keySet()){
                    RectF coverFullRect=new RectF(mapCoverFulls.get(key));
                    //
                    coverFullRect.left=(int)(src.left+coverFullRect.left*w);
                    coverFullRect.right=(int)(src.left+coverFullRect.right*w);
                    coverFullRect.top=(int)(src.top+coverFullRect.top*h);
                    coverFullRect.bottom=(int)(src.top+coverFullRect.bottom*h);
                    //
                    mCoversFulls[nCount]=new CoversFull();
                    mCoversFulls[nCount].coverBitmap=mTemplate.createCoverFull(key);
                    mCoversFulls[nCount].coverRegion=coverFullRect;
                    nCount++;
                }
            }
        }
        //
        int newCellCount=nativeCells.length;
        // Same rebuild rule as setTemplate, applied when the template's cell count differs from
        // the array.
        if(mCells == null || (mCells!=null && newCellCount != mCells.length)) {
            Cell[] cells=new Cell[newCellCount];
            for(int i=0;i<newCellCount;i++){
                cells[i]=new Cell();
                if(mCells!=null){
                    if(mCells[i]!=null){
                        cells[i].setCellProperty(mCells[i].getCellProperty());
                    }
                }
            }
            mCells=cells;
        }

        RectF[] coverRects=mTemplate.getCoversRect();
        //
        boolean blCellEquelCover=mTemplate.IsCellsEqualsCovers();
        for (int i=0;i<newCellCount;i++){
            RectF cellRect=new RectF(nativeCells[i]);
            //
            cellRect.left=(int)(src.left+cellRect.left*w);
            cellRect.right=(int)(src.left+cellRect.right*w);
            cellRect.top=(int)(src.top+cellRect.top*h);
            cellRect.bottom=(int)(src.top+cellRect.bottom*h);

            mCells[i].setRegion(cellRect);
            //
            if(blCellEquelCover==true){
                mCells[i].setCoverRegion(cellRect);
            }
            else{
                RectF coverRect=new RectF(coverRects[i]);
                coverRect.left=(int)(src.left+coverRect.left*w);
                coverRect.right=(int)(src.left+coverRect.right*w);
                coverRect.top=(int)(src.top+coverRect.top*h);
                coverRect.bottom=(int)(src.top+coverRect.bottom*h);
                mCells[i].setCoverRegion(coverRect);
            }
            //
            if(mCovers!=null){
                // Covers are matched to cells by index.
                mCells[i].setCover(mCovers[i]);
            }
            DebugUtil.logV(TAG,"cell %d, region=" + cellRect,i);
        }
    }

    public void setImage(Bitmap img,int index){
        setImage(img, index,false);
    }
    public void setImage(Bitmap img,int index,boolean isOrder){
        mCells[index].setImage(img,isOrder);
    }

    /**
     * Images are reused cyclically, so 2 images over 5 cells give 0,1,0,1,0; each cell is reset
     * first, and a null array leaves the cells untouched.
     */
    public void setImage(Bitmap[] images){
        if(images!=null) {
            for (int i = 0; i < mCells.length; i++) {
                mCells[i].reset();
                mCells[i].setImage(images[i%images.length]);
            }
        }
    }
    public void draw(Canvas canvas){
        draw(canvas,false);
    }
    /**
     * Layers paint in order, each over the previous: white background, then each cell's image,
     * cover and border, then full covers above all cells, then selection frames, and last the drag
     * image.
     */
    public void draw(Canvas canvas,boolean blhideSelect) {//blhideSelect为true时不绘制选中框
        if (mCells == null) {
            return;
        }
        //background
        if(mPaintBg==null){
            mPaintBg=new Paint();
            mPaintBg.setStyle(Paint.Style.FILL);
            mPaintBg.setColor(Color.WHITE);
        }
        canvas.drawRect(mRegion, mPaintBg);
        for(Cell c:mCells){
            c.draw(canvas);
            //
            c.drawCover(canvas);
            // An mBoundIndex outside the array, e.g. 4 set through setBounder, skips borders
            // entirely.
            if(mBounderStrokeW!=null&&mBounderStrokeW.length>mBoundIndex){
                c.drawBounder(canvas, mBounderStrokeW[mBoundIndex],mRegion);
            }
        }
        //
        try{
            if(mCoversFulls!=null&&mCoversFulls.length > 0){
                for (CoversFull coverFull : mCoversFulls) {
                    canvas.drawBitmap(coverFull.coverBitmap, null, coverFull.coverRegion, null);
                }
            }
        }
        catch (NullPointerException ex){
            Log.d("xuan","Collage draw(Canvas, boolean) err="+ex.toString());
        }
        catch (Exception ex){

        }
        //select
        if(!blhideSelect){
            for(Cell c:mCells){
                c.drawSelect(canvas, mBounderSelect);
            }
        }
        //
        if(mBlShowDragImage==true && mLstSelectIndex!=-1){
            // The drag image belongs to the cell the gesture started on and is drawn shifted by
            // the finger's offset from the down point.
            mCells[mLstSelectIndex].drawDragImage(canvas, mPointFDragImage.x, mPointFDragImage.y);
        }
    }

    /**
     * The current selection is kept while the point stays inside it, so where cells overlap it
     * wins; otherwise the first cell in array order containing the point is returned, or -1.
     */
    private int calculateSelect(float x,float y){
        if(mSelectIndex==-1||(mSelectIndex!=-1&&!mCells[mSelectIndex].isInRect(x,y))){
            for(int i=0;i<mCells.length;i++){
                if(mCells[i].isInRect(x, y)){
                    return i;
                }
            }
            return -1;
        }
        else{
            return mSelectIndex;
        }
    }

    //touch
    private PointF mPointFDragImage=new PointF();
    public int onTouchEvent(MotionEvent event){
        try {
            float x=event.getX();
            float y=event.getY();
            //
            if(mCells!=null){
                // Selection is recomputed on every event, so mSelectIndex follows the cell under
                // the finger while mLstSelectIndex holds the first cell hit until ACTION_UP clears
                // it.
                mSelectIndex=calculateSelect(x, y);
                if(mSelectIndex!=-1){
                    if(mLstSelectIndex==-1){
                        mLstSelectIndex=mSelectIndex;
                    }
                }
            }
            //if status come to change
            if(mCollageListener!=null){
                // Sent on every event, whether or not the index changed.
                mCollageListener.onCellIndexListen(mSelectIndex);
            }
            // Masking with ACTION_MASK strips the pointer index so secondary pointer events reduce to
            // their base action.
            switch (event.getAction()&MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_MOVE:{
                // Offset from the down point, later used to place the drag image.
                mPointFDragImage.set(x-mPointStart.x,y-mPointStart.y);
                //
                if(mBlShowDragImage==true){//SELECT
                    if(mSelectIndex!=-1&&mCells!=null){
                        // In drag mode the cell now under the finger is marked as the drop target.
                        mCells[mSelectIndex].onSelect();
                    }
                }
                //
                ensureShowDragImage();
            }
            break;
            case MotionEvent.ACTION_UP:{
                if(mSelectIndex!=-1&&mCells!=null){
                    mCells[mSelectIndex].onUp(mBlShowDragImage);
                    //
                    mCells[mSelectIndex].ensureRevertOpt(mCollageListener);
                }
                //
                if(mBlShowDragImage==true&&mLstSelectIndex!=mSelectIndex&&mSelectIndex!=-1&&mLstSelectIndex!=-1){
                    Cell.CellProperty srcProperty=mCells[mLstSelectIndex].getCellProperty();
                    mCells[mLstSelectIndex].setCellProperty(mCells[mSelectIndex].getCellProperty());
                    mCells[mSelectIndex].setCellProperty(srcProperty);
                    //
                    if(mCollageListener!=null){
                        mCollageListener.onCellExChange(mSelectIndex, mLstSelectIndex);
                        mCollageListener.onStatusChanged(true);
                    }
                }
                // Drag state is cleared after every up, whether or not a swap happened.
                mBlShowDragImage=false;
                mLstSelectIndex=-1;
            }
            break;
            }

            // Runs after the code above, so gesture callbacks see the already updated selection;
            // any exception is swallowed and the current selection is still returned.
            mGestureDetector.onTouchEvent(event);
        } catch (Exception e) {

        }
        return mSelectIndex;
    }



    /**
     * Pulls the start cell's content back into place before the drag image takes over.
     */
    private void ensureShowDragImage(){
        if(mLstSelectIndex!=mSelectIndex&&mLstSelectIndex!=-1){
            mCells[mLstSelectIndex].ensureRevertOpt(mCollageListener);//将拖拽的cell回弹回去

            mBlShowDragImage=true;

        }
    }

    /**
     * Returns false with nothing selected, otherwise the selected cell's own result.
     */
    public boolean setRotate(int nRotate){
        if(mSelectIndex!=-1){
            return mCells[mSelectIndex].rotate(nRotate);
        }
        return false;
    }

    /**
     * Values outside 0 to 3 make draw skip borders.
     */
    public void setBounder(int nBounder){
        mBoundIndex=nBounder;
    }

    /**
     * A bitmap drawn over the whole collage and its rectangle in canvas coordinates.
     */
    class CoversFull{
        Bitmap coverBitmap=null;
        RectF coverRegion=null;
    }
    /**
     * Recycles cover and full-cover bitmaps and nulls both arrays, so the next setRegion creates
     * them again.
     */
    public void release(){
        if (mCovers != null && mCovers.length > 0) {
            for (int i = 0; i < mCovers.length; i++) {
                if (mCovers[i] != null && !mCovers[i].isRecycled()) {
                    mCovers[i].recycle();
                    mCovers[i] = null;
                }
            }
            mCovers = null;
        }
        if(mCoversFulls!=null&&mCoversFulls.length>0){
            for(int i=0;i<mCoversFulls.length;i++){
                if(mCoversFulls[i].coverBitmap!=null && !mCoversFulls[i].coverBitmap.isRecycled()){
                    mCoversFulls[i].coverBitmap.recycle();
                    mCoversFulls[i].coverBitmap=null;
                }
                mCoversFulls[i]=null;
            }
            mCoversFulls=null;
        }
    }
    /**
     * Width and height are truncated to whole pixels.
     */
    public int width(){
        return (int)mRegion.width();
    }

    public int height(){
        return (int)mRegion.height();
    }

    public Rect region(){
        return new Rect((int)mRegion.left,(int)mRegion.top,(int)mRegion.right,(int)mRegion.bottom);
    }

    public void setmBlShowDragImage(boolean real){
        mBlShowDragImage=real;
    }

    /**
     * Ends the selected cell's interaction and tells the listener to hide cell options.
     */
    public void onUp(){
        try {
            if(mSelectIndex!=-1&&mCells!=null){
                mCells[mSelectIndex].onUp(true);
            }
            //
            if(mCollageListener!=null){
                mCollageListener.onCellOptionListen(false,null);
            }
        } catch (Exception e) {

        }
    }

    /**
     * @函数功能 手势识别监听器
     */
    GestureDetector.OnGestureListener gestureListener=new GestureDetector.SimpleOnGestureListener(){
        /* 长按 */
        @Override
        public void onLongPress(MotionEvent e) {
            // Turns on drag mode, so draw shows the drag image and lifting over another cell swaps
            // contents.
            mBlShowDragImage =true;
            if (mCollageListener != null) {
                mCollageListener.onRefreshView();
            }
            //
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            try {
                if(mCollageListener!=null){
                    if(mSelectIndex!=-1&&mCells!=null){
                        // Passes the cell's tap result and region to the listener; with no
                        // selection the options are hidden instead.
                        mCollageListener.onCellOptionListen(mCells[mSelectIndex].onSingleTapUp(),mCells[mSelectIndex].getRegion());
                    }
                    else{
                        //取消cell选中状态
                        mCollageListener.onCellOptionListen(false,null);
                    }
                }
            } catch (Exception ex) {

            }
            //
            return super.onSingleTapUp(e);

        }

        /* 滑动 */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            try {

                int nPointer=e1.getPointerCount();
                nPointer=e2.getPointerCount();
                //
                if(mSelectIndex!=-1&&mCells!=null){
                    // The current event's pointer count picks the action: one finger drags by the
                    // negated scroll distance, which is previous minus current position, and two
                    // fingers zoom only when both land in the same cell.
                    switch (nPointer) {
                        case 1:
                            mCells[mSelectIndex].onDrag(-distanceX,-distanceY,mBlShowDragImage);
                            break;
                        case 2:{
                            int firstIndex=calculateSelect(e2.getX(0),e2.getY(0));
                            int secondIndex=calculateSelect(e2.getX(1),e2.getY(1));
                            if(firstIndex==secondIndex){
                                mCells[mSelectIndex].onZoom(e2,mBlShowDragImage);
                            }
                        }
                        default:
                            break;
                    }
                }
                //
                if(mCollageListener!=null){
                    mCollageListener.onCellOptionListen(false,null);
                    mCollageListener.onStatusChanged(true);
                }
            } catch (Exception ex) {
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
        @Override
        public boolean onDown(MotionEvent event) {
            try {
                // Starts the selected cell's interaction, then resets the drag offset and records
                // the start point for ACTION_MOVE.
                if(mSelectIndex!=-1&&mCells!=null){
                    mCells[mSelectIndex].onDown(event.getX(),event.getY());
                    //
                    if(mCollageListener!=null){
                        mCollageListener.onCellOptionListen(false,null);
                    }
                }
                mPointFDragImage.set(0,0);
                mPointStart.set(event.getX(),event.getY());
            } catch (Exception e) {
            }
            return super.onDown(event);
        }
    };


}
