/*
 * Draws map areas on a Canvas: a filled path for the focused area, a small icon centred on the
 * area and chosen by its type, and the area name either at a point or wrapped in a rectangle.
 * Highlight drawing does nothing.
 */
package com.jalrovan.tdmap.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.jalrovan.tdmap.config.AppConfig;
import com.jalrovan.tdmap.map.interfaces.IAreaDrawer;
import com.jalrovan.tdmap.svg.Area;
import com.jalrovan.tdmap.utils.EmptyStringUtil;

/**
 * The implementation of AreaDrawer.
 * 
 */
public class DefaultAreaDrawer implements IAreaDrawer
{
	private Paint mPaint = new Paint();
	/**
	 * Scale factor applied on both axes to every common icon.
	 */
	public static final float KCommenIconScale = 0.05f;

	/**
	 * Constructor.
	 */
	public DefaultAreaDrawer()
	{
		this(AppConfig.lineColor, 1f);

	}

	/**
	 * Constructor with paramaters.
	 */
	public DefaultAreaDrawer(int color, float strokeWidth)
	{
		// The paint is a semi-transparent grey fill used for focus paths.
		mPaint.setColor(Color.argb(200, 120, 120, 120));
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void drawCommenIcon(Canvas canvas, Area feature)
	{
		String iType = feature.getType().toString();
		if (feature.isFocus())
		{
			// Focused areas look up a separate icon keyed by the type plus the _h suffix; a key
			// with no entry draws nothing.
			iType += "_h";
		}
		if (!MapView.getCommenIconMap().containsKey(iType))
			return;

		Picture picture = (Picture) MapView.getCommenIconMap().get(iType);
		if (null != picture)
		{
			RectF bounds = feature.getBounds();

			Matrix matrix = new Matrix();
			float x = bounds.centerX();
			float y = bounds.centerY();
			// Scaling comes before translation, so the picture shrinks to 5% and its centre lands
			// on the bounds centre. A 200-unit picture draws 10 units wide.
			matrix.postScale(KCommenIconScale, KCommenIconScale);
			// Half the scaled width and height are subtracted so that the picture's centre, not
			// its corner, sits on the bounds centre.
			matrix.postTranslate(x - picture.getWidth() * KCommenIconScale / 2, y - picture.getHeight() * KCommenIconScale / 2);

			// save and restore keep the icon matrix from affecting later drawing.
			canvas.save();
			canvas.concat(matrix);
			canvas.drawPicture(picture);
			canvas.restore();
		}

	}

	@Override
	public void drawHighlight(Canvas canvas, Area feature)
	{

	}

	@Override
	public void drawFocus(Canvas canvas, Area feature)
	{
		Matrix matrix = feature.getMatrix();
		// An area with its own matrix is drawn in that transformed space; otherwise its path is
		// drawn as it is.
		if (matrix != null)
		{
			canvas.save();
			canvas.concat(matrix);
			canvas.drawPath(feature.getPath(), mPaint);
			canvas.restore();
		}
		else
		{
			canvas.drawPath(feature.getPath(), mPaint);
		}
	}

	@Override
	public void drawName(Canvas canvas, Area feature, Point point)
	{
		// Empty names are skipped before MapHelper is called.
		if (!EmptyStringUtil.isEmpty(feature.getName()))
		{
			MapHelper.drawAreaName(canvas, feature, point);
		}
	}

	@Override
	public void drawNameOrLogo(Canvas canvas, Area feature, Rect rect)
	{

		if (!EmptyStringUtil.isEmpty(feature.getName()))
		{

			MapHelper.drawWrappedText(canvas, feature.getName(), rect);
		}
	}

}
