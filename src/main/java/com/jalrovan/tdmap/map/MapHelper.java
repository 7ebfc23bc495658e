/*
 * Converts between map coordinates and screen pixels and draws the visible part of an SVG map onto
 * an Android Canvas. The coordinate helpers all use one scale, the screen width over the map
 * width, for both axes. drawMap uses toScreenRect to place a recorded SVG picture, overlaid with
 * per-area highlights, into the visible screen rectangle, then asks the area drawer to paint names
 * or logos in each area's text box. drawAreaName and drawWrappedText share one lazily built
 * TextPaint, and drawWrappedText relies on the nested TextWrapper to split labels into lines held
 * as inclusive character ranges.
 */
package com.jalrovan.tdmap.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import com.jalrovan.tdmap.bean.TDPointF;
import com.jalrovan.tdmap.config.AppConfig;
import com.jalrovan.tdmap.map.interfaces.IAreaDrawer;
import com.jalrovan.tdmap.svg.Area;
import com.jalrovan.tdmap.svg.SVG;
import com.jalrovan.tdmap.utils.EmptyStringUtil;

import java.util.ArrayList;
import java.util.List;

public class MapHelper
{
	private static final String TAG = MapHelper.class.getSimpleName();
	/** 文字画笔 */
	private static TextPaint textPaint = null; 

	/**
	 * Description 获取局部图片的高亮和焦点
	 */
	private static Picture recordHighlightPicture(SVG svg, RectF registerRect, IAreaDrawer areaDrawer){
		// Builds a new Picture the size of the base drawing and replays the drawing into it. It
		// then overlays highlight, focus and icon for each area whose path exists and whose bounds
		// intersect registerRect, so the caller draws this one picture instead of the drawing.
		Picture drawing = svg.getDrawing();
		if(drawing == null) return null;
		Picture highlightPicture = new Picture();
		Canvas canvas = highlightPicture.beginRecording(drawing.getWidth(), drawing.getHeight());
		canvas.drawPicture(drawing);
		
		for(Area area:(ArrayList<Area>) svg.getAreas()){
			if(area.getPath()==null|| !RectF.intersects(registerRect, area.bounds())){
				continue;
			}
			// Each area is drawn inside its own try, so an exception skips only that area's
			// remaining layers and the loop continues with the next area.
			try{
				areaDrawer.drawHighlight(canvas, area);
				if(area.isFocus()) {
					areaDrawer.drawFocus(canvas, area);
				}
				areaDrawer.drawCommenIcon(canvas, area);
			}catch(Exception e){
				//单个区域绘制失败时忽略
			}
		}
		return highlightPicture;
	}
	/**
	 * 把地图上的一个坐标点，转换成屏幕上的坐标。
	 *
	 * @param mapSize
	 *            整个地图的range大小，即地图的像素高度和宽度
	 * @param screenSize
	 *            该地图在手机屏幕上的大小
	 * @param mappoint
	 *            地图上的点
	 * @return 该点对应屏幕上的点的坐标
	 */
	public static Point toScreenPoint(RectF mapSize,Rect screenSize, TDPointF mappoint) {
		// Stays null when any argument is null, so callers get null rather than an exception.
		Point point = null;
		if (mappoint != null && mapSize != null && screenSize != null) {

			// The width ratio is used for both axes, so the map is assumed to be scaled uniformly.
			// Example: map 1000 wide at left/top 0, screen 500 wide at (10, 20): scale 0.5, and
			// map point (200, 400) becomes (110, 220); the int cast truncates toward zero.
			float scaleW = screenSize.width() / mapSize.width();

			point = new Point();
			point.x = screenSize.left + (int) (scaleW * (mappoint.x - mapSize.left));
			point.y = screenSize.top + (int) (scaleW * (mappoint.y - mapSize.top));
		}
		return point;
	}

	/**
	 * 把屏幕上的一个坐标点，转换成地图上的坐标。
	 */
	public static TDPointF toMapPoint(RectF mapSize, Rect screenSize, Point screenPoint) {
		TDPointF mapPoint = null;
		if (screenPoint != null && mapSize != null && screenSize != null) {
			// This is the inverse of toScreenPoint, using map units per pixel; with the numbers
			// above, screen (110, 220) maps back to (200, 400), kept as floats without truncation.
			float scale = mapSize.width() / screenSize.width();
			float x = mapSize.left + (screenPoint.x - screenSize.left) * scale;
			float y = mapSize.top + scale * (screenPoint.y - screenSize.top);
			mapPoint = new TDPointF(x, y);
		}
		return mapPoint;
	}

