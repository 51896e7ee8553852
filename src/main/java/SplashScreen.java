import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A 'loading' canvas. */
final class SplashScreen extends Canvas implements Runnable {

    private boolean running = true; 
    private boolean drawn = false; 
    private boolean flip = false; 

    private int barY;
    private int barX;
    private int barStep;

    private Image logo;

    /** The full-screen canvas size, read once the constructor has switched to full-screen mode. */
    private int width;
    private int height;

    private int barColor = Momo.getMidletDisplay().getColor(Display.COLOR_FOREGROUND);
    private int altBarColor = Momo.getMidletDisplay().getColor(Display.COLOR_BACKGROUND);

    /** SplashScreen (constructor).
     *  @param _momo Momo instance */
    public SplashScreen(final Momo _momo) {
        super.setFullScreenMode(true);
        width = getWidth();
        height = getHeight();

        // Remember canvas dimensions
        AppSettings.setCanvasSize(getWidth(), getHeight());

        // Ten bar segments per row, e.g. width 240 gives 24 px per segment.
        barStep = width / 10;

        // If canvas is extra small, use tiny 32x32 icon, otherwise 64x64 icon
        if (width < 100) {
            logo = EntryIcon.loadIcon("momo", 32);
        } else {
            logo = EntryIcon.loadIcon("momo", 64);
        }

        // When there's no icon, set the bar down a bit
        if (logo == null) {
            // With no icon the bar sits at four fifths of the height, e.g. 256 on a 320 px canvas.
            barY = height * 4 / 5;
        } else {
            // Puts the bar 20 px below the centred icon, e.g. height 320 and a 64 px icon give 160
            // + 32 + 20 = 212.
            barY = height / 2 + logo.getHeight() / 2 + 20;
        }
    } // constructor

    /** Timer for alternating the progress bar. */
    public final void run() {
        while (running) {
            try {
                // About ten repaints per second; an interrupt is ignored and the loop runs on
                // until running is false.
                Thread.sleep(100);
            } catch (Exception e) {
            }

            repaint();
        }
    } // run

    /** Stops the progress timer once the canvas is no longer shown. */
    protected final void hideNotify() {
        running = false;
    } // hideNotify

    /** Paint the canvas.
     *  Paints the app icon once, then keeps advancing the progress bar. */
    protected final void paint(final Graphics _g) {
        // The first paint clears and draws the icon. Later paints never clear, so segments build
        // up on screen.
        if (!drawn) {
            // Clear screen
            _g.setColor(0xffffff);
            _g.fillRect(0, 0, width, height);

            // Draw software logo
            _g.setColor(0x000000);
            _g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));

            if (logo != null) {
                _g.drawImage(logo, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            drawn = true;
        } else {
            // Draw progress indicator
            if (flip) {
                _g.setColor(altBarColor);
            } else {
                _g.setColor(barColor);
            }
            _g.fillRect(barX, barY, barStep, 10);

            barX += barStep;
            // Reset and alternate bar color when last step reached
            if (barX > width) {
                barX = 0;
                if (flip) {
                    flip = false;
                } else {
                    flip = true;
                }
            }
        }
    } // paint

} // SplashScreen
