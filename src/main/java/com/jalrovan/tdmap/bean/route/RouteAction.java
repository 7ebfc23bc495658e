package com.jalrovan.tdmap.bean.route;

import com.jalrovan.tdmap.bean.TDPointF;

/**
 * One step of a route walk: the map point reached.
 */
public interface RouteAction {

	TDPointF getPoint();
}
