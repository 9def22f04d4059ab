/*
 * Base for the client's visual elements: it holds the position, size, font and color that a dialog
 * layout sets, and a tree of parents that these are resolved against. A component is set up while
 * deactivated; every setter fails once it is activated, and allowFlags lets subclasses block
 * single setters. Activation needs a parent and fills in missing sizes. After that, screen
 * positions, redraw areas, fonts, colors and timer registration are worked out by walking up the
 * parent chain.
 */
package de.sytanex.ddc4000.uiclient.dt;

import de.sytanex.ddc4000.uiclient.dt.text.Font;

import java.awt.event.KeyEvent;

public abstract class Component
{

	public static interface TimerListener
	{
		public int getDelay();
		public void onTimer( long millies );
	}

	/**
	 * Bits for allowFlags; one setter is checked against each, and the combined masks pass when
	 * any one of their bits is allowed.
	 */
	static protected final int ALLOW_SET_X        = 0x00000001;
	static protected final int ALLOW_SET_Y        = 0x00000002;
	static protected final int ALLOW_SET_POSITION = ALLOW_SET_X+ALLOW_SET_Y;
	static protected final int ALLOW_SET_WIDTH    = 0x00000004;
	static protected final int ALLOW_SET_HEIGHT   = 0x00000008;
	static protected final int ALLOW_SET_DIMENSION= ALLOW_SET_WIDTH + ALLOW_SET_HEIGHT;
	static protected final int ALLOW_SET_FONT     = 0x00000010;
	static protected final int ALLOW_SET_COLOR    = 0x00000020;
	static protected final int ALLOW_SET_ACTIVATED= 0x00001000;
	/**
	 * All bits but the sign bit, so every setter starts out allowed until setForbidden clears
	 * some.
	 */
	static protected final int ALLOW_ALL          = Integer.MAX_VALUE;

	protected int allowFlags = ALLOW_ALL; 

	protected Center center;
	protected Dialog dialog;
	protected Component parent = null;
	protected boolean activated  = false;

	protected String componentName;
	protected int x = 0;
	protected int y = 0;
	protected boolean xRelative = false;
	protected boolean yRelative = false;
	/**
	 * -1 means unset; activation or checkCoordinates then fills in the rest of the parent's size.
	 */
	protected int width = -1;
	protected int height = -1;

	protected double normalizedX = -1;                 // not used if < 0
	protected double normalizedY = -1;                 // not used if < 0
	protected double normalizedWidth = -1;             // not used if < 0
	protected double normalizedHeight = -1;            // not used if < 0
	
	protected Font font = null;
	/**
	 * -1 means inherit from the parent, falling back to index 1 at the root.
	 */
	protected int colorIndex = -1;                 // DefaultColorIndex = 1

	
	
	protected Component( Center center, Dialog dialog )
	{
		this.center = center;
		this.dialog = dialog;
	}

	public void dispose()
	{
		// Deactivation must come first, because setParent, setDialog and setFont all throw while
		// the component is activated.
		setActivated( false );
		setParent( null );
		setDialog( null );
		setFont( null );
	}

	public final Center getCenter()
	{
		return center;
	}

	public void setDialog( Dialog dialog )
	{
		ensureDeactivated();
		this.dialog = dialog;
	}

	public final Dialog getDialog()
	{
		return dialog;
	}

	public final Component getParent()
	{
		return parent;
	}

	public final void setParent( Component aParent )
	{
		ensureDeactivated();
		parent = aParent;
	}

	/**
	 * returns the x position relative to the parent component
	 */
	public final int getX()
	{
		return x;
	}

	/**
	 * returns the y position relative to the parent component
	 */
	public final int getY()
	{
		return y;
	}

	public final boolean isXRelative()
	{
		return xRelative;
	}

	public final boolean isYRelative()
	{
		return yRelative;
	}

	public final int getScreenX()
	{
		// Adds the offsets of all parents, e.g. x=10 inside a parent at screen x 100 gives 110;
		// when deactivated it is just x.
		if (activated && parent != null && parent != this) return x + parent.getScreenX();
		return x;
	}

	
	/**
	 * if this component is activated this method returns the absolute y position on the screen,
	 * else the simple y property. 
	 */
	public final int getScreenY()
	{
		if (activated && parent != null && parent != this)
			return y + parent.getScreenY();
		return y;
	}

	/** return simple width property */
	public final int getWidth()
	{
		return width;
	}

	/** return simple height property */
	public final int getHeight()
	{
		return height;
	}

	public double getNormalizedHeight()
	{
		return normalizedHeight;
	}

	public double getNormalizedWidth()
	{
		return normalizedWidth;
	}

	public double getNormalizedX()
	{
		return normalizedX;
	}

	public double getNormalizedY()
	{
		return normalizedY;
	}

	public final void setX( int aX )
	{
		ensureDeactivatedAndAllowed( ALLOW_SET_X );
		x = aX;
	}

	public final void setXRelative( boolean relative )
	{
		ensureDeactivatedAndAllowed( ALLOW_SET_X );
		xRelative = relative;
	}

	public final void setY( int aY )
	{
		ensureDeactivatedAndAllowed( ALLOW_SET_Y );
		y = aY;
	}

	public final void setYRelative( boolean relative )
	{
		ensureDeactivatedAndAllowed( ALLOW_SET_Y );
		yRelative = relative;
	}

	public void setWidth( int aWidth )
	{
		ensureDeactivatedAndAllowed( ALLOW_SET_WIDTH );
		width = aWidth;
	}

	public final void setHeight( int aHeight )
	{
		ensureDeactivatedAndAllowed( ALLOW_SET_HEIGHT );
		height = aHeight;
	}

