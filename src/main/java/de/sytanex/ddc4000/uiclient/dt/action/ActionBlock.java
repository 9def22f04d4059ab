/*
 * Runs up to 16 actions in sequence as a single action and can pause and continue that sequence.
 * nextActionIndex records how far execution has got: execute restarts at zero, and an action that
 * returns false stops the block. The block stays resumable while the index is below the count. An
 * exception from a single action is logged and that action is skipped.
 */
package de.sytanex.ddc4000.uiclient.dt.action;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.util.Logger;

public class ActionBlock extends AbstractAction
{
	private Action[] actions = new Action[16];
	private int actionCount;
	private int nextActionIndex;

	public ActionBlock(Center center)
	{
		super(center);
	}

	public final void addAction(Action action)
	{
		if (actionCount >= actions.length)
		{
			throw new IllegalStateException("too many actions");
		}
		actions[actionCount++] = action;
	}
	public final boolean isValid(boolean throwOnError) throws IllegalStateException
	{
		for (int i = 0; i < actionCount; i++)
		{
			if (!actions[i].isValid(throwOnError))
			{
				return false;
			}
		}
		return true;
	}
	public final boolean isEmpty()
	{
		if (actionCount <= 0)
		{
			return true;
		}
		return false;
	}

	public boolean execute(Dialog aDialog)
	{
		nextActionIndex = 0;
		return _execute(aDialog);
	}
	public boolean isResumeable()
	{
		if (nextActionIndex < actionCount)
		{
			return true;
		}
		return false;
	}
	public boolean resume(Dialog aDialog)
	{
		if (nextActionIndex >= actionCount)
		{
			return true;
		}
		try
		{
			// Example with three actions: if the second returns false and still reports
			// isResumeable, the index stays at 1 and the next resume reaches it again. Otherwise
			// the index moves to 2 and resume starts with the third.
			if (!actions[nextActionIndex].resume(aDialog))
			{
				if (!actions[nextActionIndex].isResumeable())
				{
					nextActionIndex++;
				}
				return false;
			}
		} catch (RuntimeException re)
		{
			Logger.warning("Error resuming " + actions[nextActionIndex].toString() + ": " + re.getMessage());
		}
		nextActionIndex++;

		return _execute(aDialog);
	}
	private boolean _execute(Dialog aDialog)
	{
		while (nextActionIndex < actionCount)
		{
			try
			{
				if (!actions[nextActionIndex].execute(aDialog))
				{
					if (!actions[nextActionIndex].isResumeable())
					{
						nextActionIndex++;
					}
					return false;
				}
			} catch (RuntimeException re)
			{
				Logger.warning("Error executing " + actions[nextActionIndex].toString() + ": " + re.getMessage());
				re.printStackTrace();
			}
			nextActionIndex++;
		}
		// Resetting to zero after the last action makes isResumeable report false.
		nextActionIndex = 0;
		return true;
	}
}