	/**
	 * 把屏幕上的偏移量按比例换算成地图上的偏移量（不考虑原点）。
	 */
	public static TDPointF toMapOffset(RectF mapSize, Rect screenSize, Point screenOffset) {
		TDPointF mapOffset = null;
		if (screenOffset != null && mapSize != null && screenSize != null) {
			// Only scales, with no origin shift, so it suits drag distances: a 30-pixel drag at
			// scale 2 becomes a 60-unit map offset.
			float scale = mapSize.width() / screenSize.width();
			float x = screenOffset.x * scale;
			float y = screenOffset.y * scale;
			mapOffset = new TDPointF(x, y);
		}
		return mapOffset;
	}

	/**
	 * 把一组地图上的点转换成屏幕上的点。
	 */
	public static ArrayList toScreenPoints(RectF mapSize, Rect screenSize, List mapPoints) {
		ArrayList screenPoints = new ArrayList();
		// Each element is read as a Point and converted through toScreenPoint, so the result keeps
		// input order and holds nulls if mapSize or screenSize is null.
		for (Point point : (List<Point>) mapPoints) {
			new Point();
			screenPoints.add(toScreenPoint(mapSize, screenSize, new TDPointF(point.x, point.y)));
		}
		return screenPoints;
	}

	public static float distance(float x1, float y1, float x2, float y2) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
	/**
	 * Returns degrees clockwise from screen up: from (0,0), a target at (0,-10) gives 0, (10,0)
	 * gives 90, (0,10) gives 180 and (-10,0) gives -90, so results lie in (-90, 270].
	 */
	public static float bearing(float x1, float y1, float x2, float y2) {
		double dx = x2 - x1;
		// Screen y grows downward, so y1 and y2 are swapped
		// to measure the angle from the top
		double dy = y1 - y2;
		float angle;
		// The direction is undefined when both points coincide
		if ((dx == 0) && (dy == 0)) {
			angle = 0;
		} else {
			angle = 90 - (float) (Math.atan2(dy, dx) * 180 / Math.PI);
		}
		return angle;
	}

	/**
	 * Returns the distance from (x, y) to the segment (x1, y1)-(x2, y2) and writes the nearest
	 * point on the segment into mappoint, which must be non-null. d1, d2 and d3 first hold squared
	 * lengths, and d1 is then reused for the result.
	 */
	public static float pointToSegmentDistance(float x, float y, float x1, float y1, float x2, float y2, TDPointF mappoint) {
		//记录三角形的三个边的距离
		float d1, d2, d3;
		//求点到线段起始点的距离
		d1 = (x-x1)*(x-x1) + (y-y1)*(y-y1);
		float s = (float) Math.sqrt(d1);

		//两点之间的距离相同，这不是一个线段，
		//点到线段的距离为点到两点之一的距离
		if( x1== x2 && y1 ==y2){
			d1 = s;
			mappoint.x = x1;
			mappoint.y = y1;
		}else{
			//求点到线段终点的距离
			d2 = (x-x2)*(x-x2) + (y-y2)*(y-y2);
			float e = (float) Math.sqrt(d2);
			//求始末端距离
			d3 = (x1-x2)*(x1-x2) + (y1-y2)*(y1-y2);
			float l = (float) Math.sqrt(d3);
			//点在线段上
			if(s+e == l){
				d1 = 0;
				mappoint.x = x;
				mappoint.y = y;
			}else{//组成线段的两点不在一个点时，
				//组成三角形,判断三角形中s,e两个边夹角是否为钝角
				//钝角结果为负数
				float a1 = (d1+d3-d2)/(2*s*l);
				float a2 = (d2+d3-d1)/(2*e*l);
				if( a1 <= 0 || a2 <= 0) {
					if(d1< d2) {
						d1 = s;
						mappoint.x = x1;
						mappoint.y = y1;
					}else{
						d1 = e;
						mappoint.x = x2;
						mappoint.y = y2;
					}
				}else{
					//处理线段平行于坐标系边的情况
					if(y1 == y2){//与x轴平行
						d1 = Math.abs(y1 - y);
						mappoint.x = x;
						mappoint.y = y1;
					}else if(x1 == x2){//与y轴平行
						d1 = Math.abs(x1 - x);
						mappoint.x = x1;
						mappoint.y = y;
					}else{//斜线
						// Intersects the segment's line y = kn(x - x1) + y1 with the perpendicular
						// through (x, y), whose slope is -1/kn; solving the pair for x gives x0.
						float kn = (y1 - y2)/(x1 - x2);
						float x0 = (kn*x1 + x/kn + y - y1 ) / (1.0f/kn + kn)  ;
						float y0 = kn*(x0 - x1) + y1;
						mappoint.x = x0;
						mappoint.y = y0;
						d1 = distance(x, y,x0,y0);
					}
				}
			}
		}
		return d1;
	}

