/*
 * Horizontal bar of clickable entries, each showing a ListAction's label as Text over a flexible
 * background pixmap. Entries are laid out left to right starting at firstIndex and wrap past the
 * end of the list. The first entry that no longer fits is cut off after its left edge. A press or
 * a matching key runs the entry's action, and an action that does not finish is handed to the
 * dialog for resuming. setActivated validates the setup, normalizes the indexes, binds the
 * optional first-index variable and activates every entry, and it rolls all of this back if a step
 * fails.
 */
package de.sytanex.ddc4000.uiclient.dt.action;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Component;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.Screen;
import de.sytanex.ddc4000.uiclient.dt.image.Pixmap;
import de.sytanex.ddc4000.uiclient.dt.text.DrawableString;
import de.sytanex.ddc4000.uiclient.dt.text.Font;
import de.sytanex.ddc4000.uiclient.dt.text.Text;
import de.sytanex.ddc4000.uiclient.dt.variable.NumberVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;
import de.sytanex.ddc4000.uiclient.util.Logger;

import java.awt.event.KeyEvent;

public class ActionList extends Component implements Variable.ChangeListener
{
	private int entryCount;
	/**
	 * Fixed capacity of 16, filled in order by addListAction; only the first entryCount slots are
	 * used.
	 */
	private ActionEntry[] entries;
	private int selIndex;
	private int firstIndex;
	private String firstIndexVarName;
	private Variable firstIndexVariable;
	/**
	 * Total width of the entries drawn by the last draw call; onPressed ignores presses to the
	 * right of it.
	 */
	private int actWidth;
	private int selColorIndex;
	private Pixmap pixmap;
	private Pixmap selPixmap;

	private int entryMinWidth = 0;
	private int entryMaxWidth = 320;
	/**
	 * Integer.MIN_VALUE marks an entry setting as unset. Margins then come from the pixmap's cuts,
	 * and unset cut and ticker settings are not passed on to the entries.
	 */
	private int entryLeftMargin = Integer.MIN_VALUE;
	private int entryRightMargin = Integer.MIN_VALUE;
	private int entryHorAlignment = 0;
	private int entryCutMode = Integer.MIN_VALUE;
	private String entryCutText = null;
	private String entryRollText = null;
	private int entryTickerDelay = Integer.MIN_VALUE;
	private int entryTickerStepSize = Integer.MIN_VALUE;
	private int entryTickerWait = Integer.MIN_VALUE;

	/**
	 * One list entry: on activation it copies the list's text settings and computes entryWidth,
	 * the full horizontal space it takes up including margins.
	 */
	static final class ActionEntry extends Text
	{
		private ActionList actionList;
		ListAction listAction;
		int entryWidth;

