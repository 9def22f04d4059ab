/*
 * Compiles and runs JavaScript through one shared ScriptEngineManager; a script passes back a
 * result by assigning the engine variable named by RETURNVALUE_NAME. eval seeds that variable with
 * a private marker and returns aVoidReturn when the script leaves it untouched, so an explicit
 * null result stays distinct from no result. The timed eval runs the same call on an EvalThread
 * and gives up after the given number of milliseconds.
 */
package de.tellara.kup.util;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;


public class JavaScriptUtils {

  public static final String RETURNVALUE_NAME = "returnValue";

  private static ScriptEngineManager manager;

  private static final Object NOT_SET = new Object();
  private static final Object TIMEOUT = new Object();

  public static final class TimeoutException extends Exception {
  }

  static {
    manager = new ScriptEngineManager();
  }

  public static ScriptEngineManager getManager() {
    return manager;
  }

  public static Object eval(CompiledScript aCompiledScript, Object aVoidReturn) throws ScriptException {
    // The marker is put in before every run, so a value left over from an earlier run on the same
    // engine is not returned again.
    aCompiledScript.getEngine().put(RETURNVALUE_NAME, NOT_SET);
    aCompiledScript.eval();

    Object ret = aCompiledScript.getEngine().get(RETURNVALUE_NAME);
    if (ret == NOT_SET) {
      return aVoidReturn;
    }
    return ret;
  }

  /**
   * Throws the script's ScriptException if the script failed. If no result arrived in time, it
   * stops the worker, which the engine would not do on an interrupt, and throws
   * TimeoutException. aMaxEvalMillis must be positive.
   */
  public static final Object eval(CompiledScript aCompiledScript, Object aVoidReturn, int aMaxEvalMillis)
      throws ScriptException, TimeoutException {
    if (aMaxEvalMillis <= 0)
      throw new IllegalArgumentException();
    if (aCompiledScript == null)
      throw new NullPointerException();

    EvalThread wt = new EvalThread(aCompiledScript, aVoidReturn, aMaxEvalMillis);
    // start() is called while holding the thread's monitor, so the worker's closing notify cannot
    // fire before wait releases that monitor, and the wakeup is never lost.
    synchronized (wt) {
      wt.start();
      try {
        // An interrupt of the caller only ends the wait early; the outcome is then judged from the
        // worker's fields as usual.
        wt.wait(aMaxEvalMillis);
      } catch (InterruptedException e) {
      }
    }
    if (wt.scriptException != null) {
      throw wt.scriptException;
    }
    // returnValue still holding TIMEOUT also covers a script that ended with an exception other
    // than ScriptException, which is then reported as a timeout.
    if (wt.returnValue == TIMEOUT) {
      wt.stop();
      throw new TimeoutException();
    }
    return wt.returnValue;
  }

  public static CompiledScript compile(String aScript) throws ScriptException {
    if (aScript == null)
      throw new NullPointerException();
    // Asks the manager for an engine named JavaScript on every call and casts it to Compilable.
    Compilable engine = (Compilable) manager.getEngineByName("JavaScript");
    return engine.compile(aScript);
  }

  private static final class EvalThread extends Thread {

    private final CompiledScript compiledScript;
    private final Object voidReturn;
    private final int waitMillis;

    ScriptException scriptException;
    /**
     * Starts as TIMEOUT and changes only when eval returns normally, which is how the caller
     * detects an unfinished run.
     */
    Object returnValue = TIMEOUT;

    EvalThread(CompiledScript aCompiledScript, Object aVoidReturn, int aWaitMillis) {
      this.compiledScript = aCompiledScript;
      this.voidReturn = aVoidReturn;
      this.waitMillis = aWaitMillis;
    }

    @Override
    public void run() {
      try {
        returnValue = eval(compiledScript, voidReturn);

      } catch (ScriptException sexc) {
        scriptException = sexc;

      } catch (Exception exc) {
        exc.printStackTrace();
      }
      synchronized (this) {
        notify();
      }
    }
  }

}
