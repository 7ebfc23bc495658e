/*
 * loadFromStream reads the XML in one pass and keeps a stack of fill and stroke paints that grows
 * on each start tag and shrinks on each end tag, so a child without its own fill or stroke reuses
 * its parent's. The svg tag fixes the bounds and starts recording the Picture. Each later shape is
 * built as a Path and drawn with its fill, then its stroke; when it has an id it is also described
 * as an Area with type, colour key and centre. The other two loaders only feed loadFromStream, and
 * failures leave as SVGException.
 */
package com.jalrovan.tdmap.svg;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import com.jalrovan.tdmap.bean.Poi;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the map SVG files: the root size (viewBox "0 0 W H", else width and height), groups,
 * rect, circle, ellipse, polygon, polyline and path (M, L, H, V, Z, absolute or relative), with
 * the fill, stroke and stroke-width attributes (colours as #rgb or #rrggbb, or none); fill and
 * stroke are inherited from groups. Every shape is drawn into the picture; a shape with an id
 * also becomes an Area, whose type is the Poi.TPoiType named by its class attribute (none
 * otherwise).
 */
public class SVGLoader {

    /**
     * Splits a d string into command letters and numbers; a number may carry a sign, a leading or
     * trailing dot and an exponent, so "M10-5.5L.5e1,3" yields M, 10, -5.5, L, .5e1, 3, and commas
     * and spaces serve only as separators.
     */
    private static final Pattern PATH_TOKEN = Pattern.compile("[MmLlHhVvZz]|[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

    /**
     * setInput later gets a null encoding, which leaves encoding detection to the parser.
     */
    public static SVG loadFromString(String svg) {
        return loadFromStream(new ByteArrayInputStream(svg.getBytes()));
    }

    public static SVG loadFromAssets(AssetManager assets, String fileName) throws IOException {
        InputStream in = assets.open(fileName);
        // Closed in finally, so the asset stream is released whether parsing returns or throws.
        try {
            return loadFromStream(in);
        } finally {
            in.close();
        }
    }

    public static SVG loadFromStream(InputStream in) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            Picture picture = new Picture();
            Canvas canvas = null;
            RectF bounds = null;
            ArrayList areas = new ArrayList();
            // fill and stroke paint of each open element; null means none
            ArrayList styles = new ArrayList();
            // An end tag pops the style pushed by its start tag; because every start tag pushes,
            // including the root and tags that are not shapes, pushes and pops stay paired.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.END_TAG) {
                    styles.remove(styles.size() - 1);
                    continue;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // With an empty stack the parent is a black fill of width 1 and no stroke, so a
                // shape with no fill attribute anywhere above it is filled black.
                Paint[] parent = styles.isEmpty() ? new Paint[]{paint(Color.BLACK, Paint.Style.FILL, 1), null}
                        : (Paint[]) styles.get(styles.size() - 1);
                Paint[] style = {fillPaint(parser, parent[0]), strokePaint(parser, parent[1])};
                styles.add(style);
                String tag = parser.getName();
                if ("svg".equals(tag)) {
                    String viewBox = parser.getAttributeValue(null, "viewBox");
                    if (viewBox != null) {
                        // Only the third and fourth numbers are used, so "0 0 800 600" gives
                        // bounds 800 by 600.
                        String[] v = viewBox.trim().split("[\\s,]+");
                        bounds = new RectF(0, 0, Float.parseFloat(v[2]), Float.parseFloat(v[3]));
                    } else {
                        bounds = new RectF(0, 0, number(parser, "width"), number(parser, "height"));
                    }
                    // Recording size is rounded up, so a width of 800.4 records 801 pixels wide.
                    canvas = picture.beginRecording((int) Math.ceil(bounds.width()), (int) Math.ceil(bounds.height()));
                    continue;
                }
                // Path and Area are made for every tag; for a tag that is not a shape both are
                // dropped at the continue below, after its style has already been pushed.
                Path path = new Path();
                Area area = new Area();
                if ("rect".equals(tag)) {
                    float x = number(parser, "x"), y = number(parser, "y");
                    RectF r = new RectF(x, y, x + number(parser, "width"), y + number(parser, "height"));
                    float rx = number(parser, "rx");
                    // A missing ry copies rx, so rx="4" alone rounds both corners by 4; with both
                    // 0 a plain rectangle and rect outline are used.
                    float ry = parser.getAttributeValue(null, "ry") == null ? rx : number(parser, "ry");
                    if (rx > 0 || ry > 0) {
                        path.addRoundRect(r, rx, ry, Path.Direction.CW);
                        area.setRoundRectOutline(r, rx, ry);
                    } else {
                        path.addRect(r, Path.Direction.CW);
                        area.setRectOutline(r.left, r.top, r.right, r.bottom);
                    }
                } else if ("circle".equals(tag)) {
                    float cx = number(parser, "cx"), cy = number(parser, "cy"), r = number(parser, "r");
                    path.addCircle(cx, cy, r, Path.Direction.CW);
                    area.setCircleOutline(cx, cy, r);
                } else if ("ellipse".equals(tag)) {
                    float cx = number(parser, "cx"), cy = number(parser, "cy");
                    float rx = number(parser, "rx"), ry = number(parser, "ry");
                    RectF oval = new RectF(cx - rx, cy - ry, cx + rx, cy + ry);
                    path.addOval(oval, Path.Direction.CW);
                    area.setOvalOutline(oval);
                } else if ("polygon".equals(tag) || "polyline".equals(tag)) {
                    // Numbers are taken in pairs and a trailing odd number is ignored, so "0,0
                    // 10,0 10,10 5" gives three points.
                    String[] v = parser.getAttributeValue(null, "points").trim().split("[\\s,]+");
                    for (int i = 0; i + 1 < v.length; i += 2) {
                        if (i == 0) {
                            path.moveTo(Float.parseFloat(v[i]), Float.parseFloat(v[i + 1]));
                        } else {
                            path.lineTo(Float.parseFloat(v[i]), Float.parseFloat(v[i + 1]));
                        }
                    }
                    // Only polygon closes the path; a polyline stays open, and its Area outline
                    // uses that same open path.
                    if ("polygon".equals(tag)) {
                        path.close();
                    }
                    area.setPathOutline(path);
                } else if ("path".equals(tag)) {
                    parsePath(parser.getAttributeValue(null, "d"), path);
                    area.setPathOutline(path);
                } else {
                    continue;
                }
                // Fill is drawn before stroke so the outline lands on top; a null paint from
                // "none" skips that pass.
                if (style[0] != null) {
                    canvas.drawPath(path, style[0]);
                }
                if (style[1] != null) {
                    canvas.drawPath(path, style[1]);
                }
                String id = parser.getAttributeValue(null, "id");
                // Shapes without an id are only drawn and never become Areas.
                if (id != null) {
                    area.setId(id);
                    area.setType(typeOf(parser.getAttributeValue(null, "class")));
                    // Any distinct value: SVG.getPicture makes it opaque for the colour key.
                    area.setUniqueColor(areas.size() + 1);
                    // The centre is the middle of the outline's bounds, so a circle at 50,40 with
                    // r 10 gets cxy 50,40.
                    RectF b = area.bounds();
                    area.setCxy(b.centerX(), b.centerY());
                    areas.add(area);
                }
            }
            // A document without an svg element never started recording, so it is rejected here.
            if (canvas == null) {
                throw new SVGException("no svg element");
            }
            picture.endRecording();
            SVG svg = new SVG(picture, bounds);
            svg.addAreas(areas);
            svg.setVisibleBounds(bounds);
            return svg;
        } catch (SVGException e) {
            throw e;
        } catch (Exception e) {
            throw new SVGException(e);
        }
    }

    /**
     * Exact, case-sensitive match on the enum name; null or an unknown name gives none.
     */
    private static Poi.TPoiType typeOf(String name) {
        for (Poi.TPoiType type : Poi.TPoiType.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return Poi.TPoiType.none;
    }

    /**
     * A missing attribute reads as 0 and a px suffix is dropped, so "12.5px" gives 12.5.
     */
    private static float number(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? 0 : Float.parseFloat(value.replace("px", "").trim());
    }

    private static Paint paint(int color, Paint.Style style, float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(style);
        paint.setStrokeWidth(width);
        return paint;
    }

    /**
     * Without a fill attribute the parent's Paint object itself is reused; "none" gives null, and
     * a colour builds a new fill paint.
     */
    private static Paint fillPaint(XmlPullParser parser, Paint inherited) {
        String fill = parser.getAttributeValue(null, "fill");
        if (fill == null) {
            return inherited;
        }
        return "none".equals(fill) ? null : paint(color(fill), Paint.Style.FILL, 1);
    }

    /**
     * Stroke "none" gives null; no stroke with either no inherited stroke or no stroke-width
     * reuses the inherited paint; otherwise a new stroke paint is built. For example, a child with
     * only stroke-width="3" under a red-stroked group gets a red stroke of width 3, and a new
     * colour without a width takes the inherited width, or 1 when nothing is inherited.
     */
    private static Paint strokePaint(XmlPullParser parser, Paint inherited) {
        String stroke = parser.getAttributeValue(null, "stroke");
        String width = parser.getAttributeValue(null, "stroke-width");
        if ("none".equals(stroke) || stroke == null && (inherited == null || width == null)) {
            return "none".equals(stroke) ? null : inherited;
        }
        return paint(stroke != null ? color(stroke) : inherited.getColor(), Paint.Style.STROKE,
                width != null ? number(parser, "stroke-width") : inherited != null ? inherited.getStrokeWidth() : 1);
    }

    /**
     * The first character is dropped as the '#'; a three-digit value doubles each digit, so "#f80"
     * becomes ff8800, and the alpha bits are forced to opaque.
     */
    private static int color(String value) {
        String hex = value.trim().substring(1);
        if (hex.length() == 3) {
            hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
        }
        return 0xff000000 | Integer.parseInt(hex, 16);
    }

    private static void parsePath(String d, Path path) {
        ArrayList tokens = new ArrayList();
        Matcher m = PATH_TOKEN.matcher(d);
        while (m.find()) {
            tokens.add(m.group());
        }
        // x, y is the current point and startX, startY the subpath start that Z returns to; cmd
        // persists, so "L 10 10 20 20" draws two lines.
        char cmd = 'M';
        float x = 0, y = 0, startX = 0, startY = 0;
        for (int i = 0; i < tokens.size(); ) {
            String t = (String) tokens.get(i);
            if (Character.isLetter(t.charAt(0))) {
                cmd = t.charAt(0);
                i++;
                // Closing moves the current point back to the subpath start, so a following
                // relative command is measured from there.
                if (cmd == 'Z' || cmd == 'z') {
                    path.close();
                    x = startX;
                    y = startY;
                }
                continue;
            }
            // Lower-case commands add to the current point; upper-case ones are measured from 0.
            boolean relative = Character.isLowerCase(cmd);
            float a = Float.parseFloat(t);
            switch (Character.toUpperCase(cmd)) {
                case 'M':
                case 'L':
                    x = (relative ? x : 0) + a;
                    // Reads the paired y from the next token, and both tokens are consumed.
                    y = (relative ? y : 0) + Float.parseFloat((String) tokens.get(i + 1));
                    i += 2;
                    if (Character.toUpperCase(cmd) == 'M') {
                        path.moveTo(x, y);
                        startX = x;
                        startY = y;
                        // further pairs after a moveto are lineto
                        cmd = relative ? 'l' : 'L';
                    } else {
                        path.lineTo(x, y);
                    }
                    break;
                case 'H':
                    x = (relative ? x : 0) + a;
                    path.lineTo(x, y);
                    i++;
                    break;
                case 'V':
                    y = (relative ? y : 0) + a;
                    path.lineTo(x, y);
                    i++;
                    break;
                // Reached when numbers follow Z, as in "M0 0Z 5 5", since Z takes no numbers.
                default:
                    throw new SVGException("unsupported path command " + cmd);
            }
        }
    }
}
