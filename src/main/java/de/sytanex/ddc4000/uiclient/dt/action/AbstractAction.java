/*
 * Base class for actions that work without a variable: it keeps the shared Center and reports no
 * variable name or value. Setting either one throws IllegalStateException. Validation always
 * succeeds and actions are not resumable by default, so resume just delegates to execute and a
 * subclass only has to implement execute.
 */
package de.sytanex.ddc4000.uiclient.dt.action;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Dialog;

/**
 * Superklasse von allen Action-Klassen.
 */
public abstract class AbstractAction implements Action
{
	protected final Center center;

	protected AbstractAction(Center center)
	{
		this.center = center;
	}
	
	public String getVarName()
	{
		return null;
	}

	/**
	 * Nicht erlaubt.
	 * @param value
	 * @throws IllegalStateException immer
	 */
	public void setVarName(String value)
	{
		// Subclasses that bind a variable override both setters; for every other action, giving it
		// a variable is an error.
		throw new IllegalStateException("varname not allowed");
	}

	public String getValue()
	{
		return null;
	}

	/**
	 * Nicht erlaubt.
	 * @param value
	 * @throws IllegalStateException immer
	 */
	public void setValue(String value)
	{
		throw new IllegalStateException("value not allowed");
	}

	public boolean isValid(boolean throwOnError) throws IllegalStateException
	{
		return true;
	}

	/** 
	 * @return TRUE, wenn die Action nach einer Unterbrechung mit {@link #resume(Dialog)} fortgesetzt werden kann.
	 */
	public boolean isResumeable()
	{
		return false;
	}

	/** Diese Methode wird nur aufgerufen, wenn 
	 * {@link #isResumeable()}  true zurückgeliefert hat. In diesem 
	 * Fall wird sie anstelle von {@link #execute(Dialog)} aufgerufen.
	 * Ihr Verhalten muss dem von {@link #execute(Dialog)} entsprechen.
	 */
	public boolean resume(Dialog aDialog)
	{
		return execute(aDialog);
	}
	public String toString()
	{
		return "Action";
	}
}