	public static float getFitScale(float mapWidth, float mapHeight,int screenWidth,int screenHeight)
	{
		// Gives the map units per screen pixel needed to fit the whole map; the larger ratio wins
		// so neither side overflows. Example: a 2000x1000 map on a 1000x800 screen gives max(2,
		// 1.25) = 2.
		float a = mapWidth / screenWidth;
		float b = mapHeight / screenHeight;
		return Math.max(a, b);
	}

	public static Rect toScreenRect(RectF area, Rect screen, RectF r) {
		// Applies the same transform as toScreenPoint to both corners, using the width ratio for
		// both axes and truncating each edge.
		float scaleW = screen.width() / area.width();
		int left = screen.left + (int) (scaleW * (r.left - area.left));
		int right = screen.left + (int) (scaleW * (r.right- area.left));
		int top = screen.top + (int) (scaleW * (r.top - area.top));
		int bottom = screen.top + (int) (scaleW * (r.bottom - area.top));
		return new Rect(left, top, right, bottom);
	}

	public static Rect computeViewport(RectF map_area, float scale_width, int screen_width, int screen_height) {
		float fl = scale_width;
		float fw = map_area.width();
		float fh = map_area.height();

		// Centers the map, scaled down by scale_width, on the screen; integer division halves the
		// screen size. Example: a 1080x1920 screen, a 2000x1000 map and scale 2 give a 1000x500
		// pixel map with left 40, right 1040, top 710 and bottom 1210.
		float x0 = screen_width / 2;
		float y0 = screen_height / 2;
		float hbar = fw / fl / 2;
		//在x方向
		float left = Math.round(x0 - hbar);
		if (left < 0) {
			left = 0;
		}
		float right = left + fw / fl;
		// When the scaled map is wider than the screen, right is pinned to screen_width and left
		// is recomputed from it, which puts left below zero; the vertical axis is handled the same
		// way below.
		if (right > screen_width) {
			right = screen_width;
			left = right - fw / fl;
		}
		//在y方向
		float vbar = fh / fl / 2;
		float top = Math.round(y0 - vbar);
		if (top < 0) {
			top = 0;
		}
		float bottom = top + fh / fl;
		if (bottom > screen_height) {
			bottom = screen_height;
			top = bottom - fh / fl;
		}

		return new Rect(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
	}

	public static RectF computeVisibleRect(RectF map_area, Rect screen, float range_width, TDPointF centerpos, Point screen_center) {
		RectF screen_area = null;
		int width = screen.width();
		int height = screen.height();

		// Gives map units per pixel at the current zoom: the fit scale divided by range_width, so
		// a range_width of 2 shows half as much map per pixel.
		float scale = Math.max( map_area.width()/width, map_area.height()/height) / range_width;
		float scaledWidth = scale * width;
		float scaledHeight = scale * height;

		//x方向的设置:
		float left = centerpos.x - scale * (screen_center.x - screen.left);
		// left is placed so that centerpos lands on screen_center, then clamped to the map edge.
		// right is clamped only after left is fixed, so near the far edge the rectangle gets
		// narrower rather than shifted; top and bottom follow the same steps.
		if(left < map_area.left){
			left = map_area.left;
		}
		float right = left + scaledWidth;
		if(right > map_area.right){
			right = map_area.right;
		}
		//y方向的设置：
		float top = centerpos.y - scale * (screen_center.y - screen.top);
		if(top < map_area.top){
			top = map_area.top;
		}
		float bottom = top + scaledHeight;
		if(bottom > map_area.bottom){
			bottom = map_area.bottom;
		}

		screen_area = new RectF(left, top, right, bottom);
		return screen_area;
	}

	public static void clampRectInside(RectF area, RectF r)
	{
		// Shifts r, keeping its size, so it lies inside area on each axis. Only one edge is
		// checked per axis, so a rectangle larger than area ends aligned to area's left or top
		// edge. Example: area 0..100 and r 90..120 give d = -20, and r becomes 70..100.
		float d = area.left - r.left;
		if (d > 0) {
			r.offset(d, 0);
		} else {
			d = area.right - r.right;
			if (d < 0) r.offset(d, 0);
		}
		d = area.top - r.top;
		if (d > 0) {
			r.offset(0, d);
		} else {
			d = area.bottom - r.bottom;
			if (d < 0) r.offset(0, d);
		}
	}

	private static TextPaint getTextPaint() {
		// Created once and shared by drawAreaName and drawWrappedText. drawWrappedText changes its
		// text size, so the size is AppConfig.markerSize only until the first wrapped label is
		// drawn.
		if (textPaint == null){
			textPaint = new TextPaint();
			textPaint.setColor(AppConfig.textColor);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(AppConfig.markerSize);
		}
		return textPaint;
	}

	public static void drawAreaName(Canvas canvas, Area area, Point point) {
		try{
			// Draws the name centered horizontally on point, with point.y as the baseline, because
			// the shared paint aligns text to CENTER; any exception is swallowed.
			if(!EmptyStringUtil.isEmpty(area.getName())){
				TextPaint paint = getTextPaint();
				canvas.drawText(area.getName(), point.x, point.y, paint);
			}
		}catch(Exception e){
			//绘制失败时忽略
		}
	}


	public static void drawWrappedText(Canvas canvas, String originalText, Rect boxRect) {
		try{
			//名称不为空，并且名称区域的宽度大于文字尺寸才绘制名称
			if(!EmptyStringUtil.isEmpty(originalText) && boxRect.width() > AppConfig.textSize ){
				TextPaint paint = getTextPaint();
				float textSize = AppConfig.smallTextSize;
				int width = boxRect.width();
				//选择合适的字体大小
				String text = originalText;
				// For text longer than four characters that contains multibyte characters, only
				// the first four are measured when picking a size; the whole text is still wrapped
				// and drawn.
				if(originalText.length() > 4 && TextWrapper.containsWideChars(originalText)){
					text  = originalText.substring(0,4);
				}
				// Steps the size up by 2 from AppConfig.smallTextSize, measuring with the size
				// already set. It stops at the first size where twice the text width reaches the
				// box width, or at AppConfig.largeTextSize.
				do{
					paint.setTextSize(textSize);
					if(textSize >= AppConfig.largeTextSize){
						break;
					}
					textSize += 2;
				}while(width > paint.measureText(text) *2 + 0);
	
				TextWrapper tw = new TextWrapper();
				// Allows one more line than AppConfig.lineWidth so overflow can be detected below,
				// and wraps 20 pixels narrower than the box. A single line is returned at its full
				// measured width, so a label wider than the box plus 10 is not drawn.
				int height = tw.wrapLines(originalText, AppConfig.lineWidth + 1, width - 20 , paint);
				if(height > width + 10){
					return;
				}
				// The line step is the font's ascent-to-descent height plus 2 pixels of spacing.
				float lineHeight = paint.descent() - paint.ascent() + 2;
	
				List lines = tw.getLines();
				int startY;
				int lineCount = lines.size();
				{
					//文字在外切正方形中是垂直居中的
					startY = (int) (boxRect.top + boxRect.bottom - (Math.min(lineCount, AppConfig.lineWidth) - 1) * lineHeight) / 2;
				}
				// startY is the first baseline, chosen so the visible lines center on the box's
				// middle. Example: a box from 100 to 300 with three lines and step 20 gives (400 -
				// 40) / 2 = 180, with baselines at 180, 200 and 220.
				int x = boxRect.centerX();
				int y = startY;
	
				for(int i=0;i < lineCount;i++){
					// When there are more lines than AppConfig.lineWidth, the last visible slot
					// shows an ellipsis instead of its own text, and drawing stops.
					if(i == AppConfig.lineWidth - 1 && lineCount > AppConfig.lineWidth){
						canvas.drawText("...", x, y, paint);
						break;
					}else{
						int[] line = (int[])lines.get(i);
						// Line ranges are inclusive, so the end index is raised by one for
						// drawText's exclusive end.
						canvas.drawText(originalText, line[0], line[1] + 1, x, y, paint);
						y = (int) (y + lineHeight);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void drawDashedPath(Canvas canvas, ArrayList cheapest, Paint linePaint) {
		// Fewer than two points form no segment, so nothing is drawn.
		if (cheapest.size() < 2) return;
		Path path = new Path();
		Point p = (Point) cheapest.get(0);
		path.moveTo(p.x, p.y);
		for (int i = 1; i < cheapest.size(); ++i)
		{
			p = (Point) cheapest.get(i);
			path.lineTo(p.x, p.y);
		}

		// The stamp is a chevron 12 long and 8 tall pointing along +x. An advance of 12 with phase
		// 0 places stamps end to end with no gap, and MORPH bends each stamp to follow the route.
		Path dashPath = new Path();
		dashPath.moveTo(4, 0);
		dashPath.lineTo(0, -4);
		dashPath.lineTo(8, -4);
		dashPath.lineTo(12, 0);
		dashPath.lineTo(8, 4);
		dashPath.lineTo(0, 4);
		//線型
		PathDashPathEffect pathDashPathEffect = new PathDashPathEffect(dashPath, 12, 0, PathDashPathEffect.Style.MORPH);
		// The effect stays set on the caller's paint after this call returns.
		linePaint.setPathEffect(pathDashPathEffect); 
		canvas.drawPath(path, linePaint);

	}

	/**
	 * 以(x, y)为中心绘制图片，并按给定角度绕图片中心旋转。
	 */
	public static void drawRotatedBitmap(Bitmap bitmap, Canvas canvas, int x, int y, float degrees) {
		Matrix matrix = new Matrix();
		float halfWidth = bitmap.getWidth() / 2.0F;
		float halfHeight = bitmap.getHeight() / 2.0F;
		// Rotates about the bitmap's own center first, then translates so that center lands on (x,
		// y); in the other order the rotation would turn around the canvas origin instead.
		if (degrees != 0) {
			matrix.postRotate(degrees, halfWidth, halfHeight);
		}
		matrix.postTranslate(x - halfWidth, y - halfHeight);
		canvas.drawBitmap(bitmap, matrix, null);
	}

	public static void fillRect(Canvas canvas, Rect rect, int color) {
		Paint p = new Paint();
		p.setColor(color);
		p.setStyle(Paint.Style.FILL);
		// Forces full opacity after setColor, so any alpha in color is discarded.
		p.setAlpha(255);
		canvas.drawRect(rect, p);	
	}

	/** 绘制地图的可见区域 */
	public static void drawMap(SVG svg,Canvas canvas, RectF visible, RectF area, Rect mainScreen, Rect screen, IAreaDrawer areaDrawer) {
		//地图未覆盖整个屏幕时先填充背景色
		if(screen.left > mainScreen.left
				|| mainScreen.right > screen.right
				|| screen.top > mainScreen.top
				|| screen.bottom < mainScreen.bottom){
			fillRect(canvas, mainScreen, AppConfig.whiteColor);
		}
		// Pixels per map unit, passed to the default drawer when the caller supplies none.
		float scale = screen.width() / area.width();
		if (areaDrawer == null)
		{
			areaDrawer = new DefaultAreaDrawer(AppConfig.lineColor, scale);
		}
		Rect vr = MapHelper.toScreenRect(area, screen, visible);
		// The clip is not restored here, so it stays on the canvas after drawMap returns.
		canvas.clipRect(mainScreen);
		// Passing the whole map rectangle as registerRect makes every area with a path whose
		// bounds meet the map eligible for highlighting; the picture is then stretched into vr,
		// the screen rectangle of visible.
		Picture picture = recordHighlightPicture(svg, area, areaDrawer);
		if(picture != null) {
			canvas.drawPicture(picture, vr);
			ArrayList<Area> areas = svg.getAreas();
			for (Area a : areas){
				Rect tb = MapHelper.toScreenRect(area, screen, a.textBox());
				// Text boxes are shrunk by 10 pixels per side and skipped when they fall outside
				// screen, so labels are requested only for areas on screen.
				tb.inset(10, 10);
				if(!Rect.intersects(tb, screen)) continue;
				areaDrawer.drawNameOrLogo(canvas, a, tb);
			}
		}
	}
	/**
	 * Splits a string into lines stored as inclusive [start, end] character indices. Each
	 * wrapLines call first clears the previous result, so one instance can be reused.
	 */
	private static final class TextWrapper{
		private boolean overflow = false;
		private ArrayList lines = new ArrayList();
		private float extraWidth,
		extraHeight;

		public TextWrapper(){}

		public final int wrapLines(String text, int maxLines, int maxWidth, TextPaint paint){

			lines.clear();
			overflow = false;
			extraWidth = 0;
			extraHeight = 0;

			// A maxWidth of -1 disables wrapping: the whole text becomes one line and its rounded
			// width is returned.
			if(maxWidth == -1){
				lines.add(new int[]{ 0, (text.length() - 1) });
				int tw = (int)((paint.measureText(text) + 0.5F));

				return tw;
			}

			float caretPos = 0f;
			float targetWidth = maxWidth;
			boolean commitNewline = true;
			boolean addedLine = false;
			int lineStart = -1;
			int i = 0;
			String t = text;

			// Walks the characters and adds their widths to caretPos. When the next character
			// would reach targetWidth, a line is closed: at a space for text without multibyte
			// characters, and at the current character otherwise.
			for(; i < t.length(); i++){
				if(lineStart == -1){
					lineStart = i;
				}

				// Checked before each character, so at most maxLines ranges are kept, and overflow
				// records that text was left over.
				if(lines.size() == maxLines){
					overflow = true;

					break;
				}

				// Last Character handling
				if(i == t.length() - 1){
					// The last character always closes the current line without being measured.
					lines.add(new int[]{ lineStart, i });

					break;
				}

				float w = paint.measureText(new char[]{ t.charAt(i) }, 0, 1);

				if(!containsWideChars(text)){
					// Separator Handling
					if(t.charAt(i) == '\n'){
						lines.add(new int[]{ lineStart, i - 1 });

						addedLine = true;
					} else{
						// Not enough space left, word-wrap
						if(caretPos + w >= targetWidth){
							// Grab everything until now
							if(!commitNewline){
								// On the last permitted line commitNewline is false, so the line
								// is cut at the current character instead of at a space.
								lines.add(new int[]{ lineStart, i });
								addedLine = true;
							} else{
								// Breaks at the last space in the current line; if there is none,
								// at the next space after i, or else at the end of the text. i
								// moves to that space and the loop increment skips it. Example:
								// "ab cd" overflowing at 'c' gives line [0, 1] and continues at
								// index 3.
								int lastSpace = t.lastIndexOf(' ', i);

								if(lastSpace <= lineStart){
									lastSpace = t.indexOf(' ', i);

									if(lastSpace < 0){
										lastSpace = t.length();
									}
								}

								// Continue after the wrap point
								i = lastSpace;
								lines.add(new int[]{ lineStart, lastSpace - 1 });
								addedLine = true;
							}
						}
					}
				} else{
					if(t.charAt(i) == '\n'){
						lines.add(new int[]{ lineStart, i - 1 });

						addedLine = true;
					} else{
						if(caretPos + w >= targetWidth){
							lines.add(new int[]{ lineStart, i });
							addedLine = true;
						}
					}
				}

				if(addedLine){
					lineStart = -1;
					caretPos = 0;
					addedLine = false;

					// Once only one line remains, wrapping switches to hard breaks; targetWidth
					// subtracts extraWidth and extraHeight, which are both zero here.
					if(lines.size() == maxLines - 1){
						commitNewline = false;
						targetWidth = maxWidth - (extraWidth + extraHeight);
					}
				} else{
					if(!containsWideChars(text)){
						caretPos += w;
					} else{
						// Multibyte text adds half a pixel per character, so it wraps a little
						// earlier than its measured width.
						caretPos += w + 0.5F;
					}
				}
			}

			if(lines.size() == 0){
				return 0;
			}

			int w;

			// Returns the measured text width for a single line and targetWidth otherwise, and
			// drawWrappedText compares this with the box width. An empty string returns 0 earlier
			// because no line is ever added.
			if(lines.size() == 1){
				w = (int)(paint.measureText(text) + 0.5F);
			}else {
				w = (int)targetWidth;
			}
			return w;
		}

		public final List getLines(){
			return lines;
		}

		static boolean containsWideChars(String s){
			// True when the platform default charset (UTF-8 on Android) encodes some character in
			// more than one byte, as it does for CJK or accented letters.
			return s.getBytes().length != s.length();
		}
	}
}
