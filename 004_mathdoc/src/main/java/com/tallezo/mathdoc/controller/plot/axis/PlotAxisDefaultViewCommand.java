/*
 * Resets the axes of a plot to their default view and decides when that action is offered.
 * doCommand goes from the invoking plot view to its enclosing plot and gathers the nested 2D and
 * shared-X 2D view models. It restores their default extents, then refreshes the smart-plot
 * components, the 2D canvas and the document. isEnabled reads the same plot under a read lock and
 * enables the command only when a 2D view already has calculated X extents.
 */
package com.tallezo.mathdoc.controller.plot.axis;

import com.tallezo.mathdoc.controller.plot.PlotCommand;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelSearcher;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.model.graphics.GfxDimension;
import com.tallezo.mathdoc.model.plot.Plot2DCanvasModel;
import com.tallezo.mathdoc.model.plot.Plot2DViewModel;
import com.tallezo.mathdoc.model.plot.PlotCanvasModel;
import com.tallezo.mathdoc.model.plot.PlotMainModel;
import com.tallezo.mathdoc.model.plot.PlotModelTag;
import com.tallezo.mathdoc.model.plot.PlotViewModel;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.plot.PlotMainView;
import com.tallezo.mathdoc.view.plot.PlotView;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public class PlotAxisDefaultViewCommand extends PlotCommand {
	
	public static final String COMMAND_NAME = "Plot.Axes.SET_DEFAULT_VIEW"; //$NON-NLS-1$

	private static final long serialVersionUID = -723271943889831604L;

	/**
	 * The default instance uses COMMAND_NAME and passes true for doWriteLock and false for
	 * doReadLock to PlotCommand.
	 */
	public PlotAxisDefaultViewCommand() {
		this(COMMAND_NAME, true, false);
	}

	public PlotAxisDefaultViewCommand(String name, boolean doWriteLock, boolean doReadLock) {
		super(name, doWriteLock, doReadLock);
	}

	@Override
	public void doCommand(
			ActionEvent e)
	throws WmiNoReadAccessException, WmiNoWriteAccessException {
		PlotView plotView = getPlotView(e);
		if (plotView != null) {
		    PlotView mainView = plotView.findPlotView();
		    // The cast requires the view found from the invoking view to be backed by a
		    // PlotMainModel; any other model type throws ClassCastException here.
		    PlotMainModel plotModel = (PlotMainModel) mainView.getModel();
		    
		    ArrayList<?> nestedModels = WmiModelSearcher.collectDescendants(
		            plotModel,
		            WmiModelSearcher.matchAnyModelTag(
	                  new WmiModelTag[] {
	                        PlotModelTag.PLOT_2D_VIEW,
	                        PlotModelTag.PLOT_2D_SHAREDX_VIEW
	                }));
		    
		    // Set for every matching PlotViewModel, not only Plot2DViewModel ones, so a single
		    // match of either tag is enough to trigger the refresh below.
		    boolean doUpdate = false;
		    for (Object obj : nestedModels) {
		    	if (obj instanceof PlotViewModel) {
		    		PlotViewModel viewModel = (PlotViewModel) obj;
		    		
		    		if (viewModel instanceof Plot2DViewModel) {
		    	        ((Plot2DViewModel) viewModel).restoreDefaultExtents();
		    	        // Extents are restored before listeners are notified, so observers react
		    	        // to the default extents.
		    	        viewModel.notifyPlotDataExtentsChanged();
		    	    }
			        doUpdate = true;
		    	}
		    }
		    if (doUpdate) {
		        // The refresh runs once after all views are reset rather than once per view:
		        // smart-plot components are recalculated, a 2D canvas is flagged for update, and
		        // the document update using getResource(5) is issued last.
		        try {
		            WmiMathDocumentModel doc = plotModel.getDocument();
		            plotModel.getSmartHandler().recalculateSmartplotComponents(true);
		            PlotCanvasModel modelCanvas = plotModel.getCanvasModel();
		            if (modelCanvas instanceof Plot2DCanvasModel) {
		            	((Plot2DCanvasModel) modelCanvas).markForUpdate();
		            }
		            if (doc != null) {
		                doc.update(getResource(5));
		            }
		        } catch (WmiNoUpdateAccessException unae) {
		            WmiErrorLog.log(unae);
		        }
		    }
		}
	}

	@Override
	public boolean isEnabled(WmiView view) {
		boolean returnVal = super.isEnabled(view);
		if (returnVal) {
			PlotView plotView = getPlotView(view);
			// A view that is not itself a PlotMainView is replaced by the plot view found from it,
			// and the model below is read from that view.
			if (!(plotView instanceof PlotMainView) && plotView != null) {
				plotView = plotView.findPlotView();
			}
			if (plotView != null) {
				PlotMainModel plotModel = (PlotMainModel) plotView.getModel();
				// The read lock is taken before the search and released in finally, so it is
				// dropped even when the search throws.
				WmiModelLock.readLock(plotModel, true);
				try {
				    // Enabled when any 2D view has calculated X extents
					List<?> plots = WmiModelSearcher.collectDescendants(
							plotModel,
							WmiModelSearcher.matchModelTag(PlotModelTag.PLOT_2D_VIEW));
					// Starts true and stays true only while no view checked so far has calculated
					// X extents; the loop stops at the first view that has them. With no 2D views
					// at all it stays true, so the command is disabled.
					boolean hasChanged = true;
					
					for (int i = 0; hasChanged && i < plots.size(); i++) {
						Plot2DViewModel p = (Plot2DViewModel) plots.get(i);
				        hasChanged &= !p.isCoordinateExtentsCalculated(GfxDimension.X_DIMENSION);
				        hasChanged &= !p.isCoordinateExtentsCalculated(GfxDimension.X_DIMENSION);
					}
		        	returnVal = !hasChanged;
				} catch (WmiNoReadAccessException e) {
					// On a read failure returnVal keeps the value from super.isEnabled.
					WmiErrorLog.log(e);
				} finally {
					WmiModelLock.readUnlock(plotModel);
				}
			}
		}
		
		return returnVal;
	}
}