	public void setNormalizedX( double aValue )
	{
		ensureDeactivatedAndAllowed( ALLOW_SET_X );
		normalizedX = aValue;
	}

	public void setNormalizedY( double aValue )
	{
		ensureDeactivatedAndAllowed( ALLOW_SET_Y );
		normalizedY = aValue;
	}

	public void setNormalizedWidth( double aValue )
	{
		ensureDeactivatedAndAllowed( ALLOW_SET_WIDTH );
		normalizedWidth = aValue;
	}

	public void setNormalizedHeight( double aValue )
	{
		ensureDeactivatedAndAllowed( ALLOW_SET_HEIGHT );
		normalizedHeight = aValue;
	}

	protected Font getEffectiveFont()
	{
		// Walks up the parent chain to the first font that is set, ending at the font home's
		// default.
		if (font != null) return font;
		if (parent != null) return parent.getEffectiveFont();
		return center.fontHome.getDefault();
	}

	public final Font getFont()
	{
		return font;
	}

	public void setFont( Font f )
	{
		ensureDeactivatedAndAllowed( ALLOW_SET_FONT );
		// Setting the same font again changes nothing.
		if (font == f) return;
		font = f;
	}
	
	public int getEffectiveColorIndex()
	{
		// Any index of 0 or more counts as set; a negative one is resolved through the parents.
		if (colorIndex >= 0) return colorIndex;
		if (parent != null) return parent.getEffectiveColorIndex();
		return 1; // default color index
	}
	
	public final int getColorIndex()
	{
		return colorIndex;
	}

	public void setColorIndex( int fgColorIndex )
	{
		ensureDeactivatedAndAllowed( ALLOW_SET_COLOR );
		this.colorIndex = fgColorIndex;
	}
	
	/** 
	 * This method must be overridden on focusable components.
	 * 
	 * @return true, if component is focusable otherwise false.
	 */
	public boolean isFocusable()
	{ return false; }

	public String getComponentName()
	{
		return componentName;
	}

	public void setComponentName( String name )
	{
		ensureDeactivated();
		componentName = name;
	}

	public final boolean isActivated()
	{
		return activated; 
	}

	/**
	 * check relativ coordinats
	 */
	public void checkCoordinates()
	{
		// Only a deactivated component with a parent is laid out; normalized values between 0 and
		// 1 are fractions of the parent's size, and negative ones are skipped.
		if ( activated || parent == null ) return;
		double parentw = parent.getWidth();
		double parenth = parent.getHeight();
		if (normalizedX >= 0 && normalizedX <= 1)
		{
			// E.g. normalizedX 0.25 with a parent 800 wide gives x = 200.
			x = (int)Math.round( normalizedX * parentw );
		}
		if (normalizedY >= 0 && normalizedY <= 1)
		{
			y = (int)Math.round( normalizedY * parenth );
		}
		if (normalizedWidth >= 0 && normalizedWidth <= 1)
		{
			width = (int)Math.round( normalizedWidth * parentw );
		}
		if (normalizedHeight >= 0 && normalizedHeight <= 1)
		{
			height = (int)Math.round( normalizedHeight * parenth );
		}
		// A size still unset stretches to the parent's far edge, e.g. parent width 800 and x 200
		// give width 600.
		if (width < 0) width = parent.getWidth() - x;
		if (height < 0) height = parent.getHeight() - y;
	}
	
	public void setActivated( boolean yesno ) 
	{ 
		// The activated flag has its own permission bit, so a subclass can fix its state by
		// forbidding it.
		ensureAllowed( ALLOW_SET_ACTIVATED );
		if (activated == yesno) return;
		if (yesno == true)
		{
			// A parent is required, because screen position and inherited sizes are computed from
			// it.
			if (parent == null) throw new IllegalStateException( "parent not set" );
			if (width < 0) width  = parent.width  - x;
			if (height < 0) height = parent.height - y;
		}
		activated = yesno;
	}
	
	/**
	 * redraws a Component calls its Parent Component redraw-method.
	 * Does nothing if not activated or without parent.
	 */
	public void redraw()
	{
		Component p = parent;
		// Asks the parent to repaint this component's own area; an inactive or parentless
		// component redraws nothing.
		if (activated && p != null) p.redraw( x, y, width, height );
	}
	
	protected void redraw( int aX, int aY, int w, int h )
	{
		Component p = parent;
		// Shifts the area by this component's position at each level, e.g. area (5,5) in a child
		// at (10,20) reaches the parent as (15,25).
		if (activated && p != null) p.redraw( x+aX, y+aY, w, h );
	}

	protected void draw( Screen aScreen, int parentX, int parentY )
	{}	

	public boolean onPressed( int pointX, int pointY )
	{ return false; }
	
	public boolean onKey( KeyEvent event )
	{ return false; }
	
	protected void addTimerListener( TimerListener tl )
	{
		// Timer listeners are passed up the chain, so parent must be set; a component that holds
		// the listeners has to override this.
		parent.addTimerListener( tl );
	}

	protected void removeTimerListener( TimerListener tl )
	{
		parent.removeTimerListener( tl );
	}
	
	protected final void setForbidden( int forbiddenFlags )
	{
		// Clears the given bits, so the matching setters throw "not allowed" from then on.
		allowFlags &= ~forbiddenFlags; 
	}
	
	protected final void ensureDeactivatedAndAllowed( int mask )
	{
		ensureDeactivated();
		ensureAllowed( mask );
	}
	
	protected final void ensureAllowed( int mask )
	{
		if ( (allowFlags & mask) == 0 ) throw new IllegalStateException( "not allowed" );
	}
	
	protected final void ensureDeactivated()
	{
		if (activated) throw new IllegalStateException( "is activated" );
	} 
	

	
}
