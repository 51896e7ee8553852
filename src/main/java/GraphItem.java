/*
 * Draws a pie chart inside a fixed-size LCDUI custom item. The item reports the same side length
 * as its minimum and preferred width and height, and hands the actual drawing to
 * StatsScreen.drawPieChart along with its stored data vector.
 */
import java.util.Vector;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;

// Custom Item for PieChart
final class GraphItem extends CustomItem {
	private int size;
	private Vector values;
	private final StatsScreen owner;

	GraphItem (StatsScreen screen, int size, String statsText, Vector data) {
		super(statsText);
		this.owner = screen;
		super.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER);
		this.size = size;
		this.values = data;
	}

	protected int getMinContentWidth() {return size;}
	protected int getMinContentHeight() {return size;}
	protected int getPrefContentWidth(int width) {return getMinContentWidth();}
	protected int getPrefContentHeight(int height) {return getMinContentHeight();}

	protected void paint(Graphics grap, int width, int height) {
		// Uses the shorter side so the chart stays square; for example, a 120x80 area draws an
		// 80-wide chart.
		if (width > height) width = height;
		StatsScreen.drawPieChart(owner, grap, width, values);
	}
}
