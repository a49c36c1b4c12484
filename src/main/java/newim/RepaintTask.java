/*
 * Timer task that repaints the given loading canvas each time it fires.
 */
package newim;

import java.util.TimerTask;

class RepaintTask extends TimerTask
{
    LoadingCanvas canvas;

    public RepaintTask( LoadingCanvas canvas )
    {
        this.canvas = canvas;
    }

    public void run()
    {
        canvas.repaint();
    }
}
