/*
 * Animation listener that, when an animation ends, clears the animation from every view it holds
 * and then runs an optional follow-up action. Views come in through the constructor and addView,
 * and start and repeat events are ignored.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;

public final class ViewAnimationEndListener implements Animation.AnimationListener
{
    public final ArrayList views = new ArrayList();
    public Runnable endAction = null;

    public ViewAnimationEndListener( final View iv )
    {
        this.views.add( iv );
    }

    public final void addView( final View iv )
    {
        this.views.add( iv );
    }

    public final void onAnimationEnd( final Animation animation )
    {
        final int size = views.size();
        for ( int index = 0; index < size; index++ )
        {
            View view = ((View) views.get( index ));
            view.clearAnimation();
        }

        // endAction runs only after all views have been cleared, so it sees them with no animation
        // attached.
        if ( this.endAction != null )
            this.endAction.run();
    }

    public final void onAnimationRepeat( final Animation animation )
    {
    }

    public final void onAnimationStart( final Animation animation )
    {
    }
}
