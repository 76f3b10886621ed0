/*
 * Timer task that drives zoomState.zoomPoint as a scale factor: it grows from 1 to bounceZoomX/Y
 * over bounceGrowTime, then returns to 1 over bounceShrinkTime. Time advances by frameStep per
 * run, not by the clock. At the end it hides zoomState, decrements its activeCount and cancels
 * itself.
 */
package com.prirovia.bookcommon;

import java.util.TimerTask;

public final class ZoomBounceTask extends TimerTask
{
	/** Elapsed time. */
	long elapsed = 0;

	/** Animation state. */
	ZoomAnimation zoomState;

	/** Animation phase. */
	int phase = 0;

	final ZoomAnimation animation;

	/** Cancelled. */
	boolean cancelled = false;

	int phaseValue;

	/** Frame duration. */
	long frameStep;

	public ZoomBounceTask(ZoomAnimation zoomAnimation)
	{
		animation = zoomAnimation;
	}

	@Override
	public final void run()
	{
		// zoomState must be set before the task is scheduled, or the first run cancels it.
		if (zoomState == null || cancelled) {
        	zoomState = null;
            cancel();
            return;
        }

		float t = 0;
		
		switch (phase)
		{
			case 0:
				// Growth takes bounceGrowTime; at its end elapsed resets so the shrink phase
				// starts from zero.
				t = (float)elapsed / AppSettings.bounceGrowTime;
				// For example, with frameStep 20 and bounceGrowTime 200, the run at elapsed 220
				// clamps t, resets elapsed and switches phase. The += below then leaves the shrink
				// phase starting at 20.
				if (t > 1) {
					t = 1;
					elapsed = 0;
					phase = 1;
				}
				
				zoomState.zoomPoint.x = 1.0f + t * (AppSettings.bounceZoomX - 1);
				zoomState.zoomPoint.y = 1.0f + t * (AppSettings.bounceZoomY - 1);
				break;
		
			case 1:
				t = (float)elapsed / AppSettings.bounceShrinkTime;
				if (t > 1) {
					t = 1;
				}
		
				zoomState.zoomPoint.x = 1.0f + (1 - t) * (AppSettings.bounceZoomX - 1);
				zoomState.zoomPoint.y = 1.0f + (1 - t) * (AppSettings.bounceZoomY - 1);

				
				// Only the end of the shrink phase hides the state and gives back its count in
				// activeCount.
				if (t == 1f) {
					zoomState.visible = false;
					zoomState.activeCount--;
					zoomState = null;
					cancel();
				}
				break;
		}

		elapsed += frameStep;
	}
}
