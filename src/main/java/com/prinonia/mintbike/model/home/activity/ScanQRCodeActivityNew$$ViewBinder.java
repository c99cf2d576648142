/*
 * Binds the scan screen's ZXing view and its two image buttons to the activity's fields, and sets
 * all three fields back to null on unbind.
 */
package com.prinonia.mintbike.model.home.activity;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.prinonia.mintbike.R;

public class ScanQRCodeActivityNew$$ViewBinder<T extends ScanQRCodeActivityNew> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with the quoted field description if the layout lacks that id, and
    // castView converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.zxingview, "field 'mQRCodeView'");
    target.mQRCodeView = finder.castView(view, R.id.zxingview, "field 'mQRCodeView'");
    view = finder.findRequiredView(source, R.id.ManualInputBtn, "field 'ManualInputBtn'");
    target.ManualInputBtn = finder.castView(view, R.id.ManualInputBtn, "field 'ManualInputBtn'");
    view = finder.findRequiredView(source, R.id.OpenFlashlightBtn, "field 'OpenFlashlightBtn'");
    target.OpenFlashlightBtn = finder.castView(view, R.id.OpenFlashlightBtn, "field 'OpenFlashlightBtn'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the references after unbind keeps the activity from holding on to views of a
    // discarded layout.
    target.mQRCodeView = null;
    target.ManualInputBtn = null;
    target.OpenFlashlightBtn = null;
  }
}
