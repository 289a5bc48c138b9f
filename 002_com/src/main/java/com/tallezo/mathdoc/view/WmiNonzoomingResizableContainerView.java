package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.model.WmiModel;

/**
 * An implementation of a resizable container view that never zooms its
 * contents; it always reports a fixed zoom factor.
 *
 */
public abstract class WmiNonzoomingResizableContainerView extends WmiResizableContainerView {

  /**
   * A fixed zoom factor. 
   */
  private static int FIXED_CONTAINER_ZOOM = 130;

  /**
   * Creates a non zooming resizable container view for this model.
   *
   * @param model the container model
   * @param view  the top-level document view
   */
  public WmiNonzoomingResizableContainerView(WmiModel model, WmiMathDocumentView view){
    // The parent's zoom handling is bypassed only through getZoomFactor below.
    super(model,view);
  }

  /**
   * Creates a non zooming resizable container view for this model with a parent
   * WmiCompositeView.
   *
   * @param model   the container model
   * @param view    the top-level document view
   * @param layoutParent    the parent view of this container
   */
  public WmiNonzoomingResizableContainerView(WmiModel model, WmiMathDocumentView view, WmiCompositeView layoutParent){
    super(model,view,layoutParent);
  }

  /**
   * Returns a zoom factor of <tt>FIXED_CONTAINER_ZOOM</tt>
   *
   * @return the fixed zoom factor
   */
  public int getZoomFactor(){
    // Every instance reports 130 regardless of the document's current zoom.
    return FIXED_CONTAINER_ZOOM;
  }
}
