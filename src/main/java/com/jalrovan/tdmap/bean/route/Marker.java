/*
 * Route action holding a position and a heading; the point is either built as a new TDPointF from
 * coordinates or replaced by an existing one.
 */
package com.jalrovan.tdmap.bean.route;

import com.jalrovan.tdmap.bean.TDPointF;

public final class Marker implements RouteAction {

	private TDPointF point;
	private float heading;

	public final TDPointF getPoint() {
		return point;
	}

	public final void setHeading(float heading) {
		this.heading = heading;
	}

	public final void setPoint(float x, float y) {
		point = new TDPointF(x, y);
	}

	public final void setPoint(TDPointF point) {
		this.point = point;
	}
}
