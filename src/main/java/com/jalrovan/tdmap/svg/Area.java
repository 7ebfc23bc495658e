/*
 * Holds one map area: its outline path with a cached bounding box, display data such as name, logo
 * and building id, a colour used to identify it by pixel, and focus, highlight and covered flags.
 * The outline setters build the path and fill mBounds together, while setPath replaces only the
 * path. The containment tests and getBounds read mBounds directly, whereas bounds() and textBox()
 * return copies that callers may change freely.
 */
package com.jalrovan.tdmap.svg;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.jalrovan.tdmap.bean.Poi;
import com.jalrovan.tdmap.bean.TDPointF;

public class Area {
    private String mId;
    private String mName;
    private String mLogoFileName;
    private String mBuildingId;
    private Bitmap mBmpLogo;//logo
    /**
     * Stored and returned only; nothing in this class increments it.
     */
    private int mLoadLogoFailedTimes = 0;

    private Poi.TPoiType mType;
    private Path mPath;//矢量图
    private RectF mTextBox;//文字矩形，用于文字定位
    private RectF mBounds;

    /**
     * SVG.getPicture forces the top alpha byte on and writes the result back here, so 0x00123456
     * becomes 0xff123456 before matchColor compares it.
     */
    private int mUniqueColor;//map图用到
    /**
     * Set only by setRectOutline; the other outline setters leave it as it is.
     */
    private boolean mIsRect = false;
    private boolean mIsFocus = false;
    private boolean mIsHighlight = false;
    private Matrix mMatrix = null;
    /**
     * A single instance for the whole life of the object; setCxy overwrites it in place, so a
     * point obtained from getCxy reflects later changes.
     */
    private TDPointF mCxy = new TDPointF();
    private boolean mIsCovered = false;

    /**
     * On the first call with no bounds set, computes them from mPath, which must then be non-null.
     * It returns a copy so callers cannot move the stored box.
     */
    public RectF bounds() {
        if (mBounds == null) {
            mBounds = new RectF();
            mPath.computeBounds(mBounds, false);
        }
        return new RectF(mBounds);
    }

    public boolean boundsContains(TDPointF txy) {
        return mBounds.contains(txy.x, txy.y);
    }

    /**
     * Only a rectangle outline has a bounds box equal to its shape, so only rectangles can answer
     * true here; every other outline returns false.
     */
    public boolean exactContains(TDPointF txy) {
        if (mIsRect) {
            return mBounds.contains(txy.x, txy.y);
        } else {
            return false;
        }
    }

    /**
     * Returns the stored box itself, which stays null until bounds() or an outline setter has
     * filled it.
     */
    public RectF getBounds() {
        return mBounds;
    }

    public String getBuildingId() {
        return mBuildingId;
    }

    public TDPointF getCxy() {
        return mCxy;
    }

    public String getId() {
        return mId;
    }

    public int getLoadLogoFailedTimes() {
        return mLoadLogoFailedTimes;
    }

    public Bitmap getLogo() {
        return mBmpLogo;
    }

    public String getLogoFileName() {
        return mLogoFileName;
    }

    public Matrix getMatrix() {
        return mMatrix;
    }

    public String getName() {
        return mName;
    }

    public Path getPath() {
        return mPath;
    }

    public Poi.TPoiType getType() {
        return mType;
    }

    public int getUniqueColor() {
        return mUniqueColor;
    }

    public boolean isCovered() {
        return mIsCovered;
    }

    public boolean isFocus() {
        return mIsFocus;
    }

    public boolean isHighlight() {
        return mIsHighlight;
    }

    public boolean matchColor(int targetColor) {
        return mUniqueColor == targetColor;
    }

    public void setBuildingId(String _buildingid) {
        this.mBuildingId = _buildingid;
    }

    public void setCircleOutline(float x, float y, float r) {
        Path mpath = new Path();
        mpath.addCircle(x, y, r, Path.Direction.CW);
        mpath.close();
        mPath = mpath;
        // For centre (10, 20) and radius 5 the box is (5, 15, 15, 25).
        mBounds = new RectF(x - r, y - r, x + r, y + r);
    }

    public void setCoveredState(boolean _iscovered) {
        this.mIsCovered = _iscovered;
    }

    public void setCxy(float x, float y) {
        mCxy.set(x, y);
    }

    public void setFocusState(boolean _isfocus) {
        this.mIsFocus = _isfocus;
    }

    public void setHighlightState(boolean _ishighlight) {
        this.mIsHighlight = _ishighlight;
    }

    public void setId(String _id) {
        this.mId = _id;
    }

    public void setLoadLogoFailedTimes(int _loadLogoFailedTimes) {
        this.mLoadLogoFailedTimes = _loadLogoFailedTimes;
    }

    public void setLogo(Bitmap _bmplogo) {
        this.mBmpLogo = _bmplogo;
    }

    public void setLogoFileName(String _logo) {
        this.mLogoFileName = _logo;
    }

    public void setMatrix(Matrix _matrix) {
        this.mMatrix = _matrix;
    }

    public void setName(String _name) {
        this.mName = _name;
    }

    public void setOvalOutline(RectF oval) {
        Path mpath = new Path();
        mpath.addOval(oval, Path.Direction.CW);
        mpath.close();
        mPath = mpath;
        mBounds = new RectF(oval);
    }

    /**
     * Leaves mBounds untouched, so bounds() keeps returning any box computed earlier.
     */
    public void setPath(Path _path) {
        this.mPath = _path;
    }

    public void setPathOutline(Path path) {
        mPath = path;
        mBounds = new RectF();
        mPath.computeBounds(mBounds, false);
    }

    public void setRectOutline(float left, float top, float right, float bottom) {
        Path mpath = new Path();
        mpath.moveTo(left, top);
        mpath.lineTo(right, top);
        mpath.lineTo(right, bottom);
        mpath.lineTo(left, bottom);
        mpath.lineTo(left, top);
        mpath.close();
        mPath = mpath;
        mBounds = new RectF(left, top, right, bottom);
        mIsRect = true;
    }

    public void setRoundRectOutline(RectF rec, float rx, float ry) {
        Path mpath = new Path();
        mpath.addRoundRect(rec, rx, ry, Path.Direction.CW);
        mpath.close();
        mPath = mpath;
        mBounds = new RectF(rec);
    }

    public void setType(Poi.TPoiType _type) {
        this.mType = _type;
    }

    public void setUniqueColor(int _uniquecolor) {
        this.mUniqueColor = _uniquecolor;
    }

    public void setmTextBox(RectF _textbox) {
        this.mTextBox = _textbox;
    }

    /**
     * Without a text box, label placement falls back to a copy of the outline bounds.
     */
    public RectF textBox() {
        if (mTextBox == null) {
            return bounds();
        } else {
            return new RectF(mTextBox);
        }
    }


}
