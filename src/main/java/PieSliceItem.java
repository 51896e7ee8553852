/*
 * Draws one category's statistics row as a form item: a rounded red bar whose length is the
 * category's share of the absolute total, and a label giving the amount and its percentage. The
 * constructor fixes the sign, height, percent and label once. The size methods ask for the full
 * canvas width and the given height. Traversal sets and clears a selected flag, which paint uses
 * to choose the highlight or the normal colors.
 */
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** One pie slice. */
final class PieSliceItem extends CustomItem {

    private boolean selected;

    private boolean positive;

    private int height;

    private Font font;

    private byte percent;

    private String label;

    /** PieSliceItem (constructor).
     *  @param _statsScreen StatsScreen instance
     *  @param _signum signum
     *  @param _height item height
     *  @param _font font
     *  @param _tally tally
     *  @param _absoluteTotal absolute total
     *  @param _positiveTotal positive total
     *  @param _negativeTotal negative total */
    PieSliceItem(final StatsScreen _statsScreen, final byte _signum,
            final int _height, final Font _font, final Tally _tally,
            final double _absoluteTotal, final double _positiveTotal,
            final double _negativeTotal) {
        super(_tally.getCategoryName());

        super.setLayout(LAYOUT_2
                | LAYOUT_EXPAND
                | LAYOUT_NEWLINE_AFTER);

        positive = _signum > 0;
        height = _height;
        font = _font;

        double amount = _tally.getAmount();
        // Uses the magnitude of the amount, so negative tallies also get a share, and the cast
        // truncates it: an amount of -30 with an absolute total of 120 gives 25.
        percent = (byte) (Math.abs(amount) / _absoluteTotal * 100);
        label = Entry.formatAmount(amount) + " ("
                + StatsScreen.percentFor(_statsScreen, amount, _positiveTotal,
                _negativeTotal) + "%)";
    } // constructor

    protected final int getMinContentWidth() {
        return StatsScreen.getCanvasWidth();
    }

    protected final int getMinContentHeight() {
        return height;
    }

    protected final int getPrefContentWidth(final int _width) {
        return getMinContentWidth();
    }

    protected final int getPrefContentHeight(final int _height) {
        return getMinContentHeight();
    }

    /**
     * Returning false means the item keeps no internal focus position, so each traversal just
     * marks it selected and repaints it.
     */
    protected final boolean traverse(final int _direction,
            final int _viewportWidth, final int _viewportHeight,
            final int[] _visRect) {
        selected = true;
        super.repaint();
        return false;
    }

    protected final void traverseOut() {
        selected = false;
        super.repaint();
    }

    protected final void paint(final Graphics _g, final int _width,
            final int _height) {
        int textX = 5;
        int barWidth;

        if (selected) {
            _g.setColor(Momo.getDisplay().
                    getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND));
            _g.fillRect(0, 0, _width, _height);
        } else {
            // When this setting is off, an unselected row gets no background fill.
            if (AppSettings.isVisible()) {
                _g.setColor(Momo.getDisplay().
                        getColor(Display.COLOR_BACKGROUND));
                _g.fillRect(0, 0, _width, _height);
            }
        }

        // The bar is only drawn for positive slices
        if (positive) {
            // Paint scaled down pie slice
            barWidth = percent * _width / 100;

            // Paint background of pie slice
            if (barWidth > 8) {
                // This branch runs only for bars wider than 8 pixels, which is also the corner arc
                // size. Narrower bars draw nothing, and the label stays at x = 5.
                _g.setColor(255, 0, 0);
                _g.fillRoundRect(0, 0, barWidth, _height, 8, 8);

                if (selected) {
                    _g.setColor(Momo.getDisplay().
                            getColor(Display.COLOR_HIGHLIGHTED_BORDER));
                } else {
                    _g.setColor(Momo.getDisplay().
                            getColor(Display.COLOR_BORDER));
                }

                // The border is drawn one pixel in from the fill's edges so that it stays inside
                // the bar.
                _g.drawRoundRect(0, 0, barWidth - 1, _height - 1, 8, 8);

                // Adjust readability of display text
                int textWidth = font.stringWidth(label);

                // A label that would crowd the bar moves to its right, but only if it still fits.
                // With a width of 200, a bar of 50 and text of 80: 50 < 90 and 135 < 200, so the
                // label starts at 55.
                if (barWidth < textWidth + 10) {
                    if (barWidth + textWidth + 5 < _width) {
                        textX = barWidth + 5;
                    }
                }
            }
        }

        if (selected) {
            _g.setColor(Momo.getDisplay().
                    getColor(Display.COLOR_HIGHLIGHTED_FOREGROUND));
        } else {
            _g.setColor(Momo.getDisplay().getColor(Display.COLOR_FOREGROUND));
        }

        // Centers the label vertically, and anchor 0 is treated as top-left.
        _g.drawString(label, textX, (_height - font.getHeight()) / 2,
                0);
    } // paint

} // PieSliceItem