		ActionEntry(ActionList al, ListAction la)
		{
			super(al.center, al.dialog);
			actionList = al;
			listAction = la;
		}
		public void setActivated(boolean activated)
		{
			if (this.activated == activated)
			{
				return;
			}
			try
			{
				if (activated)
				{
					// Validated with throwOnError set, so an incomplete action is reported by an
					// exception rather than by a false result.
					listAction.isValid(true);

					// wie muss gezeichnet werden.
					setParent(actionList);
					setHorAlignment(actionList.entryHorAlignment);
					setVerAlignment(3);
					setColorIndex(actionList.colorIndex);
					if (actionList.entryCutMode != Integer.MIN_VALUE)
					{
						setCutMode(actionList.entryCutMode);
					}
					if (actionList.entryCutText != null)
					{
						setCutText(actionList.entryCutText);
					}
					if (actionList.entryRollText != null)
					{
						setRollText(actionList.entryRollText);
					}
					if (actionList.entryTickerDelay != Integer.MIN_VALUE)
					{
						setTickerDelay(actionList.entryTickerDelay);
					}
					if (actionList.entryTickerStepSize != Integer.MIN_VALUE)
					{
						setTickerStepSize(actionList.entryTickerStepSize);
					}
					if (actionList.entryTickerWait != Integer.MIN_VALUE)
					{
						setTickerWait(actionList.entryTickerWait);
					}

					// wo wird das entry gezeichnet?
					setX(0);
					setY(0);
					setHeight(actionList.height);
					int margins = 0;
					if (actionList.entryLeftMargin != Integer.MIN_VALUE)
					{
						margins = actionList.entryLeftMargin;
					} else
					{
						if (actionList.pixmap != null)
						{
							margins = actionList.pixmap.getLeftCut();
						}
					}
					if (actionList.entryRightMargin != Integer.MIN_VALUE)
					{
						margins += actionList.entryRightMargin;
					} else
					{
						if (actionList.pixmap != null)
						{
							margins += actionList.pixmap.getRightCut();
						}
					}

					Font eff = actionList.getEffectiveFont();
					// Label and width are computed only while no text is set, so a later
					// reactivation keeps the first layout.
					if (getTextParts() == null)
					{
						DrawableString ds = new DrawableString(center, eff, listAction.getLabel());
						// Zunächst wunschbreite bestimmen
						int tw = listAction.getWidth(); // von der ListAction vorgegebene Breite
						// A ListAction width larger than the margins is taken as the whole entry
						// width. Otherwise the label width plus the margins is used, clamped to
						// entryMinWidth and entryMaxWidth. Example: margins of 8 and a label 40
						// wide give entryWidth 48. With entryMinWidth 60 it becomes 60 and the
						// text width 52; with entryMaxWidth 30 it becomes 30 and the text width
						// 22.
						if (tw > margins)
						{
							entryWidth = tw;
							tw = tw - margins;
						} else
						{
							tw = ds.getWidth();
							entryWidth = tw + margins;
							if (entryWidth < actionList.entryMinWidth)
							{
								tw += actionList.entryMinWidth - entryWidth;
								entryWidth = actionList.entryMinWidth;
								tw = entryWidth - margins;
							} else if (entryWidth > actionList.entryMaxWidth)
							{
								entryWidth = actionList.entryMaxWidth;
								tw = entryWidth - margins;
							}
						}
						// The Text gets only the inner width, while entryWidth keeps the full
						// width used for layout and hit testing.
						setWidth(tw);
						setFont(eff);
						setText(ds);
					}
				}

				super.setActivated(activated);
			} catch (RuntimeException re)
			{
				re.printStackTrace();
				throw re;
			}
		}
	}

	public ActionList(Center center, Dialog dialog)
	{
		super(center, dialog);
		entries = new ActionEntry[16];
		// -1 for selIndex means no entry is selected; -1 for selColorIndex means the selected
		// entry uses the normal colour.
		selIndex = -1;
		selColorIndex = -1;
		firstIndexVarName = null;
	}

