/*
 * Contract for all actions: they may carry a variable name and value, are checked with isValid
 * before use, and run with execute against a Dialog. When execute returns false the action is
 * unfinished. If isResumeable then reports true, the caller later invokes resume instead of
 * execute to continue.
 */
package de.sytanex.ddc4000.uiclient.dt.action;

import de.sytanex.ddc4000.uiclient.dt.Dialog;

/**
 * {@link Action} ist die Schnittstelle aller Actions. Sie definiert einheitliche
 * Methoden für das Ausführen, das Prüfen der Richtigkeit und das Fortsetzen 
 * unterbrochener Ausführungen.
 */
public interface Action
{
	/** 
	 * @return Name der Variablen, auf die sich die Action bezieht, oder null
	 */
	public String getVarName();

	/**
	 * May throw IllegalStateException when the action accepts no variable, as AbstractAction does
	 * on every call.
	 */
	public void setVarName(String varName) throws IllegalStateException;

	public String getValue();

	/**
	 * 
	 * @param value
	 * @throws IllegalStateException
	 */
	public void setValue(String value) throws IllegalStateException;

	/** 
	 * Führt die Action aus.
	 * @param dialog übergebenes Dialogobjekt
	 * @return false, wenn die Ausführung nicht abgeschlossen wurde
	 */
	public boolean execute(Dialog dialog);

	/** Prüft, ob die Action alle für ihre Ausführung nötigen Daten enthält.
	 * @param throwOnError
	 * @throws IllegalStateException
	 */
	public boolean isValid(boolean throwOnError) throws IllegalStateException;

	/** 
	 * @return TRUE, wenn die Action nach einer Unterbrechung mit {@link #resume(Dialog)} fortgesetzt werden kann.
	 */
	public boolean isResumeable();
	/** Diese Methode wird nur aufgerufen, wenn 
	 * {@link #isResumeable()}  true zurückgeliefert hat. In diesem 
	 * Fall wird sie anstelle von {@link #execute(Dialog)} aufgerufen.
	 * Ihr Verhalten muss dem von {@link #execute(Dialog)} entsprechen.
	 */
	public boolean resume(Dialog aDialog);
}
