/*
 * Binds the riding-track layout's map view to the activity's mMapView field when bound, and clears
 * that field when unbound.
 */
package com.prinonia.mintbike.model.home.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.baidu.mapapi.map.MapView;
import com.prinonia.mintbike.R;

public class RidingTrackActivity$$ViewBinder<T extends RidingTrackActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the layout has no bmapView.
    view = finder.findRequiredView(source, R.id.bmapView, "field 'mMapView'");
    target.mMapView = finder.castView(view, R.id.bmapView, "field 'mMapView'");
  }

  @Override
  public void unbind(T target) {
    target.mMapView = null;
  }
}