	public void addListAction(ListAction action)
	{
		ensureDeactivated();
		if (entryCount >= entries.length)
		{
			throw new IllegalStateException("too many actions");
		}
		entries[entryCount++] = new ActionEntry(this, action);
	}
	public Pixmap getPixmap()
	{
		return pixmap;
	}
	public void setPixmap(Pixmap aPixmap)
	{
		ensureDeactivated();
		// Only flexible pixmaps are accepted, because draw renders them at each entry's own width
		// and at the list height.
		if (aPixmap == null || (!aPixmap.isFlexible()))
		{
			throw new IllegalArgumentException("bad pixmap-type");
		}
		pixmap = aPixmap;
	}
	public Pixmap getSelPixmap()
	{
		return selPixmap;
	}
	public void setSelPixmap(Pixmap aPixmap)
	{
		ensureDeactivated();
		if (aPixmap == null || (!aPixmap.isFlexible()))
		{
			throw new IllegalArgumentException("bad selpixmap-type");
		}
		selPixmap = aPixmap;
	}
	public int getSelIndex()
	{
		return selIndex;
	}
	public void setSelIndex(int i)
	{
		// While the list is active, an out-of-range index means no selection, and a redraw is
		// requested only when a separate selection pixmap exists. While it is inactive, the value
		// is stored as given and checked on activation.
		if (activated)
		{
			if (i < 0 || i >= entryCount)
			{
				i = -1;
			}
			if (selIndex == i)
			{
				return;
			}
			selIndex = i;
			if (selPixmap != null)
			{
				redraw();
			}
		} else
		{
			selIndex = (i < 0 ? -1 : i);
		}
	}
	public int getSelColorIndex()
	{
		return selColorIndex;
	}
	public void setSelColorIndex(int i)
	{
		ensureDeactivated();
		// Values outside 0 to 253 become -1, so draw uses the effective colour index.
		if (i < 0 || i >= 254)
		{
			i = -1;
		}
		selColorIndex = i;
	}
	public int getFirstIndex()
	{
		return firstIndex;
	}
	public void setFirstIndex(int i)
	{
		if (activated)
		{
			// Example with 5 entries: -2 becomes 498 and then 3, and 7 becomes 507 and then 2. A
			// value that is still negative falls back to 0.
			i += entryCount * 100; // fuer negative Zahlen
			if (i < 0)
			{
				i = 0;
			} else
			{
				i = i % entryCount;
			}
			if (firstIndex == i)
			{
				return;
			}
			firstIndex = i;
			if (activated)
			{
				redraw();
			}
		} else
		{
			// Stored unnormalized; setActivated wraps it into range.
			firstIndex = i;
		}
	}
	public String getFirstIndexVarName()
	{
		return firstIndexVarName;
	}
	public void setFirstIndexVarName(String string)
	{
		ensureDeactivated();
		firstIndexVarName = string;
	}
	public int getEntryCutMode()
	{
		return entryCutMode;
	}
	public void setEntryCutMode(int aEntryCutMode)
	{
		this.entryCutMode = aEntryCutMode;
	}
	public String getEntryCutText()
	{
		return entryCutText;
	}
	public void setEntryCutText(String aEntryCutText)
	{
		this.entryCutText = aEntryCutText;
	}
	
	public String getEntryRollText()
	{
		return entryRollText;
	}
	public void setEntryRollText(String aEntryRollText)
	{
		this.entryRollText = aEntryRollText;
	}
	public int getEntryHorAlignment()
	{
		return entryHorAlignment;
	}
	public void setEntryHorAlignment(int aEntryHorAlignment)
	{
		this.entryHorAlignment = aEntryHorAlignment;
	}
	public int getEntryLeftMargin()
	{
		return entryLeftMargin;
	}
	public void setEntryLeftMargin(int aEntryLeftMargin)
	{
		this.entryLeftMargin = aEntryLeftMargin;
	}
	public int getEntryRightMargin()
	{
		return entryRightMargin;
	}
	public void setEntryRightMargin(int aEntryRightMargin)
	{
		this.entryRightMargin = aEntryRightMargin;
	}
	public int getEntryMaxWidth()
	{
		return entryMaxWidth;
	}
	public void setEntryMaxWidth(int aEntryMaxWidth)
	{
		this.entryMaxWidth = aEntryMaxWidth;
	}
	public int getEntryMinWidth()
	{
		return entryMinWidth;
	}
	public void setEntryMinWidth(int aEntryMinWidth)
	{
		this.entryMinWidth = aEntryMinWidth;
	}
	public int getEntryTickerDelay()
	{
		return entryTickerDelay;
	}
	public void setEntryTickerDelay(int aEntryTickerDelay)
	{
		this.entryTickerDelay = aEntryTickerDelay;
	}
	public int getEntryTickerStepSize()
	{
		return entryTickerStepSize;
	}
	public void setEntryTickerStepSize(int aEntryTickerStepSize)
	{
		this.entryTickerStepSize = aEntryTickerStepSize;
	}
	public int getEntryTickerWait()
	{
		return entryTickerWait;
	}
	public void setEntryTickerWait(int aEntryTickerWait)
	{
		this.entryTickerWait = aEntryTickerWait;
	}

