/*
 * Draws a full-width form row with an icon and one or two lines of text, switching to the
 * display's highlight colors and a separate icon while focused. Traversal sets the focus flag and
 * leaving clears it, each followed by a repaint. Pointer presses hand the shared item command to
 * the owner.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ItemCommandListener;

final class IconTextItem extends CustomItem {
	
	private int rowHeight;
	private int iconX;
	private Image icon;
	private Image focusedIcon;
	private String text;
	private String subtitle;
	private boolean focused;
	private final Momo owner;
	private boolean twoLine;
	
	IconTextItem(
		Momo owner,
		ItemCommandListener commandListener,
		Command command,
		int rowHeight,
		int iconX,
		String icon,
		String text,
		String subtitle,
		boolean twoLine) {
		super(null);
		this.owner=owner;
		super.setLayout(LAYOUT_2 | LAYOUT_CENTER | LAYOUT_EXPAND | LAYOUT_NEWLINE_AFTER);
		super.setDefaultCommand(command);
		super.setItemCommandListener(commandListener);
		this.twoLine=twoLine;
		this.rowHeight = rowHeight;
		this.iconX = iconX;
		// Both images come from the same name. Paint shows exactly one of them, chosen by focus,
		// and skips it when null.
		this.icon = EntryIcon.loadIcon(icon,Momo.getRowSpacing());
		this.focusedIcon = EntryIcon.loadGrayIcon(icon,Momo.getValueColumnWidth());
		this.text = text;
		this.subtitle = subtitle;
	}
	
	protected final int getMinContentWidth() {
		return Momo.getScreenWidth();
	}
	
	protected final int getMinContentHeight() {
		return rowHeight;
	}
	
	protected final int getPrefContentWidth(int width) {
		return getMinContentWidth() ;
	}
	
	protected final int getPrefContentHeight(int height) {
		return getMinContentHeight() ;
	}
	
	/**
	 * Returning false means the row has no internal traversal, so one step in any direction moves
	 * focus on.
	 */
	protected final boolean traverse(int dir, int viewportWidth, int viewportHeight, int viewportX[]) {
		focused=true;
		super.repaint();
		return false;
	}
	
	protected final void traverseOut() {
		focused=false;
		super.repaint();
	}
	
	/**
	 * Key presses are ignored; activation goes through the default command set in the constructor.
	 */
	public final void keyPressed(int keyCode) {
	}
	
	public final void pointerPressed(int x,int y) {
		owner.commandAction(Momo.getItemCommand(),this);
	}
	
	
	/**
	 * When unfocused and AppSettings.isVisible() is false, no background is drawn.
	 */
	protected final void paint(Graphics g, int w, int h) {
		if(focused) {
			g.setColor(Momo.getMidletDisplay().getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND));
			g.fillRect(0,0,w,h);
		} else if(AppSettings.isVisible()) {
			g.setColor(Momo.getMidletDisplay().getColor(Display.COLOR_BACKGROUND));
			g.fillRect(0,0,w,h);
		}
		if(icon!=null && !focused) {
			g.drawImage(icon,iconX,rowHeight/2,Graphics.VCENTER | Graphics.LEFT);
		}
		if(focusedIcon!=null && focused) {
			g.drawImage(focusedIcon,iconX,rowHeight/2,Graphics.VCENTER | Graphics.LEFT);
		}
		if(focused) {
			g.setColor(Momo.getMidletDisplay().getColor(Display.COLOR_HIGHLIGHTED_FOREGROUND));
			
		} else {
			g.setColor(Momo.getMidletDisplay().getColor(Display.COLOR_FOREGROUND));
		}
		g.setFont(Momo.getDefaultFont());
		int tx, ty;
		// Text starts after the focused icon's width plus a 10-pixel gap. Without that icon, it
		// uses the value column width instead. With iconX 4 and a 16-wide icon, tx is 30.
		tx = iconX + ((focusedIcon==null)?Momo.getValueColumnWidth():focusedIcon.getWidth()) + 10;
		if(!twoLine) {
			// Centers one line vertically: h 40 with a 16-pixel font gives ty 12.
			ty = (h - Momo.getDefaultFont().getHeight()) / 2;
			g.drawString(text, tx, ty, 0);
		} else {
			// Both lines are centered together as one block; the second sits directly below the
			// first.
			ty = (h - Momo.getDefaultFont().getHeight() - Momo.getScaledFont().getHeight() ) / 2;
			g.drawString(text, tx, ty, 0);
			ty += Momo.getDefaultFont().getHeight();
			g.setFont(Momo.getScaledFont());
			// With no subtitle, the second line shows the formatted total in parentheses.
			if(subtitle==null) {				
				g.drawString("("+Entry.formatAmount(MainController.getTotal())+")", tx, ty, 0);
			} else {
				g.drawString(subtitle, tx, ty, 0);				
			}
		}
	}
	
	/**
	 * Lets other classes request a repaint, since repaint itself is protected.
	 */
	final void refresh() {
		super.repaint();
	}
	
}