	/// Component-Implementierung ///
	protected void redraw(int aX, int aY, int aW, int aH)
	{
		redraw();
	}
	public void draw(Screen aScreen, int parentX, int parentY)
	{
		if (activated)
		{
			int ix, iy, endx, index, entryx, w, slcut, i;
			if (aScreen.isInClip(parentX, parentY, this))
			{
				int effci = getEffectiveColorIndex();
				int selci = this.selColorIndex;
				if (selci < 0)
				{
					selci = effci;
				}
				Pixmap spm = selPixmap != null ? selPixmap : pixmap;
				parentX += x;
				parentY += y;
				ix = parentX;
				iy = parentY;
				endx = ix + width;
				// Text is offset by the left margin or, when that is unset, by the pixmap's left
				// cut, matching the margin used when the entry width was computed.
				entryx = entryLeftMargin != Integer.MIN_VALUE ? entryLeftMargin : pixmap.getLeftCut();
				index = firstIndex;
				actWidth = 0;
				// Each entry that fits draws the background pixmap, or the selection pixmap and
				// selection colour when it is selected, at its own width, and then its text. The
				// first entry that does not fit ends the loop.
				for (i = 0; i < entryCount; i++)
				{
					ActionEntry ae = entries[index];
					w = ae.entryWidth;
					if (ix + w <= endx)
					{
						if (index == selIndex)
						{
							spm.draw(aScreen, w, height, 0, 0, w, height, ix, iy);
							ae.draw(aScreen, ix + entryx, iy, selci);
						} else
						{
							pixmap.draw(aScreen, w, height, 0, 0, w, height, ix, iy);
							ae.draw(aScreen, ix + entryx, iy, effci);
						}
						ix += w;
						parentX += w;
						actWidth += w;
						index++;
						if (index >= entryCount)
						{
							index = 0;
						}
					} else
					{
						// The selection pixmap is kept for the cut-off edge only when the entry
						// that does not fit is the selected one; only its left cut is drawn, and
						// only if that still fits.
						if (index != selIndex)
						{
							spm = pixmap;
						}
						slcut = spm.getLeftCut();
						if (ix + slcut <= endx)
						{
							spm.draw(aScreen, slcut, height, 0, 0, slcut, height, ix, iy);
						}
						break;
					}
				}
			}
		}
	}
	public boolean onPressed(int pointX, int pointY)
	{
		int i, w, tmpx;
		// Coordinates are made relative to this list. Presses beyond actWidth fall on the undrawn
		// part and are not handled.
		pointX -= x;
		pointY -= y;
		if (activated && pointX >= 0 && pointY >= 0 && pointX < actWidth && pointY < height)
		{
			tmpx = 0;
			int index = firstIndex;
			// Walks the entries in drawn order from firstIndex, subtracting their widths. Example
			// with widths 30 and 40: a press at 50 misses the first, leaves 20 for the second and
			// hits it, with the action rectangle starting 30 to the right of the list.
			for (i = 0; i < entryCount && pointX >= 0; i++)
			{
				ActionEntry ae = entries[index];
				w = ae.entryWidth;
				if (pointX < w)
				{
					dialog.setActionRect(getScreenX() + tmpx, getScreenY(), w, getHeight());
					// An unfinished action is handed to the dialog for resuming; a finished one
					// clears any pending resume actions.
					if (!ae.listAction.execute(dialog.getDialog()))
					{
						if (dialog != null)
						{
							dialog.setResumeActions(ae.listAction);
						}
					} else
					{
						if (dialog != null) dialog.setResumeActions(null);
					}
					return true;
				}
				tmpx += w;
				pointX -= w;
				index++;
				if (index >= entryCount)
				{
					index = 0;
				}
			}
		}
		return false;
	}
	public boolean onKey(KeyEvent event)
	{
		if (!activated)
		{
			return false;
		}
		if (event.getID() != KeyEvent.KEY_PRESSED)
		{
			return false;
		}
		// The key description is the modifiers, then '+', then the key name, or just the key name.
		// It is compared with each action key in entry order, so the first matching entry wins.
		String modtext = ActionArea.getKeyModifiersText(event.getModifiers());
		String keytext = ActionArea.getKeyText(event.getKeyCode());
		if (modtext != null)
		{
			keytext = modtext + "+" + keytext;
		}
		int i, w, tmpx;
		for (i = 0; i < entryCount; i++)
		{
			w = entries[i].entryWidth;
			ListAction la = entries[i].listAction;
			String ak = la.getActionKey();
			if (ak != null && keytext.equals(ak))
			{
				tmpx = 0;
				for (int j = firstIndex; j != i; j = (j + 1) % entryCount)
				{
					tmpx += entries[j].entryWidth;
				}
				dialog.setActionRect(getScreenX() + tmpx, getScreenY(), w, getHeight());
				if (!la.execute(dialog.getDialog()))
				{
					if (dialog != null)
					{
						dialog.setResumeActions(la);
					}
				} else
				{
					if (dialog != null) dialog.setResumeActions(null);
				}
				return true;
			}
		}
		return false;
	}
	public void checkCoordinates()
	{
		// Whether height was unset is captured before the super call, so the pixmap height serves
		// only as a default.
		boolean heightnotset = (height < 0);
		super.checkCoordinates();
		if (heightnotset && pixmap != null)
		{
			height = pixmap.getHeight();
		}
	}
	public void setActivated(boolean activated)
	{
		if (this.activated == activated)
		{
			return;
		}
		RuntimeException tmpre = null;
		int i;
		if (activated)
		{
			// Activation requires at least one entry and a background pixmap; a selection index
			// outside the entries is reset to no selection.
			if (entryCount == 0)
			{
				throw new IllegalStateException("no actions set");
			}
			if (pixmap == null)
			{
				throw new IllegalStateException("pixmap not set");
			}
			if (selIndex < 0 || selIndex >= entryCount)
			{
				selIndex = -1;
			}
			// first-index-variable. Muss eine NumberVariable sein
			firstIndexVariable = null;
			// A named first-index variable that is not found is only logged. One that is found
			// sets firstIndex and is observed, so later changes move the list.
			if (firstIndexVarName != null)
			{
				if (dialog == null)
				{
					throw new IllegalStateException("dialog not set");
				}
				Variable v = dialog.getVariable(firstIndexVarName, false);
				if (v == null)
				{
					Logger.info("ActionList: first-index-variable '" + firstIndexVarName + "' not found");
				} else
				{
					firstIndexVariable = (NumberVariable)v;
					setFirstIndex((int)firstIndexVariable.getValueAsLong(0L));
					
					firstIndexVariable.addChangeListener(this);
				}
			}
			// Same wrap as in setFirstIndex, needed because an inactive setFirstIndex stores the
			// raw value.
			firstIndex += entryCount * 100;
			if (firstIndex < 0)
			{
				firstIndex = 0;
			} else
			{
				firstIndex = firstIndex % entryCount;
			}
			try
			{
				pixmap.isValid(true);
				if (height < 0)
				{
					height = pixmap.getHeight();
				}
				if (selPixmap != null)
				{
					try
					{
						// An invalid selection pixmap is dropped after logging, so selected
						// entries fall back to the normal pixmap in draw.
						selPixmap.isValid(true);
					} catch (RuntimeException re)
					{
						Logger.info("ActionList - validating selpixmap: " + re.getMessage());
						selPixmap = null;
					}
				}
				super.setActivated(true);

				for (i = 0; i < entryCount; i++)
				{
					entries[i].setActivated(true);
				}
				return;
			} catch (RuntimeException re)
			{
				// A failure falls through to the deactivation code below, which unregisters the
				// listener and deactivates the entries before the exception is rethrown.
				tmpre = re;
			}
		}
		if (firstIndexVariable != null)
		{
			firstIndexVariable.removeChangeListener(this);
			firstIndexVariable = null;
		}
		for (i = 0; i < entryCount; i++)
		{
			entries[i].setActivated(false);
		}
		super.setActivated(false);
		if (tmpre != null)
		{
			throw tmpre;
		}
	} // END setActivated
	//Variable-Implementierung
	synchronized public void valueChanged(Variable var)
	{
		// Only the first-index variable is handled, and changes arriving after deactivation are
		// ignored.
		if (!activated)
		{
			return;
		}
		if (var == firstIndexVariable)
		{
			setFirstIndex((int)firstIndexVariable.getValueAsLong(0L));
			return;
		}
	}
}
